/*
 * Weather for a province and city: temp, condition, icon, humidity, pm25 and aqiLevel, all held as
 * strings.
 */
package com.app.devlib.models;

import com.app.devlib.base.BaseBean;

public class WeatherBean extends BaseBean {
    public String province;
    public String city;
    public String temp;
    public String condition;
    public String icon;
    public String humidity;
    public String pm25;
    public String aqiLevel;
}
