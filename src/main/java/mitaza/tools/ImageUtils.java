/*
 * Bitmap and media helpers: one clips a bitmap to rounded corners, the other turns a media content
 * link into a file path.
 */
package mitaza.tools;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps the source's pixels
		// only where that mask is, leaving the corners transparent in the ARGB_8888 output.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static String getRealPathFromURI(Uri contentUri, ContentResolver resolver) {
		Cursor cursor = resolver.query(contentUri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// A null cursor falls back to the link's own path; an empty cursor yields null, and a
		// non-null cursor is always closed.
		if (cursor == null) {
			return contentUri.getPath();
		}
		String path = null;
		if (cursor.moveToFirst()) {
			path = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		}
		cursor.close();
		return path;
	}
}
