/*
 * Takes a photo or picks one from the gallery for a caller, copies it to the configured output
 * path and returns that path. gotoGetImage passes a GetImageConfig as an extra. onCreate starts
 * the camera or picker once, and onActivityResult writes the file, sets the result and always
 * finishes.
 */
package com.garlevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * 拍照或从相册选图, 写到输出路径, 以 KEY_INTENT_IMAGE_PATH 返回
 */
public class GetImageActivity extends Activity {
    public enum GetImageType {CAMERA, GALLERY}

    /**
     * Serializable so it can travel as an Intent extra; this activity reads only type and
     * outputPath.
     */
    public static class GetImageConfig implements Serializable {
        int containerHeight, containerWidth;
        boolean outerContainer, chooseOriginal;
        GetImageType type;
        String outputPath;

        public void setImageContainerHeight(int h) {
            containerHeight = h;
        }

        public void setImageContainerWidth(int w) {
            containerWidth = w;
        }

        public void setOuterImageContainer(boolean outer) {
            outerContainer = outer;
        }

        public void setChooseOriginalImageStatus(boolean original) {
            chooseOriginal = original;
        }

        public void setGetImageType(GetImageType t) {
            type = t;
        }

        public void setOutputImagePath(String path) {
            outputPath = path;
        }
    }

    /**
     * Read again from the Intent in every onCreate, so it is also available after recreation.
     */
    private GetImageConfig config;

    public static void gotoGetImage(Activity activity, GetImageConfig config, int requestCode) {
        activity.startActivityForResult(new Intent(activity, GetImageActivity.class).putExtra("config", config), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (GetImageConfig) getIntent().getSerializableExtra("config");
        // Launched only on first creation; after recreation the earlier camera or picker request
        // is still pending and its result still arrives.
        if (savedInstanceState == null) {
            startActivityForResult(config.type == GetImageType.CAMERA ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // Opening the stream creates or truncates the file at outputPath.
            try (OutputStream out = new FileOutputStream(config.outputPath)) {
                // Camera results are read from the "data" extra as a Bitmap and compressed to JPEG
                // at quality 90. Gallery results are copied byte for byte from the returned
                // content Uri.
                if (config.type == GetImageType.CAMERA) {
                    ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                        in.transferTo(out);
                    }
                }
                // The caller receives, under KEY_INTENT_IMAGE_PATH, the same path it supplied in
                // the config.
                setResult(RESULT_OK, new Intent().putExtra("KEY_INTENT_IMAGE_PATH", config.outputPath));
            } catch (Exception e) {
                // Any failure while writing the file reports a cancel instead of a partial path.
                setResult(RESULT_CANCELED);
            }
        }
        // Finishes on every outcome; when the user backs out no result is set, and the caller gets
        // RESULT_CANCELED by default.
        finish();
    }
}
