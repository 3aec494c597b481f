/*
 * Plain public-field holder for one account's ids, names, avatar, mobile number and address.
 */
package com.app.devlib.models;

import com.app.devlib.base.BaseBean;

public class AccountBean extends BaseBean {
    public String uuid;
    public String userName;
    public String userNickname;
    public String avatar;
    public String mobile;
    public String address;
}
