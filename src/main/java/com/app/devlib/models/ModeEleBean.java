/*
 * A value paired with its display text, both held as strings.
 */
package com.app.devlib.models;

import com.app.devlib.base.BaseBean;

public class ModeEleBean extends BaseBean {
    public String value;
    public String text;
}
