/*
 * A setting's min, max, step, unit and current value, all as strings.
 */
package com.app.devlib.models;

import com.app.devlib.base.BaseBean;

public class TempSetBean extends BaseBean {
    public String min;
    public String max;
    public String step;
    public String unit;
    public String value;
}
