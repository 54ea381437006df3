package com.welravio.app.shitai.bean.weather;

/**
 * Reply type of the city weather request in WeatherManager_new; no caller reads any of its values
 * yet.
 */
public class Weather_City {
}
