/*
 * Draws a four-character picture code on a 200x80 light grey bitmap, giving each character its own
 * random color, weight, slant and height, then crosses it with three random lines. The one shared
 * instance keeps the text of the last drawing. So getCode must be read after the createBitmap
 * whose picture the user sees, since any later call replaces it.
 */
package com.yc.qiyeneiwai.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码: createBitmap draws a new random code, getCode returns the text of the last one.
 */
public final class CodeUtils {

    /**
     * Letters and digits that cannot be mistaken for one another (no 0/O, 1/I/l).
     */
    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();

    private static final int CODE_LENGTH = 4;
    private static final int LINE_NUMBER = 3;
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static final int FONT_SIZE = 44;
    /**
     * Baselines range from BASE_PADDING_TOP minus half the range up to just under plus half, which
     * is 44 to 59 on the 80 px high bitmap.
     */
    private static final int BASE_PADDING_TOP = 52;
    private static final int RANGE_PADDING_TOP = 16;

    private static CodeUtils codeUtils;

    private final Random random = new Random();
    private String code = "";

    private CodeUtils() {
    }

    public static synchronized CodeUtils getInstance() {
        if (codeUtils == null) {
            codeUtils = new CodeUtils();
        }
        return codeUtils;
    }

    public Bitmap createBitmap() {
        code = createCode();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(FONT_SIZE);
        // Each character gets an equal slot of the width and a random place inside it.
        int slot = WIDTH / CODE_LENGTH;
        for (int i = 0; i < code.length(); i++) {
            String c = String.valueOf(code.charAt(i));
            paint.setColor(randomColor());
            paint.setFakeBoldText(random.nextBoolean());
            // The slant is one of -0.3, -0.2 … 0.3.
            paint.setTextSkewX(random.nextInt(7) / 10f - 0.3f);
            // With a 50 px slot and a 24 px wide glyph, free is 26, so the character starts 0 to
            // 25 px into its slot. max(1, …) keeps nextInt legal when a glyph fills the whole
            // slot.
            int free = Math.max(1, slot - (int) paint.measureText(c));
            int left = i * slot + random.nextInt(free);
            int top = BASE_PADDING_TOP + random.nextInt(RANGE_PADDING_TOP) - RANGE_PADDING_TOP / 2;
            canvas.drawText(c, left, top, paint);
        }
        paint.setFakeBoldText(false);
        paint.setTextSkewX(0);
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_NUMBER; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /**
     * The text drawn by the last createBitmap, "" before the first one.
     */
    public String getCode() {
        return code;
    }

    private String createCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        return sb.toString();
    }

    private int randomColor() {
        // Each channel stays below 180, so text and lines stay darker than the 238 grey
        // background.
        return Color.rgb(random.nextInt(180), random.nextInt(180), random.nextInt(180));
    }
}
