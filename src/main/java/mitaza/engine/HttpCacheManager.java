/*
 * Stores HTTP response bodies in files under httpcache/, each named by the MD5 of its key. Every
 * file starts with an 8-byte lifetime in hours, followed by the body, and stays valid until that
 * many hours have passed since the file was last written.
 */
package mitaza.engine;

import android.content.Context;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class HttpCacheManager {

	private static File getFile(Context context, String key) {
		return new File(context.getFilesDir() + "/httpcache/"
				+ MD5.toMd5(key.getBytes()));
	}

	public static HttpCache getHttpCacheIndex(Context context, String key) {
		byte[] data = FileEngine.readtobytes(getFile(context, key).getPath());
		// Fewer than 8 bytes means there is no readable header, which is treated as no cache.
		if (data == null || data.length < 8) {
			return null;
		}
		return new HttpCache(key, ByteBuffer.wrap(data).getLong());
	}

	public static byte[] getCache(Context context, String key) {
		File file = getFile(context, key);
		byte[] data = FileEngine.readtobytes(file.getPath());
		if (data == null || data.length < 8) {
			return null;
		}
		long outTime = ByteBuffer.wrap(data).getLong();
		// Example: outTime 2 on a file written 3 hours ago gives 10,800,000 >= 7,200,000, so it
		// returns null; an outTime of 0 always counts as expired.
		if (System.currentTimeMillis() - file.lastModified() >= outTime * 3600000L) {
			return null;
		}
		// Strips the 8-byte header and returns only the body.
		return Arrays.copyOfRange(data, 8, data.length);
	}

	public static void storeHttpCache(Context context, String key,
			long outTime, byte[] body) {
		if (body != null) {
			FileEngine.writebytes(getFile(context, key).getPath(), ByteBuffer
					.allocate(8 + body.length).putLong(outTime).put(body).array());
		}
	}

	public static void storeHttpCache(Context context, HttpCache cache,
			byte[] body) {
		storeHttpCache(context, cache.key, cache.outTime, body);
	}
}
