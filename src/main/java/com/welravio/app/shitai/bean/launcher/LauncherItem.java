package com.welravio.app.shitai.bean.launcher;

/**
 * Element type of Launcher's items; no caller reads any of its values yet.
 */
public class LauncherItem {
}
