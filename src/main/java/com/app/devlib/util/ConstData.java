/*
 * Permission names for camera and external storage, in the form Utils.checkPermession takes.
 */
package com.app.devlib.util;

import android.Manifest;

public class ConstData {
    public static final String PERMESSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMESSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
}
