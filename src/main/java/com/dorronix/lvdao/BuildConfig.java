package com.dorronix.lvdao;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
