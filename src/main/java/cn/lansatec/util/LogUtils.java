/*
 * Prefixes SDK log tags with one shared string and forwards each message to android.util.Log at
 * verbose, info, warn or error level.
 */
package cn.lansatec.util;

import android.util.Log;

/**
 * Log helpers with one tag prefix for the SDK.
 */
public class LogUtils {

	private static final String LOG_PREFIX = "lansatec_";

	/**
	 * For example makeLogTag("ImgUtil") gives "lansatec_ImgUtil", the tag ImgUtil logs under.
	 */
	public static String makeLogTag(String str) {
		return LOG_PREFIX + str;
	}

	public static void LOGV(String tag, String message) {
		Log.v(tag, message);
	}

	public static void LOGI(String tag, String message) {
		Log.i(tag, message);
	}

	public static void LOGW(String tag, String message) {
		Log.w(tag, message);
	}

	public static void LOGE(String tag, String message) {
		Log.e(tag, message);
	}
}
