package cn.lansatec.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers.
 */
public class FileUtil {

	/**
	 * Creates the folder and its parents when missing.
	 */
	public static boolean mkDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Reads the whole file; a missing or unreadable file throws IOException.
	 */
	public static byte[] file2byte(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}
}
