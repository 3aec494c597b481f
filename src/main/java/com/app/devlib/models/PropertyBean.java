/*
 * One DeviceBean property: id, name, access mode, remark, map-shaped data type and extras, and an
 * untyped value.
 */
package com.app.devlib.models;

import com.app.devlib.base.BaseBean;

import java.util.Map;

public class PropertyBean extends BaseBean {
    public String id;
    public String name;
    public String accessMode;
    public String remark;
    public Map<String, Object> dataType;
    public Map<String, Object> expands;
    public Object value;
}
