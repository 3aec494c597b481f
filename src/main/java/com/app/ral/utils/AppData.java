package com.app.ral.utils;

import com.app.devlib.models.AppConfigBean;

/**
 * What the app keeps for its whole run: the app config's URLs, set by Welcome.
 */
public class AppData {
    public static AppConfigBean.AppConf appConf;
}
