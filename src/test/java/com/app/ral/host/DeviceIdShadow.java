package com.app.ral.host;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * The host's part: a device has an ANDROID_ID (Settings.System forwards that key to Secure), Robolectric has none.
 * Each test's app is a device of its own, so the MQTT client ids (made from it) of earlier tests' clients, which
 * live on in the test JVM, don't collide with the current one's at the broker.
 */
@Implements(Settings.System.class)
public class DeviceIdShadow extends ShadowSettings.ShadowSystem {
    @Implementation
    protected static String getStringForUser(ContentResolver cr, String name, int userHandle) {
        return Settings.Secure.ANDROID_ID.equals(name)
                ? String.format("a1b2c3d4%08x", System.identityHashCode(RuntimeEnvironment.getApplication()))
                : ShadowSettings.ShadowSystem.getStringForUser(cr, name, userHandle);
    }
}
