/*
 * Properties and protocol of a status, each as a string-keyed map.
 */
package com.app.devlib.models;

import com.app.devlib.base.BaseBean;

import java.util.Map;

public class StatusBean extends BaseBean {
    public Map<String, Object> properties;
    public Map<String, Object> protocol;
}
