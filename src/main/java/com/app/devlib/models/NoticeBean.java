/*
 * A notice's title, content and creation time, all held as strings.
 */
package com.app.devlib.models;

import com.app.devlib.base.BaseBean;

public class NoticeBean extends BaseBean {
    public String title;
    public String content;
    public String createdAt;
}
