package com.welravio.app.shitai.bean.weather;

/**
 * Element type of Weather's items; no caller reads any of its values yet.
 */
public class WeatherItem {
}
