/*
 * The status and message stay text, so callers compare them as strings; the district array stays
 * null when nothing fills it.
 */
package com.welravio.app.shitai.bean.weather;

/**
 * Reply of the city list request in WeatherManager_new: the status and message, and the districts
 * (the rows of ui.ContentCityItem).
 */
public class Weather_City {
	private String status;
	private String message;
	private CityItem[] data;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public CityItem[] getData() {
		return data;
	}
}
