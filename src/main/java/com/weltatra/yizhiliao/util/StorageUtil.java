package com.weltatra.yizhiliao.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Files in the app's storage. A key's value is the text of the file of that name
 * ({@link AppConfig#getFilePath}); "account" holds the own profile JSON.
 */
public class StorageUtil {

	/** The stored text of {@code key}, "" when there is none. */
	public static String getString(String key) {
		File file = new File(AppConfig.getFilePath(key));
		if (!file.exists()) {
			return "";
		}
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return new String(data, StandardCharsets.UTF_8);
	}

	public static String readString(String key) {
		return getString(key);
	}

	/** Writes {@code data} to {@code path}, replacing the file; a failure is logged. */
	public static void writeFile(String path, byte[] data) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
