/*
 * Queries the ids of all external images, newest first, on the AsyncTask background thread and
 * fills two parallel lists, where index i of the Uri list is built from index i of the id list.
 * onPostExecute hands both lists to the listener on the main thread unless exitTasksEarly was set.
 */
package com.seltarix.icm.icmapp.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * 在后台查询本地所有图片(新的在前)，交回它们的 Uri 与编号
 */
public class LoadLocalPhotoCursorTask extends AsyncTask<Void, Void, Void> {
	public interface OnLoadPhotoCursor {
		void onLoadPhotoSursorResult(ArrayList<Uri> uriArray, ArrayList<Long> origIdArray);
	}

	private final Context mContext;
	private OnLoadPhotoCursor onLoadPhotoCursor;
	private boolean exitTasksEarly;
	private final ArrayList<Uri> uriArray = new ArrayList<Uri>();
	private final ArrayList<Long> origIdArray = new ArrayList<Long>();

	public LoadLocalPhotoCursorTask(Context context) {
		mContext = context;
	}

	public void setOnLoadPhotoCursor(OnLoadPhotoCursor onLoadPhotoCursor) {
		this.onLoadPhotoCursor = onLoadPhotoCursor;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor reaches onPostExecute with both lists empty.
		if (cursor != null) {
			try {
				// Setting exitTasksEarly stops the scan after the current row; the lists keep what
				// was read so far.
				while (cursor.moveToNext() && !exitTasksEarly) {
					long id = cursor.getLong(0);
					origIdArray.add(id);
					uriArray.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
				}
			} finally {
				// Closed in finally so the cursor is released even if reading throws.
				cursor.close();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (!exitTasksEarly && onLoadPhotoCursor != null) {
			onLoadPhotoCursor.onLoadPhotoSursorResult(uriArray, origIdArray);
		}
	}
}
