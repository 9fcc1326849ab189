package cn.renrodex;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
