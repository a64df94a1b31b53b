/*
 * Decodes the image file on first use at a quarter of its width and height, e.g. 4000×3000 to
 * 1000×750, and caches the result.
 */
package com.seltarix.icm.icmapp.util.feedback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 一张选中的图片：路径与按需解码的缩略图
 */
public class ImageItem {
	public String imageId;
	public String imagePath;
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		return bitmap;
	}
}
