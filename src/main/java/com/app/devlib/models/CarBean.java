/*
 * Flat record of one device: numeric ids for it and its area, category and brand, their display
 * names, and its icon, edge number and protocol.
 */
package com.app.devlib.models;

import com.app.devlib.base.BaseBean;

public class CarBean extends BaseBean {
    public int deviceId;
    public int status;
    public int areaId;
    public int categoryId;
    public int brandId;
    public String deviceNo;
    public String name;
    public String icon;
    public String edgeNo;
    public String areaName;
    public String categoryName;
    public String brandName;
    public String modelName;
    public String protocol;
}
