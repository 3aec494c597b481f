/*
 * A device's id, name and icon plus open-ended maps; properties, functions and events are
 * initialized to empty lists, so a freshly constructed bean iterates without null checks.
 */
package com.app.devlib.models;

import com.app.devlib.base.BaseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceBean extends BaseBean {
    public String id;
    public String name;
    public String icon;
    public Map<String, Object> expands;
    public Map<String, Object> protocol;
    public ArrayList<PropertyBean> properties = new ArrayList<>();
    public List<Object> functions = new ArrayList<>();
    public List<Object> events = new ArrayList<>();
}
