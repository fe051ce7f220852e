/*
 * Stores cache entries as plain files in one directory under the app's files directory, using each
 * key directly as the file name. Entries are written by the streaming store method, read through
 * exists, getFile and getInputStream, and removed one at a time by invalidate or all at once by
 * clear. Construction creates the directory and trims it once with cleanupSimple.
 */
package mitaza.engine;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 直接实现DiskCache接口的简单文件缓存
 * 
 */
public class NullDiskCache implements DiskCache {
	private static final String TAG = "NullDiskCache";
	/**
	 * 注意，这个地方不是使用的Cache 目录，而是使用的files目录
	 */
	/**
	 * 图片缓存文件的路径
	 */
	private File mFilesCache;

	/**
	 * The directory is <filesDir>/dir_root/dir_files, e.g. files/pic/cache for the arguments
	 * RemoteResRefresh passes; mkdirs also creates missing parent directories.
	 */
	public NullDiskCache(Context context, String dir_root, String dir_files) {
		File cache = null;

		File root = null;
		root = new File(context.getFilesDir().getAbsolutePath(), dir_root);
		cache = new File(root, dir_files);
		// 输出cache文件路径
		Log.i(TAG, cache.getAbsolutePath());
		// 如果缓存文件不存在则创建文件
		createDirectory(cache);
		mFilesCache = cache;
		cleanupSimple();
	}

	@Override
	public boolean exists(String k) {
		return getFile(k).exists();
	}

	@Override
	public File getFile(String hash) {
		// No hashing or escaping happens here, so callers must pass a string that is a valid file
		// name, such as the MD5 hash RemoteResRefresh computes.
		return new File(mFilesCache.toString() + File.separator + hash);
	}

	@Override
	public InputStream getInputStream(String hash) throws IOException {
		// 缓存文件不存在时返回null
		if (exists(hash))
			
			return new FileInputStream(getFile(hash));

		return null;
	}

	@Override
	public void store(String key, InputStream is) throws IOException {
		BufferedInputStream inStream = new BufferedInputStream(is);
		BufferedOutputStream outs = null;
		try {
			outs = new BufferedOutputStream(
					new FileOutputStream(getFile(key)));
			int read = 0;
			int total = 0;
			// Copies in 2048-byte chunks until read returns a non-positive count at end of stream.
			byte[] buffer = new byte[2048];
			// On an IOException the partial file is removed and the failure passed on to the caller.
			while ((read = inStream.read(buffer)) > 0) {
				outs.write(buffer, 0, read);
				total += read;
			}
			outs.close();
			Log.d(TAG, "store complete: " + key);
		} catch (IOException e) {
			Log.d(TAG, "store failed to store: " + key, e);
			invalidate(key);
			throw e;
		} finally {
			if (outs != null)
				outs.close();
		}

	}

	@Override
	public void invalidate(String key) {
		File file = getFile(key);
		file.delete();
	}

	/**
	 * 缓存文件超过100个时，删除列表末尾的50个文件
	 */
	public void cleanupSimple() {

		String[] dirList = mFilesCache.list();
		if (dirList != null) {
			Log.d(TAG, "Found disk cache length to be: " + dirList.length);
			// Trimming happens only above 100 entries and then removes the last 50 names in the
			// order list() returns them, e.g. 130 entries lose indices 129 down to 80, leaving 80
			// files.
			if (dirList.length > 100) {
				Log.d(TAG, "Disk cache found to : " + dirList);
				int len = dirList.length;
				int delete_nums = 50;
				for (int i = len - 1; i > len - 1 - delete_nums; i--) {
					File f = new File(mFilesCache, dirList[i]);
					Log.d(TAG, "  deleting: " + f.getName());
					f.delete();
				}

			}
		}
	}

	/**
	 * 删除缓存目录中的所有文件
	 * 
	 * 
	 */
	@Override
	public void clear() {
		String[] res = mFilesCache.list();
		if (res != null) {
			for (int i = 0; i < res.length; i++) {
				File f = new File(mFilesCache, res[i]);
				f.delete();
			}
		}
	}

	/**
	 * 如果没有特定的缓存目录，则需要先创建出来。
	 * 
	 * @param f
	 */
	private static final void createDirectory(File f) {
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	@Override
	public void cleanup() {
		
	}

}
