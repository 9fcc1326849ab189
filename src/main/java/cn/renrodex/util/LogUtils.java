/*
 * Forwards logs to LogBaseUtils. Nothing is logged unless Constants.Config.sNeedLogCat is set, and
 * writing to log.txt under Constants.Path.MT_DIR also needs sNeedFileLog.
 */
package cn.renrodex.util;

import cn.renrodex.Constants;

public class LogUtils {
	private static String sFilePath = Constants.Path.MT_DIR + "log.txt";
	
	public static void logI(String tag, String msg) {
		if (Constants.Config.sNeedLogCat) {
			LogBaseUtils.logCatI(tag, msg);
			if (Constants.Config.sNeedFileLog) {
				LogBaseUtils.logFileI(sFilePath, tag, msg);
			}
		}
	}

	public static void logE(String tag, String msg, Throwable e) {
		if (Constants.Config.sNeedLogCat) {
			LogBaseUtils.logCatE(tag, msg, e);
			if (Constants.Config.sNeedFileLog) {
				LogBaseUtils.logFileE(sFilePath, tag, msg, e);
			}
		}
	}
}
