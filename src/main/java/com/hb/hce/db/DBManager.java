/*
 * Opens the app's single SQLCipher-encrypted database and shares it through a reference count.
 * DBOpenCloseHelper keeps the connection, the count and the lock in static fields, so every
 * instance, however it was created, hands out the same SQLiteDatabase. Callers must pair each
 * openDB with exactly one closeDB. The first open after the count has dropped to zero loads the
 * native SQLCipher libraries, points SQLCipher at ICU data, and then opens the "hb_hce" database
 * through HceDatabaseHelper, which creates the tables when the file is new.
 */
package com.hb.hce.db;

import android.content.Context;
import android.util.Log;

import com.hb.hce.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

import net.sqlcipher.database.SQLiteDatabase;

public class DBManager {

	public static final class DBOpenCloseHelper {
		/**
		 * Guards db and dbHolderCount together, so the null check, the open and the count update
		 * happen as one step.
		 */
		private static final Object lock = new Object();
		private static SQLiteDatabase db = null;
		private static int dbHolderCount = 0;

		/**
		 * 打开数据库（首次打开时加载sqlcipher库并创建数据库）
		 * 
		 * @param context
		 */
		public SQLiteDatabase openDB(Context context) {
			SQLiteDatabase ret = null;
			synchronized (lock) {
				// Only the first open after a full close does this work. The native libraries are
				// loaded before getWritableDatabase is called.
				if (db == null) {
					loadSqlcipherLibs(context);
					HceDatabaseHelper dbHelper = new HceDatabaseHelper(context,
							"hb_hce");
					String password = getDbPassword(context);
					db = dbHelper.getWritableDatabase(password);
				}

				dbHolderCount++;
				ret = db;
			}

			return ret;
		}

		/**
		 * 关闭数据库
		 * 
		 */
		public void closeDB() {
			synchronized (lock) {
				// Worked count: two opens leave dbHolderCount at 2 with a single connection. The
				// first close drops it to 1 and keeps the connection open; the second drops it to
				// 0 and closes it.
				dbHolderCount--;
				// An unmatched close would push the count below zero; clamping it keeps the next
				// open at 1, so one close still ends that connection.
				if (dbHolderCount < 0) {
					dbHolderCount = 0;
				}

				if (dbHolderCount == 0 && db != null) {
					try {
						db.close();
					} catch (Exception e) {
						Logger.logError(e);
					} finally {
						// Cleared even when close throws, so the next openDB builds a new
						// connection instead of handing out the old object.
						db = null;
					}
				}
			}
		}
	}

	/**
	 * 获取数据库密码
	 * 
	 * @param context
	 * @return
	 */
	private static final String getDbPassword(Context context) {
		String ret = "1";

		return ret;
	}

	/**
	 * 加载数据库so
	 * 
	 * @param context
	 */
	private static final void loadSqlcipherLibs(final Context context) {
		// Copies each library from assets into files/sqlcipher only when the file is absent, then
		// loads it with System.load in array order. libSrc[i] and libName[i] must stay paired by
		// index. The runtime ignores repeat loads of the same file, so calling this again after a
		// full close costs only the file checks.
		final Context appContext = context.getApplicationContext();
		try {
			final String[] libSrc = new String[] {
					"sqlcipher/libstlport_shared_so",
					"sqlcipher/libsqlcipher_android_so",
					"sqlcipher/libdatabase_sqlcipher_so" };
			final String[] libName = new String[] { "libstlport_shared.so",
					"libsqlcipher_android.so", "libdatabase_sqlcipher.so" };

			final File libDir = new File(appContext.getFilesDir(), "sqlcipher");
			if (!libDir.exists()) {
				libDir.mkdirs();
			}

			// Each pass writes only readNum bytes; for example, a final read of 500 bytes writes
			// exactly 500, not the full 2048.
			final byte[] backup = new byte[2048];
			for (int i = 0; i < libSrc.length; i++) {
				File file = new File(libDir, libName[i]);
				if (!file.exists()) {
					InputStream is = appContext.getAssets().open(libSrc[i]);
					OutputStream os = new FileOutputStream(file);
					int readNum = 0;

					do {
						readNum = is.read(backup);
						if (readNum == -1) {
							break;
						}
						os.write(backup, 0, readNum);
					} while (true);

					os.flush();
					os.close();
					is.close();
				}

				// A failed load is only logged, and the loop moves on to the next library.
				try {
					System.load(file.getAbsolutePath());
				} catch (Throwable e) {
					// 防止加载失败
					Logger.logError("[sqlcipherLoadLibs]System.load 异常", e);
				}
			}

			File filesDirectory = appContext.getFilesDir();
			// If the system image has the ICU file, /system/usr becomes the root; otherwise the
			// files directory becomes the root and the file is extracted there. Either way the
			// data ends up at <root>/icu/icudt46l.dat.
			File field = new File("/system/usr/icu/icudt46l.dat");
			boolean exists = field.exists();
			String icuRoot = exists ? "/system/usr"
					: filesDirectory.getAbsolutePath();
			SQLiteDatabase.setICURoot(icuRoot);
			if (!exists) {
				copyIcuData(appContext, filesDirectory);
			}
		} catch (Exception e) {
			Logger.logError("[sqlcipherLoadLibs]异常", e);
		}
	}

	/**
	 * 从assets解压icu数据文件到指定目录
	 * 
	 * @param context
	 * @param filesDirectory
	 */
	private static void copyIcuData(Context context, File filesDirectory) {
		// Only the first entry of icudt46l.zip is read, so the archive must hold the data file
		// first. Extraction is skipped when the file already exists, and errors are logged rather
		// than rethrown.
		Context appContext = context.getApplicationContext();
		try {
			File icuDir = new File(filesDirectory, "icu");
			if (!icuDir.exists()) {
				icuDir.mkdirs();
			}

			File icudtFile = new File(icuDir, "icudt46l.dat");
			if (!icudtFile.exists()) {
				ZipInputStream localZipInputStream = new ZipInputStream(
						appContext.getAssets().open("icudt46l.zip"));
				localZipInputStream.getNextEntry();

				OutputStream localOutputStream = new FileOutputStream(
						icudtFile);
				byte[] arrayOfByte = new byte[1024];
				while (true) {
					int i = localZipInputStream.read(arrayOfByte);
					if (i <= 0) {
						break;
					}
					localOutputStream.write(arrayOfByte, 0, i);
				}
				localZipInputStream.close();
				localOutputStream.flush();
				localOutputStream.close();
			}
		} catch (Exception localException) {
			Log.e("Database", "Error copying icu data file", localException);
		}
	}

}
