/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.welravio.app.shitai.bean.hangfeng;

public class DeptItem {
}
