package com.app.ral.room.tesla;

/**
 * The platform OkHttpUtils runs on; one instance for the process.
 */
public class Platform {
    private static final Platform PLATFORM = new Platform();

    public static Platform get() {
        return PLATFORM;
    }
}
