/*
 * Binds BaseBean's type parameter to a ContentData that holds only a WeatherItem array.
 */
package com.welravio.app.shitai.bean.weather;

import com.welravio.app.shitai.bean.BaseBean;

public class Weather extends BaseBean<Weather.ContentData>{
	
	public class ContentData{
		private WeatherItem[] items;

		public WeatherItem[] getItems() {
			return items;
		}

		public void setItems(WeatherItem[] items) {
			this.items = items;
		}
		
	}
}
