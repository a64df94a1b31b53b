/*
 * Draws a scanning viewfinder over whatever is beneath it. The frame is a square two thirds of the
 * shorter side, centred horizontally and a third of the way down, with the area around it
 * darkened, green corner brackets and a green line that steps down and wraps to the top. Each
 * onDraw schedules a redraw of the frame area after 20 ms, so the animation keeps running as long
 * as the view is drawn.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码界面的取景框: 半透明遮罩、取景框四角和上下移动的扫描线, 叠加在相机预览之上
 */
public class AutoScannerView extends View {

	private static final long ANIMATION_DELAY = 20L;

	private final Paint maskPaint = new Paint();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private int scanLineTop;

	public AutoScannerView(Context context) {
		this(context, null);
	}

	public AutoScannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setColor(0x60000000);
		linePaint.setColor(Color.GREEN);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int side = Math.min(w, h) * 2 / 3;
		// For a 900x1200 view, side is 600 and the frame is (150,100)-(750,700).
		frame.set((w - side) / 2, (h - side) / 3, (w + side) / 2, (h - side) / 3 + side);
		canvas.drawRect(0, 0, w, frame.top, maskPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, maskPaint);
		canvas.drawRect(0, frame.bottom, w, h, maskPaint);

		int corner = side / 10;
		int stroke = Math.max(side / 80, 2);
		// Each row holds a corner point and its x and y directions into the frame, so one loop
		// draws both arms of every bracket.
		int[][] corners = {{frame.left, frame.top, 1, 1}, {frame.right, frame.top, -1, 1},
				{frame.left, frame.bottom, 1, -1}, {frame.right, frame.bottom, -1, -1}};
		for (int[] c : corners) {
			canvas.drawRect(Math.min(c[0], c[0] + c[2] * corner), Math.min(c[1], c[1] + c[3] * stroke),
					Math.max(c[0], c[0] + c[2] * corner), Math.max(c[1], c[1] + c[3] * stroke), linePaint);
			canvas.drawRect(Math.min(c[0], c[0] + c[2] * stroke), Math.min(c[1], c[1] + c[3] * corner),
					Math.max(c[0], c[0] + c[2] * stroke), Math.max(c[1], c[1] + c[3] * corner), linePaint);
		}

		// Resetting also covers the first draw and any resize that leaves the line outside the
		// frame.
		if (scanLineTop < frame.top || scanLineTop >= frame.bottom - stroke) {
			scanLineTop = frame.top;
		} else {
			scanLineTop += Math.max(side / 100, 1);
		}
		canvas.drawRect(frame.left + stroke, scanLineTop, frame.right - stroke, scanLineTop + stroke, linePaint);
		// Only the frame area is invalidated, since the mask and brackets do not change between
		// frames.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
