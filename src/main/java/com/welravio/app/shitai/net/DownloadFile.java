/*
 * Declares an empty class with no fields or methods.
 */
package com.welravio.app.shitai.net;

public class DownloadFile {

}
