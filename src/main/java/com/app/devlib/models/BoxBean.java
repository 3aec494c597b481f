/*
 * Holds an edge number, a name and an integer status code.
 */
package com.app.devlib.models;

import com.app.devlib.base.BaseBean;

public class BoxBean extends BaseBean {
    public String edgeNo;
    public String name;
    public int status;
}
