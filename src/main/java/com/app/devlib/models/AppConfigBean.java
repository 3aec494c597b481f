package com.app.devlib.models;

import com.app.devlib.base.BaseBean;

import java.util.List;

public class AppConfigBean extends BaseBean {
    public AppConf appConf;
    /**
     * MQTT topics to subscribe, with "+" standing for the selected box number.
     */
    public List<String> subscriptions;

    public static class AppConf extends BaseBean {
        public String aboutUsUrl;
        public String helpUrl;
        public String appIntroUrl;
    }
}
