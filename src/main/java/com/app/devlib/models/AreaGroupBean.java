package com.app.devlib.models;

import com.app.devlib.base.BaseBean;
import com.app.devlib.base.BaseViewAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Either an area group (id, name and its devices in areaMap, keyed by area name) or one device of
 * a group, as the device list gives it.
 */
public class AreaGroupBean extends BaseBean {
    public int id;
    public String name;
    public Map<String, List<AreaGroupBean>> areaMap;

    public int deviceId;
    public String deviceNo;
    public String areaName;
    public int categoryId;
    public String brandName;
    public String modelType;
    public String icon;
    public boolean power;
    public String temperature;
    public String humidity;
    public String totalElec;
    /**
     * The row this device is drawn in. Neither Gson nor serialization carries it.
     */
    public transient BaseViewAdapter.OnItemRefreshListener itemRefreshListener;

    public AreaGroupBean() {
    }

    /**
     * A group, starting with an empty areaMap.
     */
    public AreaGroupBean(int id, String name) {
        this.id = id;
        this.name = name;
        this.areaMap = new HashMap<>();
    }
}
