/*
 * Holds app-wide values: a fixed id, mutable static counters and flags, storage paths built once
 * under the external storage root, and logging switches.
 */
package cn.renrodex;

import android.os.Environment;

import java.io.File;

public final class Constants {
	
	public static final int sRenroDexID = 0;
	
	public static int sRequestCode = 0;
	
	public static int sMessageId = 0;
	
	public static boolean sPrivate = false;
	
	public static class Path {
		public final static String TAG = "renrodex";
		/**
		 * Each path ends with a separator, so the directories below nest under this root and file
		 * names can be appended directly.
		 */
		public final static String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		public final static String MT_DIR = ROOT + TAG + File.separator;
		public final static String MT_IMAGES_DIR = MT_DIR + "images" + File.separator;
		public final static String MT_CACHES_DIR = MT_DIR + "caches" + File.separator;
	}
	
	public static class Config {
		//是否为开发者模式
		public final static boolean DEVELOPER_MODE = false;
		//是否开启日志记录
		public static boolean sNeedLogCat = false;
		/**
		 * File logging follows the build's DEBUG flag, which is false here.
		 */
		public static boolean sNeedFileLog = BuildConfig.DEBUG;
	}
}
