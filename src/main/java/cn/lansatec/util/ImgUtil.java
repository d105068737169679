package cn.lansatec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Encodes, decodes, scales and saves bitmaps.
 */
public class ImgUtil {

	private static final String TAG = LogUtils.makeLogTag("ImgUtil");

	/**
	 * The bitmap encoded at full quality, or null for no bitmap.
	 */
	public static byte[] bitmapToByte(Bitmap bitmap, Bitmap.CompressFormat format) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}

	/**
	 * Writes the bitmap to path as a JPEG of the given quality.
	 */
	public static boolean saveJPGE_After(Bitmap bitmap, String path, int quality) {
		if (bitmap == null) {
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			LogUtils.LOGE(TAG, "saveJPGE_After " + path + ": " + e);
			return false;
		}
	}

	/**
	 * The bitmap scaled to width x height.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Decodes a JPEG (or any image BitmapFactory reads); null when there is none.
	 */
	public static Bitmap jpgByteArrayToBitmap(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static Bitmap bytesToBimap(byte[] bytes) {
		return jpgByteArrayToBitmap(bytes);
	}
}
