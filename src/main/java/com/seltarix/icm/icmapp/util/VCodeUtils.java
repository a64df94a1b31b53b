/*
 * A shared instance draws a random four-character code on a 200×70 white bitmap and keeps that
 * code, so getCode matches the most recent bitmap and is null before the first one.
 */
package com.seltarix.icm.icmapp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 本地图片验证码：createBitmap生成新码并画出，getCode取最近一次的码
 */
public class VCodeUtils {
    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int WIDTH = 200, HEIGHT = 70, LENGTH = 4;
    private static VCodeUtils instance;
    private final Random random = new Random();
    private String code;

    public static synchronized VCodeUtils getInstance() {
        if (instance == null) {
            instance = new VCodeUtils();
        }
        return instance;
    }

    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();
        Bitmap bp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bp);
        c.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(48);
        for (int i = 0; i < LENGTH; i++) {
            // Channels stay below 200 so each character is darker than the white background.
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            // Characters start at x 15, 60, 105 and 150, with baselines jittered between 50 and
            // 59.
            c.drawText(String.valueOf(code.charAt(i)), 15 + i * 45, 50 + random.nextInt(10), paint);
        }
        for (int i = 0; i < 3; i++) {
            // The three noise lines reuse the last character's colour.
            c.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bp;
    }

    public String getCode() {
        return code;
    }
}
