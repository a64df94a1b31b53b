/*
 * Static helpers for screen size, dp conversion, the top-Activity check, bitmap cropping, scaling
 * and merging, compound drawables and the soft keyboard.
 */
package com.seltarix.icm.icmapp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.List;

/**
 * 界面工具
 */
public class ViewUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5 + 0.5, stored
        // as 18.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 指定的Activity是否在栈顶
     */
    public static boolean isTopActivity(Context context, Class<?> activity) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the most recent task's top Activity and compares full class names.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && activity.getName().equals(tasks.get(0).topActivity.getClassName());
    }

    /**
     * 裁成圆形
     */
    public static Bitmap getCircleBitmap(Bitmap source) {
        // Uses the shorter side, so a 300×200 source gives a 200-pixel circle.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        // Shifts the shader so the circle takes the centre: for 300×200 the source moves left by
        // 50 and not vertically.
        m.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    public static Bitmap scaleImage(Bitmap source, float scale) {
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        // Filtering is on for smoother results; scale 0.5 on a 400×300 bitmap gives 200×150.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    /**
     * 在背景图中央画上二维码，下方写文字
     */
    public static Bitmap mergeBitmap(Context context, Bitmap background, Bitmap front, String text) {
        // Draws onto a mutable copy, leaving background unchanged.
        Bitmap out = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(front, (out.getWidth() - front.getWidth()) / 2f, (out.getHeight() - front.getHeight()) / 2f, null);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(dip2px(context, 16));
        paint.setTextAlign(Paint.Align.CENTER);
        // Centre-aligned text with its baseline 24 dp below the bottom edge of the centred front
        // image.
        canvas.drawText(text, out.getWidth() / 2f, (out.getHeight() + front.getHeight()) / 2f + dip2px(context, 24), paint);
        return out;
    }

    /**
     * 把TextView的左图缩放为size dp
     */
    public static void setDrawableLeft(Context context, TextView textView, int size) {
        // Index 0 is the left drawable; the call below also clears the top, right and bottom
        // drawables.
        Drawable d = textView.getCompoundDrawables()[0];
        if (d != null) {
            int px = dip2px(context, size);
            // Bounds must be set first, because setCompoundDrawables draws the drawable at these
            // bounds instead of its intrinsic size.
            d.setBounds(0, 0, px, px);
            textView.setCompoundDrawables(d, null, null, null);
        }
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no input method service is available.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
