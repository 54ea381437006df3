/*
 * Holds a status and message plus a ContentData with location names, six numbered day slots and
 * one index_d value, all Serializable strings. Each slot repeats the same five fields with a
 * number suffix and adds two image fields. Day n is read through getDate_n, getTemp_n,
 * getWeather_n, getWind_n and getFl_n, plus getImg_(2n-1) and getImg_(2n). Nothing is parsed or
 * checked, and every field stays null until its setter is called.
 */
package com.welravio.app.shitai.bean.weather;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding,
 * removing or renaming a field changes it, and copies serialized earlier no longer read back.
 */
public class Weather_new implements Serializable{
	private String status;
	private String message;
	/**
	 * Null until setData. getData returns this same ContentData object.
	 */
	private ContentData data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ContentData getData() {
		return data;
	}

	public void setData(ContentData data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so each instance holds a hidden reference to its Weather_new.
	 * Serializing a ContentData alone therefore writes the enclosing object too, which works
	 * because Weather_new is Serializable as well.
	 */
	public class ContentData implements Serializable{
		
		/**
		 * Location fields, kept as the raw strings given to the setters.
		 */
		private String areaid;
		private String prov;
		private String city;
		private String district;
		
		/**
		 * Day slot 1. Slot n has date_n, temp_n, weather_n, wind_n and fl_n, plus images 2n-1 and
		 * 2n, so slot 1 owns img_1 and img_2.
		 */
		private String date_1;
		private String temp_1;
		private String weather_1;
		private String wind_1;
		private String fl_1;
		private String img_1;
		private String img_2;
		
		/**
		 * Slot 2: with n = 2, its images are img_3 and img_4.
		 */
		private String date_2;
		private String temp_2;
		private String weather_2;
		private String wind_2;
		private String fl_2;
		private String img_3;
		private String img_4;
		
		/**
		 * Slot 3 owns img_5 and img_6.
		 */
		private String date_3;
		private String temp_3;
		private String weather_3;
		private String wind_3;
		private String fl_3;
		private String img_5;
		private String img_6;
		
		/**
		 * Slot 4 owns img_7 and img_8.
		 */
		private String date_4;
		private String temp_4;
		private String weather_4;
		private String wind_4;
		private String fl_4;
		private String img_7;
		private String img_8;
		
		/**
		 * Slot 5 owns img_9 and img_10.
		 */
		private String date_5;
		private String temp_5;
		private String weather_5;
		private String wind_5;
		private String fl_5;
		private String img_9;
		private String img_10;
		
		/**
		 * Slot 6, the last. img_11 and img_12 are the highest image numbers, so a seventh slot
		 * would start at img_13.
		 */
		private String date_6;
		private String temp_6;
		private String weather_6;
		private String wind_6;
		private String fl_6;
		private String img_11;
		private String img_12;
		
		/**
		 * The only field outside the location and the day slots, with no number suffix.
		 */
		private String index_d;
		
		/**
		 * Each accessor only reads or writes its matching field. None converts, validates or
		 * copies, so a getter returns whatever was last set, including null.
		 */
		public String getAreaid() {
			return areaid;
		}
		public void setAreaid(String areaid) {
			this.areaid = areaid;
		}
		public String getProv() {
			return prov;
		}
		public void setProv(String prov) {
			this.prov = prov;
		}
		public String getCity() {
			return city;
		}
		public void setCity(String city) {
			this.city = city;
		}
		public String getDistrict() {
			return district;
		}
		public void setDistrict(String district) {
			this.district = district;
		}
		/**
		 * Slot 1 accessors. They follow field order, with the images after fl_1.
		 */
		public String getDate_1() {
			return date_1;
		}
		public void setDate_1(String date_1) {
			this.date_1 = date_1;
		}
		public String getTemp_1() {
			return temp_1;
		}
		public void setTemp_1(String temp_1) {
			this.temp_1 = temp_1;
		}
		public String getWeather_1() {
			return weather_1;
		}
		public void setWeather_1(String weather_1) {
			this.weather_1 = weather_1;
		}
		public String getWind_1() {
			return wind_1;
		}
		public void setWind_1(String wind_1) {
			this.wind_1 = wind_1;
		}
		public String getFl_1() {
			return fl_1;
		}
		public void setFl_1(String fl_1) {
			this.fl_1 = fl_1;
		}
		public String getImg_1() {
			return img_1;
		}
		public void setImg_1(String img_1) {
			this.img_1 = img_1;
		}
		public String getImg_2() {
			return img_2;
		}
		public void setImg_2(String img_2) {
			this.img_2 = img_2;
		}
		/**
		 * Slot 2 accessors begin here. Its images are img_3 and img_4 below.
		 */
		public String getDate_2() {
			return date_2;
		}
		public void setDate_2(String date_2) {
			this.date_2 = date_2;
		}
		public String getTemp_2() {
			return temp_2;
		}
		public void setTemp_2(String temp_2) {
			this.temp_2 = temp_2;
		}
		public String getWeather_2() {
			return weather_2;
		}
		public void setWeather_2(String weather_2) {
			this.weather_2 = weather_2;
		}
		public String getWind_2() {
			return wind_2;
		}
		public void setWind_2(String wind_2) {
			this.wind_2 = wind_2;
		}
		public String getFl_2() {
			return fl_2;
		}
		public void setFl_2(String fl_2) {
			this.fl_2 = fl_2;
		}
		public String getImg_3() {
			return img_3;
		}
		public void setImg_3(String img_3) {
			this.img_3 = img_3;
		}
		public String getImg_4() {
			return img_4;
		}
		public void setImg_4(String img_4) {
			this.img_4 = img_4;
		}
		/**
		 * Slot 3 accessors, with images img_5 and img_6.
		 */
		public String getDate_3() {
			return date_3;
		}
		public void setDate_3(String date_3) {
			this.date_3 = date_3;
		}
		public String getTemp_3() {
			return temp_3;
		}
		public void setTemp_3(String temp_3) {
			this.temp_3 = temp_3;
		}
		public String getWeather_3() {
			return weather_3;
		}
		public void setWeather_3(String weather_3) {
			this.weather_3 = weather_3;
		}
		public String getWind_3() {
			return wind_3;
		}
		public void setWind_3(String wind_3) {
			this.wind_3 = wind_3;
		}
		public String getFl_3() {
			return fl_3;
		}
		public void setFl_3(String fl_3) {
			this.fl_3 = fl_3;
		}
		public String getImg_5() {
			return img_5;
		}
		public void setImg_5(String img_5) {
			this.img_5 = img_5;
		}
		public String getImg_6() {
			return img_6;
		}
		public void setImg_6(String img_6) {
			this.img_6 = img_6;
		}
		/**
		 * Slot 4 accessors, with images img_7 and img_8.
		 */
		public String getDate_4() {
			return date_4;
		}
		public void setDate_4(String date_4) {
			this.date_4 = date_4;
		}
		public String getTemp_4() {
			return temp_4;
		}
		public void setTemp_4(String temp_4) {
			this.temp_4 = temp_4;
		}
		public String getWeather_4() {
			return weather_4;
		}
		public void setWeather_4(String weather_4) {
			this.weather_4 = weather_4;
		}
		public String getWind_4() {
			return wind_4;
		}
		public void setWind_4(String wind_4) {
			this.wind_4 = wind_4;
		}
		public String getFl_4() {
			return fl_4;
		}
		public void setFl_4(String fl_4) {
			this.fl_4 = fl_4;
		}
		public String getImg_7() {
			return img_7;
		}
		public void setImg_7(String img_7) {
			this.img_7 = img_7;
		}
		public String getImg_8() {
			return img_8;
		}
		public void setImg_8(String img_8) {
			this.img_8 = img_8;
		}
		/**
		 * Slot 5 accessors, with images img_9 and img_10.
		 */
		public String getDate_5() {
			return date_5;
		}
		public void setDate_5(String date_5) {
			this.date_5 = date_5;
		}
		public String getTemp_5() {
			return temp_5;
		}
		public void setTemp_5(String temp_5) {
			this.temp_5 = temp_5;
		}
		public String getWeather_5() {
			return weather_5;
		}
		public void setWeather_5(String weather_5) {
			this.weather_5 = weather_5;
		}
		public String getWind_5() {
			return wind_5;
		}
		public void setWind_5(String wind_5) {
			this.wind_5 = wind_5;
		}
		public String getFl_5() {
			return fl_5;
		}
		public void setFl_5(String fl_5) {
			this.fl_5 = fl_5;
		}
		public String getImg_9() {
			return img_9;
		}
		public void setImg_9(String img_9) {
			this.img_9 = img_9;
		}
		public String getImg_10() {
			return img_10;
		}
		public void setImg_10(String img_10) {
			this.img_10 = img_10;
		}
		/**
		 * Slot 6 accessors begin here.
		 */
		public String getDate_6() {
			return date_6;
		}
		public void setDate_6(String date_6) {
			this.date_6 = date_6;
		}
		public String getTemp_6() {
			return temp_6;
		}
		public void setTemp_6(String temp_6) {
			this.temp_6 = temp_6;
		}
		public String getWeather_6() {
			return weather_6;
		}
		public void setWeather_6(String weather_6) {
			this.weather_6 = weather_6;
		}
		public String getWind_6() {
			return wind_6;
		}
		public void setWind_6(String wind_6) {
			this.wind_6 = wind_6;
		}
		public String getFl_6() {
			return fl_6;
		}
		public void setFl_6(String fl_6) {
			this.fl_6 = fl_6;
		}
		/**
		 * img_11 and img_12 close slot 6. Slot n's images come from getImg_(2n-1) and getImg_(2n);
		 * for n = 6 that is getImg_11 and getImg_12.
		 */
		public String getImg_11() {
			return img_11;
		}
		public void setImg_11(String img_11) {
			this.img_11 = img_11;
		}
		public String getImg_12() {
			return img_12;
		}
		public void setImg_12(String img_12) {
			this.img_12 = img_12;
		}
		/**
		 * Accessor pair for index_d, the one field tied to no location or day slot.
		 */
		public String getIndex_d() {
			return index_d;
		}
		public void setIndex_d(String index_d) {
			this.index_d = index_d;
		}
		
		
	}
	
}
