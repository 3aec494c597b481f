/*
 * Holds one process-wide Paho MqttAndroidClient in static fields and forwards broker events to the
 * app as local broadcasts. initMqtt must be called after username and password are set. It creates
 * the client once, registers MyMqttCallback and connects with automatic reconnect and clean
 * sessions. On every completed connect or reconnect, the callback unsubscribes and then
 * resubscribes each topic in subscriptions, with "+" replaced by App.selectBoxDeviceNo. Arriving
 * messages are parsed into MQTTMsgBean and broadcast; a lost connection and an automatic reconnect
 * each have their own action. disconnect(true) also clears the static state so initMqtt can build
 * a new client.
 */
package com.app.devlib.util.mqtt;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.app.App;
import com.app.devlib.biz.SystemBiz;
import com.app.devlib.models.MQTTMsgBean;
import com.app.devlib.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class MqttBiz {
    /**
     * Intent actions sent through LocalBroadcastManager; receivers must register with the same
     * manager to hear them.
     */
    public static final String MQTT_RECONNECT_ACTION = "com.app.devlib.util.mqtt.reconnect_action";
    public static final String MQTT_DISCONNECT_ACTION = "com.app.devlib.util.mqtt.disconnect_action";
    public static final String MQTT_MESSAGE_ACTION = "com.app.devlib.util.mqtt.message_action";
    public static String username;
    public static String password;
    /**
     * Topic templates in which every "+" is replaced by App.selectBoxDeviceNo, for example
     * "dev/+/state" with device "A1" becomes "dev/A1/state".
     */
    public static List<String> subscriptions;
    /**
     * Null until initMqtt runs; subscribeTopic, unSubscribeTopic and publishMessage use it without
     * a null check, so initMqtt must come first.
     */
    static MqttAndroidClient mqttAndroidClient;

    /** The broker's address; the system property mqtt.server points runs and tests elsewhere. */
    public static final String mqtt_server = System.getProperty("mqtt.server", "tcp://203.0.113.10:1883");
    /**
     * Set by the connect listener and cleared on connect failure or disconnect(true);
     * connectionLost leaves it unchanged.
     */
    static boolean isConnected = false;
    static List callBacks = new ArrayList();

    public static void initMqtt(Context context) {
        // Repeat calls do nothing while a client exists, until disconnect(true) sets it back to
        // null.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || mqttAndroidClient != null) return;
        mqttAndroidClient = new MqttAndroidClient(context, mqtt_server, "mqttandroid_" + App.androidId);
        // Registered before connect, so connectComplete also fires for the first connection, which
        // is what triggers the first subscribe.
        mqttAndroidClient.setCallback(new MyMqttCallback(context));
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setServerURIs(new String[]{mqtt_server});
        mqttConnectOptions.setUserName(username);
        mqttConnectOptions.setPassword(password.toCharArray());
        mqttConnectOptions.setAutomaticReconnect(true);
        // With a clean session the broker drops subscriptions on each new session, which is why
        // connectComplete subscribes again after every connect.
        mqttConnectOptions.setCleanSession(true);
        try {
            mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    System.out.println("*********mqtt_connected");
                    // Keeps up to 100 messages published while offline, in memory only; because
                    // the oldest are not deleted, publishing fails once the buffer is full.
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    disconnectedBufferOptions.setBufferEnabled(true);
                    disconnectedBufferOptions.setBufferSize(100);
                    disconnectedBufferOptions.setPersistBuffer(false);
                    disconnectedBufferOptions.setDeleteOldestMessages(false);
                    mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                    isConnected = true;
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    System.out.println("*********mqtt_connect failure");
                    isConnected = false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static void subscribeTopics() {
        if (subscriptions == null || subscriptions.isEmpty()) {
            return;
        }
        try {
            // The try wraps the whole loop, so one failure, such as replace throwing when
            // App.selectBoxDeviceNo is null, skips every remaining topic.
            for (String topic : subscriptions) subscribeTopic(topic.replace("+", App.selectBoxDeviceNo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void subscribeTopic(final String topic) {
        try {
            // Subscribes at QoS 0; the listener only logs the outcome.
            mqttAndroidClient.subscribe(topic, 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    System.out.println("subscribeTopic_onSuccess:" + topic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    System.out.println("subscribeTopic_onFailure:" + topic);
                }
            });
        } catch (MqttException ex) {
            ex.printStackTrace();
        }
    }

    public static void unSubscribeTopics() {
        if (subscriptions == null || subscriptions.isEmpty()) return;
        // Unlike subscribeTopics, this skips empty topics and does nothing when no device number
        // is set.
        for (String topic : subscriptions)
            if (!TextUtils.isEmpty(topic) && !TextUtils.isEmpty(App.selectBoxDeviceNo))
                unSubscribeTopic(topic.replace("+", App.selectBoxDeviceNo));
    }

    public static void unSubscribeTopic(String topic) {
        try {
            mqttAndroidClient.unsubscribe(topic);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public static void publishMessage(String publishTopic, String publishMessage) {
        try {
            MqttMessage message = new MqttMessage();
            // Uses the platform default charset and the default MqttMessage QoS of 1.
            message.setPayload(publishMessage.getBytes());
            mqttAndroidClient.publish(publishTopic, message);
        } catch (MqttException e) {
            System.err.println("Error Publishing: " + e.getMessage());
            e.printStackTrace();
        }
    }

    static class MyMqttCallback implements MqttCallback, MqttCallbackExtended {
        Context context;

        public MyMqttCallback(Context context) {
            this.context = context;
        }

        @Override
        public void connectionLost(Throwable cause) {
            System.out.println("*********mqtt_connectionLost");
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MQTT_DISCONNECT_ACTION));
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            // subscribe后得到的消息会执行到这里面
            try {
                String msg = message.toString();
                System.out.println("messageArrived*****" + topic + ":" + msg);
                // The payload is parsed twice: by Gson into the bean, and into a JSONObject from
                // which the raw "switch" property is copied into the bean's properties as
                // "areaSwitch". Any parse error is caught and the message is dropped.
                MQTTMsgBean msgBean = SystemBiz.gson.fromJson(msg, MQTTMsgBean.class);
                msgBean.topic = topic;
                JSONObject json = SystemBiz.getJSONObject(msg);
                JSONObject properties = json.optJSONObject("properties");
                if (msgBean.properties != null) {
                    msgBean.properties.put("areaSwitch", JsonUtils.validStringIsNull(properties,"switch"));
                }
                // Putting the bean in the Intent requires MQTTMsgBean to be Serializable or
                // Parcelable.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MQTT_MESSAGE_ACTION).putExtra("data", msgBean));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            System.out.println("*********mqtt_deliveryComplete");
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            System.out.println("*********mqtt_connectComplete:" + reconnect);
            // Unsubscribing first keeps topics from being added twice after a reconnect. The
            // reconnect broadcast is sent only for automatic reconnects, not for the first
            // connect.
            unSubscribeTopics();
            subscribeTopics();
            if (reconnect)
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MQTT_RECONNECT_ACTION));
        }
    }

    /**
     * With includeObjects false the client object is kept, so initMqtt stays a no-op afterwards.
     */
    public static void disconnect(boolean includeObjects) {
        if (mqttAndroidClient != null)
            try {
                unSubscribeTopics();
                mqttAndroidClient.disconnect();
                mqttAndroidClient.unregisterResources();
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Clears the static state so that a later initMqtt builds and connects a new client.
        if (true == includeObjects) {
            callBacks.clear();
            isConnected = false;
            mqttAndroidClient = null;
        }
    }
}
