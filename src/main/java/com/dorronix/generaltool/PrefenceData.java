/*
 * Reads and writes two string keys in the private "lvdao" SharedPreferences file. The file is
 * fetched from the AppContext instance on every call rather than held, so AppContext.onCreate must
 * already have run. Each setter uses commit, which writes synchronously, so the value is stored
 * when the setter returns.
 */
package com.dorronix.generaltool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored login name and password; a value never stored reads as null.
 */
public class PrefenceData {

	private static PrefenceData mInstance;

	private static final String LOGIN_NAME = "loginName";
	private static final String LOGIN_PASSWORD = "loginPassword";

	public static PrefenceData getInstance() {
		if (mInstance == null) {
			mInstance = new PrefenceData();
		}
		return mInstance;
	}

	private SharedPreferences getPreferences() {
		return AppContext.getInstance().getSharedPreferences("lvdao", Context.MODE_PRIVATE);
	}

	public String getLoginName() {
		return getPreferences().getString(LOGIN_NAME, null);
	}

	public void setLoginName(String name) {
		getPreferences().edit().putString(LOGIN_NAME, name).commit();
	}

	public String getLoginPassword() {
		return getPreferences().getString(LOGIN_PASSWORD, null);
	}

	public void setLoginPassword(String password) {
		getPreferences().edit().putString(LOGIN_PASSWORD, password).commit();
	}
}
