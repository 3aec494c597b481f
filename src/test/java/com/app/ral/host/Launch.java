package com.app.ral.host;

import android.app.Activity;

import com.app.ral.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host (not run by the test command; the README's start command runs it with the stand-ins
 * up): boots the Application and the launcher activity as Android would, lets the app route itself and prints the
 * screen that shows and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        Host.bindMqttService();
        Activity screen = Robolectric.buildActivity(Welcome.class).setup().get();
        System.out.println("screen: " + screen.getClass().getName() + " " + Host.visibleTexts(screen.getWindow().getDecorView()));
        Activity next = Host.follow(screen, 15000);
        while (next != null) {
            screen = next;
            Host.pump(() -> false, 2000);
            System.out.println("screen: " + screen.getClass().getName() + " " + Host.visibleTexts(screen.getWindow().getDecorView()));
            next = Host.follow(screen, 1000);
        }
    }
}
