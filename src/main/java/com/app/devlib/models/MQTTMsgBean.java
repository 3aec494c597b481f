package com.app.devlib.models;

import com.app.devlib.base.BaseBean;

import java.util.Map;

public class MQTTMsgBean extends BaseBean {
    /**
     * Set from the topic the message arrived on, not from the payload.
     */
    public String topic;
    public String deviceId;
    public Map<String, Object> properties;
    /**
     * The system state carried by a systemstate/sync message.
     */
    public SystemStateBean content;
}
