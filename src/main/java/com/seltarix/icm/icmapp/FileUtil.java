/*
 * Appends a text entry to a named log file in a logs folder on external storage, and writes
 * nothing when external storage is not mounted.
 */
package com.seltarix.icm.icmapp;

import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
	//写日志文件
	private  static String PATH = Environment.getExternalStorageDirectory().getPath()+  File.separator
			+"ahengbao"+File.separator+"logs";
	private static final String FILE_NAME_SUFEIX = ".txt";
	
	/**
	 * 写入日志文件到指定文件夹
	 * @param readStrigg  要写入的内容字符串
	 * @param fileName    当前日志文件名
	 * @throws IOException
	 * @throws PackageManager.NameNotFoundException
	 */
	public static void writeToSDcard(String readStrigg,String fileName)
			throws IOException, PackageManager.NameNotFoundException {

		// 如果手机已插入sd卡
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			
			File fe = new File(PATH);
			//要保存的文件夹
			File filedir = fe;
			if(!filedir.exists() ){
				filedir.mkdirs();
			}
			//文件路径
			long  currenttime= System.currentTimeMillis();
			SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//24小时制
			String datestr=simpleDateFormat.format(new Date(currenttime));
			
			// The name is used as given with .txt added, so writeToSDcard(msg, "pay") appends to
			// pay.txt inside PATH.
			File exfile = new File(PATH+File.separator+fileName+FILE_NAME_SUFEIX);
			
			// The file is opened in append mode with GBK encoding, so earlier entries are kept and
			// readers must decode the file as GBK.
			BufferedWriter writebuffer= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(exfile, true),"gbk"));
			PrintWriter writer= new  PrintWriter(writebuffer);
			// 文件内容
			writer.println("\n");
			writer.println(readStrigg);
			
			writer.flush();
			writer.close();
		}
	
	}
	
}
