/*
 * One eagerly created instance for the folder and file operations, plus a static bitmap loader.
 * The delete methods return at once for a null path.
 */
package com.mm.mobile.common;

import java.io.File;
import java.util.HashMap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * File helpers: delete a file or a folder tree, list a folder's files, load a bitmap from a path.
 */
public class FileUtils {

	private static FileUtils mInstance = new FileUtils();

	public static FileUtils instance() {
		return mInstance;
	}

	/**
	 * Deletes the folder with everything in it. A path that is a file is deleted too.
	 */
	public void deleteDir(String path) {
		if (path == null)
			return;
		deleteTree(new File(path));
	}

	private void deleteTree(File file) {
		// listFiles returns null for a plain file or an unreadable folder, so the recursion stops
		// there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteTree(child);
		}
		// Children are deleted first because a folder must be empty before delete can remove it.
		file.delete();
	}

	public void deleteFile(String path) {
		if (path == null)
			return;
		File file = new File(path);
		// A folder at path is left alone; deleteDir is the method that removes folders.
		if (file.isFile())
			file.delete();
	}

	/**
	 * Puts each file of the folder (not its subfolders) into list, file name to full path.
	 */
	public void getFileList(File path, HashMap<String, String> list) {
		File[] files = path.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isFile())
				list.put(file.getName(), file.getAbsolutePath());
		}
	}

	/**
	 * Null when the file is missing or is not an image.
	 */
	public static Bitmap getLoacalBitmap(String path) {
		// Decodes the image at full size, with no sampling options.
		return BitmapFactory.decodeFile(path);
	}
}
