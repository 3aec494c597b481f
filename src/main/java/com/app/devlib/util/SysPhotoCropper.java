/*
 * Runs a two-step flow per photo: a camera or gallery request, then a crop request, with the File
 * fields carrying state from one result to the next. One instance must live through the whole
 * flow: call cropForCamera or cropForGallery, then route every onActivityResult to
 * handlerOnActivtyResult.
 */
package com.app.devlib.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes a photo with the camera or picks one from the gallery, then has the system crop activity
 * cut a square from it into a file in the cache dir. Results come back through the activity's
 * onActivityResult, which hands them to handlerOnActivtyResult.
 */
public class SysPhotoCropper {
    /**
     * The host activity gets these codes back, so they must not clash with its own request codes.
     */
    public static final int REQUEST_CAMERA = 3001;
    public static final int REQUEST_GALLERY = 3002;
    public static final int REQUEST_CROP = 3003;

    private Activity activity;
    private PhotoCropCallBack callBack;
    /**
     * Set when the camera starts and checked when its result returns; if the instance was
     * recreated in between, it is null and the camera step reports failure.
     */
    private File cameraFile;
    private File cropFile;

    public SysPhotoCropper(Activity activity, PhotoCropCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    public void cropForCamera() {
        // The camera app writes the full-size photo into this cache file through a FileProvider
        // URI, since it cannot reach the cache dir directly.
        cameraFile = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri = getUri(cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void cropForGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    private void crop(Uri source) {
        cropFile = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Uri output = getUri(cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With return-data false, the crop comes back only in the output file, never as a bitmap
        // inside the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The clip carries the write grant for the output to the crop activity.
        intent.setClipData(ClipData.newRawUri("", output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    private Uri getUri(File file) {
        // The authority must match the provider declared for this package, and the cache dir must
        // be among its paths, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
    }

    /**
     * Returns true when requestCode is one of this cropper's; a result that is not RESULT_OK
     * (cancelled) then ends the flow silently.
     */
    public boolean handlerOnActivtyResult(int requestCode, int resultCode, Intent data) {
        // Any other code belongs to the host, which handles it itself when this returns false.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY && requestCode != REQUEST_CROP) {
            return false;
        }
        // A cancelled step still returns true, so the host does not treat the code as its own.
        if (resultCode != Activity.RESULT_OK) return true;
        switch (requestCode) {
            case REQUEST_CAMERA:
                // A zero length means the camera reported success without writing the file.
                if (cameraFile != null && cameraFile.length() > 0) {
                    crop(getUri(cameraFile));
                } else {
                    callBack.onFailed("拍照失败");
                }
                break;
            case REQUEST_GALLERY:
                if (data != null && data.getData() != null) {
                    // The gallery's content URI goes to crop unchanged.
                    crop(data.getData());
                } else {
                    callBack.onFailed("未获取到图片");
                }
                break;
            case REQUEST_CROP:
                if (cropFile != null && cropFile.length() > 0) {
                    // A plain file URI is enough here because only this app reads the cropped
                    // file.
                    callBack.onPhotoCropped(Uri.fromFile(cropFile));
                } else {
                    callBack.onFailed("图片裁剪失败");
                }
                break;
        }
        return true;
    }

    public interface PhotoCropCallBack {
        void onPhotoCropped(Uri uri);

        void onFailed(String message);
    }
}
