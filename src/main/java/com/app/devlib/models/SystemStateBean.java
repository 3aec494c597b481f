/*
 * State carried in MQTTMsgBean.content: device number, air quality readings (an empty list by
 * default), switch, mode, scene, fan speed and status.
 */
package com.app.devlib.models;

import com.app.devlib.base.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class SystemStateBean extends BaseBean {
    public String deviceNo;
    public List<AirQualityBean> airQualitys = new ArrayList<>();
    public boolean systemSwitch;
    public String mode;
    public String scene;
    public String fanSpeed;
    public int status;
}
