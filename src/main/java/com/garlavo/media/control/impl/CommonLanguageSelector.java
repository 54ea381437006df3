/*
 * Declares an empty class with no state and no behavior.
 */
package com.garlavo.media.control.impl;

public class CommonLanguageSelector {

}
