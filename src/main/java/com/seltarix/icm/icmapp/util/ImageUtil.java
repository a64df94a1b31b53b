/*
 * Prepares images for upload. It decodes a file, scales it down to fit a box while keeping its
 * aspect ratio, and compresses it to JPEG bytes. It also makes a time-stamped file name and turns
 * a file or content Uri into a file path.
 */
package com.seltarix.icm.icmapp.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 上传图片的处理
 */
public class ImageUtil {

    /**
     * 读入图片，按比例缩到不超过width×height，压成quality的JPEG
     */
    public static byte[] transImage(String path, int width, int height, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            // Returns null when the file cannot be decoded as an image.
            return null;
        }
        // The smaller ratio keeps the aspect ratio, and the cap of 1 means an image is never
        // enlarged. For example, fitting 4000x3000 into 800x800 gives ratios 0.2 and 0.267, so the
        // scale is 0.2 and the result is 800x600.
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        // Math.max(1, ...) keeps each side at least 1 pixel, since truncating a very thin image
        // could otherwise give 0.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static String getUpLoadFileName() {
        // Seventeen digits of local date and time down to milliseconds, followed by .jpg. Two
        // calls within the same millisecond produce the same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date()) + ".jpg";
    }

    /**
     * Uri转文件路径
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme, or with the file scheme, is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        // Any other scheme is queried for the media DATA column. The result is null when the
        // resolver returns no cursor or no row.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data = cursor.getString(0);
            }
            cursor.close();
        }
        return data;
    }
}
