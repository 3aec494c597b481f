package com.app.ral.host;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * The host's part: a device has an ANDROID_ID (Settings.System forwards that key to Secure), Robolectric has none.
 */
@Implements(Settings.System.class)
public class DeviceIdShadow extends ShadowSettings.ShadowSystem {
    @Implementation
    protected static String getStringForUser(ContentResolver cr, String name, int userHandle) {
        return Settings.Secure.ANDROID_ID.equals(name) ? "a1b2c3d4e5f60718" : ShadowSettings.ShadowSystem.getStringForUser(cr, name, userHandle);
    }
}
