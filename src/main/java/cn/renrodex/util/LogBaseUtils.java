/*
 * Sends log messages to Android logcat, writing "NULL" in place of empty messages, or appends a
 * formatted line to a file through FileUtils.writeFile. Each file line holds the current time, the
 * tag and the message, such as "<time>-> Net: ok" followed by CRLF. Error lines add only the
 * throwable's message, not its stack trace.
 */
package cn.renrodex.util;

import android.text.TextUtils;
import android.util.Log;

public class LogBaseUtils {
	private static String sLN = "\r\n";
	private static String sILogFormat = "%1$s-> %2$s: %3$s" + sLN;
	private static String sELogFormat = "%1$s-> %2$s: %3$s %4$s" + sLN;

	public static void logCatI(String tag, String msg) {
		Log.i(tag, TextUtils.isEmpty(msg) ? "NULL" : msg);
	}

	public static void logCatE(String tag, String msg, Throwable e) {
		Log.e(tag, TextUtils.isEmpty(msg) ? "NULL" : msg, e);
	}
	
	public static void logFileI(String filePath, String tag, String msg) {
		String content = String.format(sILogFormat,
				TimeUtils.getCurrentTimeString(), tag, msg);
		FileUtils.writeFile(filePath, content, true);
	}

	public static void logFileE(String filePath, String tag, String msg, Throwable e) {
		String content = String.format(sELogFormat,
				TimeUtils.getCurrentTimeString(), tag, msg,
				e == null ? "null" : e.getMessage()
		);
		FileUtils.writeFile(filePath, content, true);
	}
}
