package cn.lansatec.util;

import android.graphics.Bitmap;

/**
 * Pixel work on NV21 preview frames: a w x h luma plane followed by the interleaved V/U plane at
 * half width and half height.
 */
public class ImageUtil {

	/**
	 * Rotates the frame 90 degrees clockwise and mirrors it left to right, as the front camera's
	 * portrait frames need. dst holds the h x w result.
	 */
	public static void rotateYUV420SP_90R_Mirror(byte[] dst, byte[] src, int w, int h) {
		nv21Map(src, w, h, dst, 90, true);
	}

	/**
	 * Rotates the frame clockwise by degree (90, 180 or 270) into dst.
	 */
	public static void nv21Rotate(byte[] src, int w, int h, byte[] dst, int degree) {
		nv21Map(src, w, h, dst, degree, false);
	}

	private static void nv21Map(byte[] src, int w, int h, byte[] dst, int degree, boolean mirror) {
		planeMap(src, 0, w, h, dst, 0, degree, mirror, 1);
		planeMap(src, w * h, w / 2, h / 2, dst, w * h, degree, mirror, 2);
	}

	/**
	 * Maps a plane of w x h elements of px bytes each; every output element is read from the source
	 * element that the rotation brings to it.
	 */
	private static void planeMap(byte[] src, int srcOff, int w, int h, byte[] dst, int dstOff, int degree,
			boolean mirror, int px) {
		int ow = degree % 180 == 0 ? w : h;
		int oh = degree % 180 == 0 ? h : w;
		for (int y = 0; y < oh; y++) {
			for (int x = 0; x < ow; x++) {
				int mx = mirror ? ow - 1 - x : x;
				int sx = mx;
				int sy = y;
				if (degree == 90) {
					sx = y;
					sy = h - 1 - mx;
				} else if (degree == 180) {
					sx = w - 1 - mx;
					sy = h - 1 - y;
				} else if (degree == 270) {
					sx = w - 1 - y;
					sy = mx;
				}
				for (int k = 0; k < px; k++) {
					dst[dstOff + (y * ow + x) * px + k] = src[srcOff + (sy * w + sx) * px + k];
				}
			}
		}
	}

	/**
	 * Converts an NV21 frame to an ARGB bitmap (BT.601).
	 */
	public static Bitmap yuv420p2bmp(byte[] nv21, int w, int h) {
		int[] argb = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int lum = nv21[y * w + x] & 0xff;
				int vu = w * h + (y >> 1) * w + (x & ~1);
				int v = (nv21[vu] & 0xff) - 128;
				int u = (nv21[vu + 1] & 0xff) - 128;
				int r = clamp(lum + 1.402f * v);
				int g = clamp(lum - 0.344f * u - 0.714f * v);
				int b = clamp(lum + 1.772f * u);
				argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
