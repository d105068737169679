package cn.lansatec.util;

/**
 * Measures the time the SDK's frame worker spends on a frame, in milliseconds.
 */
public class TimeUtil {

	private static long start;

	public static void timeSpanStart() {
		start = System.currentTimeMillis();
	}

	/**
	 * Milliseconds since the last timeSpanStart.
	 */
	public static long timeSpanEnd() {
		return System.currentTimeMillis() - start;
	}
}
