package com.example.smarthome.app.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/** Writes content to dirPath + fileName, replacing the file; true when written. */
	public static boolean writeFile(String dirPath, String fileName, String content) {
		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		// The two parts are joined with no separator, so fileName must begin with "/", e.g.
		// FILE_PATH + "/a.txt". An existing file is truncated first.
		try (FileOutputStream out = new FileOutputStream(dirPath + fileName)) {
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
