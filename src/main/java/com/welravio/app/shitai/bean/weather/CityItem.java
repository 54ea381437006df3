/*
 * One city entry of the weather city list; it holds only the district name.
 */
package com.welravio.app.shitai.bean.weather;

public class CityItem {
    private String district;

    public String getDistrict() {
        return district;
    }
}
