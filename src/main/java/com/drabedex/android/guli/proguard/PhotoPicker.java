/*
 * One shared instance starts the album, camera or crop screen for a result. It remembers in fields
 * where the camera and crop screens were told to write. The activity must route onActivityResult
 * through handleResult on this same instance, which maps each request code to a callback. Album
 * picks are copied into the external cache and reported as selected, camera photos go to
 * onPhotoSaved, and crop output goes to onPhotoSelected. Files are reused by name, so each new
 * pick overwrites the previous one.
 */
package com.drabedex.android.guli.proguard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Avatar photo source: the system album, the camera and the crop screen, each started for a result.
 * handleResult turns the answer into a local file and hands its path to the callback.
 */
public class PhotoPicker {
    /**
     * These codes tell the three screens apart in handleResult; they must not clash with other
     * request codes the activity uses.
     */
    public static final int REQUEST_ALBUM = 1001;
    public static final int REQUEST_CAMERA = 1002;
    public static final int REQUEST_CROP = 1003;

    public interface Callback {
        /** The camera saved a photo at path. */
        void onPhotoSaved(String path);

        /** A photo to be cropped. */
        void onPhotoCropped(String path);

        /** The final photo, ready to use. */
        void onPhotoSelected(String path);
    }

    private static final PhotoPicker INSTANCE = new PhotoPicker();
    /**
     * Each path is set when its screen is started and read when the result comes back; being
     * fields of the singleton, they last only as long as the process.
     */
    private String cameraPath;
    private String cropPath;

    public static PhotoPicker getInstance() {
        return INSTANCE;
    }

    public void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void openCamera(Activity activity) {
        // Always the same camera.jpg in the external cache directory, so a new photo replaces the
        // previous one.
        cameraPath = new File(activity.getExternalCacheDir(), "camera.jpg").getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void cropPhoto(Activity activity, String path) {
        cropPath = new File(activity.getExternalCacheDir(), "crop.png").getPath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        // aspectX and aspectY of 1 ask the crop screen for a square selection.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath)));
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** Album: the picked image is copied to a local file. Camera: the saved photo. Crop: the cropped file. */
    public void handleResult(Activity activity, int requestCode, int resultCode, Intent data, Callback callback) {
        // Cancelled or failed results return without calling the callback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // An album result with no Intent or no uri is ignored.
        if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            String path = copyToFile(activity, data.getData(), "album.png");
            if (path != null) {
                callback.onPhotoSelected(path);
            }
        } else if (requestCode == REQUEST_CAMERA && cameraPath != null) {
            callback.onPhotoSaved(cameraPath);
        } else if (requestCode == REQUEST_CROP && cropPath != null) {
            callback.onPhotoSelected(cropPath);
        }
    }

    /**
     * Streams the content uri into a file called name in the external cache, 8192 bytes at a time,
     * and returns its path, or null on any exception.
     */
    private String copyToFile(Activity activity, Uri uri, String name) {
        File out = new File(activity.getExternalCacheDir(), name);
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            OutputStream os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream; the > 0 test also stops on a read of 0.
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            os.close();
            in.close();
            return out.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
