package com.app.ral.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.biz.AccountBiz;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.devlib.util.retrofit.ApiRequest;
import com.app.ral.Welcome;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a device that Robolectric lacks, for the launcher and the tests: binding Paho's MqttService,
 * running the main looper until the app has done its asynchronous work, following the activities it starts.
 */
public final class Host {
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    private static MqttService mqttService;

    private Host() {
    }

    /** Lets MqttAndroidClient bind its service, as the device would. */
    public static void bindMqttService() {
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = mqttService = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(new Intent()));
    }

    /** Starts the app as the launcher does (Welcome, which loads the app config) and returns the screen it routes to. */
    public static Activity start() {
        freshProcess();
        Activity next = follow(Robolectric.buildActivity(Welcome.class).setup().get(), 15000);
        if (next == null) throw new IllegalStateException("Welcome did not move on");
        return next;
    }

    /**
     * A device starts each run in a new process; one test JVM keeps what earlier tests left: HTTP calls still in
     * flight and the answers they queued, their MQTT client (same client id, so the broker would drop one of the
     * two), local broadcast receivers and FileProvider roots (under their data dir). Their calls end, then all of
     * that goes.
     */
    private static void freshProcess() {
        waitOff(Host::callsInFlight, 15000);
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        endMqtt();
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            for (Class<?> broadcasts : new Class<?>[]{LocalBroadcastManager.class, android.support.v4.content.LocalBroadcastManager.class}) {
                Field instance = broadcasts.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        bindMqttService();
    }

    /**
     * Ends the app's MQTT link and its service's connections, as the end of its process would, and waits for Paho's
     * disconnect threads: they call back into Android, which must still be up.
     */
    public static void endMqtt() {
        MqttBiz.disconnect(true);
        if (mqttService != null) mqttService.onDestroy();
        mqttService = null;
        waitOff(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("MQTT Disc")), 10000);
    }

    /** Waits, without running the main looper, while the condition holds (at most the cap). */
    private static void waitOff(BooleanSupplier condition, long capMillis) {
        long end = System.currentTimeMillis() + capMillis;
        while (condition.getAsBoolean() && System.currentTimeMillis() < end) sleep();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean callsInFlight() {
        try {
            Field f = ApiRequest.class.getDeclaredField("retrofit");
            f.setAccessible(true);
            Retrofit retrofit = (Retrofit) f.get(ApiRequest.getInstace());
            return retrofit != null && ((OkHttpClient) retrofit.callFactory()).dispatcher().runningCallsCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the app's HTTP client has no call in flight and their answers have run. */
    public static void settle() {
        if (!pump(() -> !callsInFlight(), 15000)) throw new IllegalStateException("HTTP calls still in flight");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in with the stand-in cloud's account through the app's own AccountBiz, as LoginActivity does. */
    public static void login() {
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        ApiRequest.getInstace().init(app, "https://api.example/");
        int[] code = {Integer.MIN_VALUE};
        AccountBiz.login(app, PHONE, PASSWORD, (c, msg, data) -> code[0] = c);
        if (!pump(() -> code[0] != Integer.MIN_VALUE, 15000) || code[0] != 0) throw new IllegalStateException("login: " + code[0]);
    }

    /** Runs the body with the device offline: every https request fails to connect (ApiRequest is set up again on it). */
    public static void offline(Runnable body) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ProxySelector old = ProxySelector.getDefault();
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        List<Proxy> dead = Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "https".equals(uri.getScheme()) ? dead : old.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            ApiRequest.getInstace().init(app, "https://api.example/");
            body.run();
        } finally {
            ProxySelector.setDefault(old);
            ApiRequest.getInstace().init(app, "https://api.example/");
        }
    }

    /** Publishes as the gateway box does, through the broker. */
    public static void publish(String topic, String payload) {
        try {
            Process p = new ProcessBuilder("mosquitto_pub", "-h", "127.0.0.1", "-t", topic, "-m", payload).inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("mosquitto_pub failed");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds; false when the cap passed first. Its clock keeps step with real
     * time, so timers and the network race as on a device; a test that waits out a long timer advances the clock itself.
     */
    public static boolean pump(BooleanSupplier condition, long capMillis) {
        long end = System.currentTimeMillis() + capMillis;
        long last = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            if (last > end) return false;
            sleep();
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        return true;
    }

    /** Waits for the activity to start another one and builds that one up to resumed. */
    public static Activity follow(Activity from, long capMillis) {
        Intent[] next = new Intent[1];
        pump(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, capMillis);
        if (next[0] == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the TextViews (and their subclasses) that are shown under the view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
