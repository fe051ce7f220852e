/*
 * Loads images by url into ImageViews. It checks an in-memory map first, then a file under
 * imgcache/ named by the url's MD5, then the network through HttpEngine. viewMap keeps the latest
 * url requested for each view, and a result is shown only if it still matches, so a recycled row
 * does not get a late image meant for another url. Images that decode are kept in memory until
 * clearBitmap.
 */
package mitaza.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.WeakHashMap;

public class ImageManager {
	private Context m_context;
	private String m_path;
	private HashMap<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
	/**
	 * Weak keys let views that are no longer referenced drop out of the map.
	 */
	private WeakHashMap<ImageView, String> viewMap = new WeakHashMap<ImageView, String>();

	public ImageManager(Context context) {
		m_context = context;
		m_path = context.getFilesDir() + "/imgcache/";
	}

	public void fetchDrawableOnThread(final String url, final ImageView imageView) {
		if (url == null || url.length() == 0) {
			return;
		}
		if (imageView != null) {
			viewMap.put(imageView, url);
		}
		final String filePath = m_path + MD5.toMd5(url.getBytes());
		Bitmap bitmap = bitmapMap.get(url);
		if (bitmap == null && FileEngine.isExist(filePath)) {
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		if (bitmap != null) {
			setBitmap(url, imageView, bitmap);
			return;
		}
		HttpEngine.getHttpEngine().begineGet(url, 0, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.getData().getBoolean("done")) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					// Only data that decodes to a bitmap is saved, so a failed or non-image
					// response never reaches the disk cache.
					Bitmap bitmap = data == null ? null : BitmapFactory
							.decodeByteArray(data, 0, data.length);
					if (bitmap != null) {
						FileEngine.writebytes(filePath, data);
						setBitmap(url, imageView, bitmap);
					}
				}
			}
		}, m_context, false);
	}

	private void setBitmap(String url, ImageView imageView, Bitmap bitmap) {
		bitmapMap.put(url, bitmap);
		if (imageView != null && url.equals(viewMap.get(imageView))) {
			imageView.setImageBitmap(bitmap);
		}
	}

	public void clearBitmap() {
		bitmapMap.clear();
	}
}
