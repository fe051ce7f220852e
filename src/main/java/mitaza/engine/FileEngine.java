/*
 * Static file helpers: whole-file reads into bytes or UTF-8 text, writes that first create missing
 * parent folders, age checks for cached files, and file-name extraction for downloads. Failures
 * become null results or printed stack traces rather than thrown exceptions, so callers must test
 * for null.
 */
package mitaza.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import mitaza.res.FileResources;

public class FileEngine {

	public static String read(String path) {
		byte[] data = readtobytes(path);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] readtobytes(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized from the file length up front; the loop keeps reading until the
			// buffer is full or the stream ends, since one read may return fewer bytes.
			byte[] data = new byte[(int) file.length()];
			int pos = 0;
			int read;
			while (pos < data.length
					&& (read = in.read(data, pos, data.length - pos)) > 0) {
				pos += read;
			}
			in.close();
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void write(String path, String text, boolean append) {
		try {
			write(path, text.getBytes("UTF-8"), append);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void writebytes(String path, byte[] data) {
		try {
			write(path, data, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void write(String path, byte[] data, boolean append)
			throws IOException {
		File file = new File(path);
		// Parent folders are created first, so writing into a new cache folder does not fail.
		createFolder(file.getParent());
		FileOutputStream out = new FileOutputStream(file, append);
		out.write(data);
		out.close();
	}

	public static boolean isExist(String path) {
		return new File(path).exists();
	}

	public static boolean isOutDate(String path, int kind) {
		// Weather files expire after 3 hours and every other kind after 24; a missing file always
		// counts as expired. Example: a weather file modified 4 hours ago gives 14,400,000 ms >
		// 10,800,000, so it is out of date.
		long hours = kind == FileResources.OUTTIME_WEATHER ? 3 : 24;
		File file = new File(path);
		return !file.exists()
				|| System.currentTimeMillis() - file.lastModified() > hours * 3600000L;
	}

	public static void createFolder(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	public static String getFileName(String url, String contentDisposition) {
		// A Content-Disposition header with filename= takes priority: everything after it, with
		// quotes removed, is the name, so attachment; filename="a.apk" gives a.apk.
		if (contentDisposition != null
				&& contentDisposition.indexOf("filename=") >= 0) {
			return contentDisposition.substring(
					contentDisposition.indexOf("filename=") + 9).replace("\"", "").trim();
		}
		String path = url.trim();
		if (path.indexOf("?") >= 0) {
			path = path.substring(0, path.indexOf("?"));
		}
		return path.substring(path.lastIndexOf("/") + 1);
	}
}
