/*
 * Turns text into Android bitmaps. Each public method has zxing's MultiFormatWriter encode the
 * content into a BitMatrix using UTF-8 and a one-module margin, then converts that matrix into an
 * opaque black-and-white ARGB bitmap. The logo and caption variants then draw onto that bitmap. QR
 * codes are square at the requested pixel width, while the barcode path shortens the code to leave
 * a strip for the caption.
 */
package com.google.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码/条形码生成工具 (编码由 zxing core 完成)
 */
public class QRCodeUtil {

	/**
	 * 生成正方形二维码
	 */
	public static Bitmap createQRCode(String content, int widthPix) throws WriterException {
		return toBitmap(encode(content, BarcodeFormat.QR_CODE, widthPix, widthPix, ErrorCorrectionLevel.M));
	}

	/**
	 * 生成中间带 logo 的二维码, logo 边长为二维码的五分之一; 纠错级别取 H 以便遮挡后仍可识别
	 */
	public static Bitmap createQRCodeWithLogo(String content, int widthPix, Bitmap logo) throws WriterException {
		Bitmap qr = toBitmap(encode(content, BarcodeFormat.QR_CODE, widthPix, widthPix, ErrorCorrectionLevel.H));
		if (logo == null || logo.getWidth() == 0 || logo.getHeight() == 0) {
			return qr;
		}
		int logoW = widthPix / 5;
		// If the logo has another config, it is scaled from an ARGB_8888 copy, and the caller's
		// bitmap is drawn from but not drawn on.
		Bitmap argb = logo.getConfig() == Bitmap.Config.ARGB_8888 ? logo : logo.copy(Bitmap.Config.ARGB_8888, false);
		// The width is a fifth of the code and the height keeps the logo's aspect ratio. For
		// example, widthPix 500 and a 200x100 logo give a 100x50 logo.
		Bitmap scaled = Bitmap.createScaledBitmap(argb, logoW, logoW * logo.getHeight() / logo.getWidth(), true);
		Canvas canvas = new Canvas(qr);
		// The logo is centred on the same bitmap the code was drawn into.
		canvas.drawBitmap(scaled, (widthPix - scaled.getWidth()) / 2f, (widthPix - scaled.getHeight()) / 2f, null);
		return qr;
	}

	/**
	 * 生成 CODE 128 条形码, displayCode 为 true 时在条码下方显示码值
	 */
	public static Bitmap creatBarcode(Context context, String contents, int desiredWidth, int desiredHeight,
			boolean displayCode) {
		// The caption text is a sixth of the height, at least 1 px, and the code gets the height
		// minus 1.5 text sizes. For a height of 120, the text is 20 and the code height is 90.
		int textSize = displayCode ? Math.max(desiredHeight / 6, 1) : 0;
		Bitmap barcode;
		try {
			barcode = toBitmap(encode(contents, BarcodeFormat.CODE_128, desiredWidth,
					desiredHeight - textSize * 3 / 2, null));
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		if (!displayCode) {
			return barcode;
		}
		Bitmap result = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(barcode, 0, 0, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// The baseline sits a quarter text size above the bottom, inside the strip left below the
		// code.
		canvas.drawText(contents, desiredWidth / 2f, desiredHeight - textSize / 4f, paint);
		return result;
	}

	private static BitMatrix encode(String content, BarcodeFormat format, int width, int height,
			ErrorCorrectionLevel level) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, 1);
		if (level != null) {
			hints.put(EncodeHintType.ERROR_CORRECTION, level);
		}
		// The error correction hint is added only for QR codes; the barcode path passes null.
		return new MultiFormatWriter().encode(content, format, width, height, hints);
	}

	private static Bitmap toBitmap(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// Pixels are stored row by row at index y*w+x, which matches setPixels with stride w.
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
