/*
 * Manages an app folder on external storage: it resolves names, creates folders and files, checks
 * existence, loads cached images from image/ and clears the cache. Every path is sdPath plus a
 * relative name such as image/a.png.
 */
package com.weldatix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	public static String sdPath;

	static {
		// Runs on class load; sdPath ends with a slash so relative names are appended directly.
		sdPath = Environment.getExternalStorageDirectory() + "/yishibao/";
		FileUtils.createSdDir("");
	}

	/**
	 * 返回sdcard的文件路径
	 * 
	 * @return
	 */
	public String getSdPath() {
		return sdPath;
	}

	public static String converPathToName(String path) {
		// With no slash lastIndexOf gives -1, so the whole string is returned; a/b/c.png gives
		// c.png.
		return path.substring(path.lastIndexOf("/") + 1, path.length());
	}

	/**
	 * 创建一个文件路径，如果当前sdcard不存在该路径文件将创建该路径文件
	 * 
	 * @param fileName
	 *            eg ： www路径下的xx.png路径 则传入 "www/xx.png"
	 * @return file
	 * @throws IOException
	 */
	public static File createSdFile(String fileName) throws IOException {
		File file = new File(sdPath);
		if (!file.exists())
			createSdDir("");
		File file1 = new File(sdPath + "image/");
		if (!file1.exists())
			createSdDir("image/");
		file = new File(sdPath+fileName);
		// createNewFile leaves an existing file in place, and a name in a folder other than image/
		// needs that folder to exist already.
		file.createNewFile();
		return file;
	}

	/**
	 * 在sdcard上的程序目录下创建一个文件夹
	 * 
	 * @param dirName
	 * @return
	 */
	public static File createSdDir(String dirName) {
		File dir = new File(sdPath + dirName);
		dir.mkdirs();
		return dir;

	}

	/**
	 * 判断sdcard上的文件是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isFileExist(String fileName) {
		File file = new File(sdPath + fileName);
		return file.exists();
	}

	/**
	 * 删除缓存图片
	 */
	public static void deleteFiles() {
		File file = new File(sdPath);
		if (file.exists()) {
			File[] files = file.listFiles();
			// Deletes top-level files and the direct children of each subfolder, while the
			// subfolders themselves and deeper contents stay.
			for (File f : files) {
				if (f.isDirectory()) {
					File[] childfiles = f.listFiles();
					for (File cf : childfiles) {
						cf.delete();
					}
					continue;
				}
				f.delete();
			}
		}
	}

	/**
	 * 从sd卡的image目录下获取图片
	 * 
	 * @param fileName
	 * @return null: 如果文件不存在或对应路径下无改文件
	 * @throws IOException
	 */
	public static Bitmap getImageSd(String fileName) throws IOException {
		File f = new File(sdPath + "image/" + fileName);
		if (!f.exists())
			return null;
		return BitmapFactory.decodeFile(sdPath + "image/" + fileName);
	}
}
