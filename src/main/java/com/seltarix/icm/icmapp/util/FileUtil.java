/*
 * Writes bytes, such as a certificate, to a file in the app's private storage. MODE_PRIVATE
 * replaces any existing file of that name, and the method returns true only when the write and
 * close complete.
 */
package com.seltarix.icm.icmapp.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用私有目录中的文件（证书等）
 */
public class FileUtil {

    public static boolean saveFile(String fileName, byte[] data, Context context) {
        try {
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(data);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Returns false on any IOException.
            return false;
        }
    }
}
