/*
 * Draws a view into a bitmap and writes bitmaps as PNG files into the public pictures folder, then
 * asks the media scanner to index each one. It also starts the camera with an output uri. Calling
 * capture and then save yields a picture that gallery apps can list.
 */
package com.eldevex.jdsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.alteto.reportsdk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图与拍照
 */
public class ScreenshotUtils {

    public static Bitmap capture(View view) {
        // The view must already be laid out, since its current size sets the bitmap size; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Keeps the picture in the device's pictures; null when it could not be written. */
    public static File save(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp keeps file names distinct between saves.
        File file = new File(dir, "jd_account_" + System.currentTimeMillis() + ".png");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect, because PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.logInfo(ScreenshotUtils.class, "截图保存失败：" + e);
            return null;
        }
        // The scanner is told about the file only after a successful write.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }

    /** Starts the camera, writing the photo to uri. */
    public static void requestCamera(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
