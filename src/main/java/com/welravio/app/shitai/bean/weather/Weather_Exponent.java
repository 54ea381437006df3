/*
 * Reply of the weather index request, with a status and message as text and a ContentData holding
 * the district, the date and the index items. ContentData and ExponentItem are inner classes of
 * the reply and make sense only inside it.
 */
package com.welravio.app.shitai.bean.weather;

/**
 * Reply of the weather index request in WeatherManager_new: the status and message, and the
 * district's indexes of the day, each a name, a hint and a description (the rows of
 * ui.ContentItemWeatherExp).
 */
public class Weather_Exponent {
	private String status;
	private String message;
	private ContentData data;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public ContentData getData() {
		return data;
	}

	/**
	 * An inner, not static, class: each instance belongs to an enclosing Weather_Exponent, so it
	 * cannot be created without one.
	 */
	public class ContentData {
		private String district;
		private String date;
		private ExponentItem[] items;

		public String getDistrict() {
			return district;
		}

		public String getDate() {
			return date;
		}

		public ExponentItem[] getItems() {
			return items;
		}
	}

	/**
	 * An inner class as well; des holds the long description, hint the short one.
	 */
	public class ExponentItem {
		private String name;
		private String hint;
		private String des;

		public String getName() {
			return name;
		}

		public String getHint() {
			return hint;
		}

		public String getDes() {
			return des;
		}
	}
}
