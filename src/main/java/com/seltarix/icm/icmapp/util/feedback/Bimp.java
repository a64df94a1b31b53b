/*
 * Static fields shared across the app; every caller reads and changes them directly.
 */
package com.seltarix.icm.icmapp.util.feedback;

import java.util.ArrayList;

/**
 * 反馈页选中的图片(最多4张)及已显示的张数
 */
public class Bimp {
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
