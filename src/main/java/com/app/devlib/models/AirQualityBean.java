/*
 * One entry of SystemStateBean.airQualitys: key, name, value with unit, and icon.
 */
package com.app.devlib.models;

import com.app.devlib.base.BaseBean;

public class AirQualityBean extends BaseBean {
    public String key;
    public String name;
    public String value;
    public String unit;
    public String icon;
}
