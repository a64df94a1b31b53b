/*
 * Plain holder for a named group of images with a count.
 */
package com.seltarix.icm.icmapp.util.feedback;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

}
