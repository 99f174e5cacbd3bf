/*
 * Turns server error codes into messages for the user. There is one table per flow because the
 * same code can carry different text; for example, 6005 differs between the login and
 * forget-password tables.
 */
package com.dorronix.lvdao.network;

import java.util.HashMap;

public class NetworkRetMeans {
	private static final HashMap<Integer, String> login = new HashMap<Integer, String>(){{
		put(1001, "缺少必要参数");
		put(6005, "帐号或密码错误");
	}};
	private static final HashMap<Integer, String> regist = new HashMap<Integer, String>(){{
		put(1001, "缺少必要参数");
		put(6005, "帐号或密码错误");
		put(6006, "无效的帐号");
		put(6007, "账户已存在");
	}};
	private static final HashMap<Integer, String> forgetPassword = new HashMap<Integer, String>(){{
		put(1001, "缺少必要参数");
		put(6005, "无效的帐号");
	}};
	private static final HashMap<Integer, String> verifyNum = new HashMap<Integer, String>(){{
		put(1001, "缺少必要参数");
		put(7000, "验证错误");
		put(7002, "超过验证有效期");
	}};

	/**
	 * A code missing from the table yields a fixed prefix followed by the number, so 42 gives the
	 * prefix then 42. The other three lookups behave the same way.
	 */
	public static String getLoginRetMeans(int code){
		String ret = login.get(code);
		if(ret == null)
			ret = "错误编号"+code;
		return ret;
	}
	public static String getRegistRetMeans(int code){
		String ret = regist.get(code);
		if(ret == null)
			ret = "错误编号"+code;
		return ret;
	}
	public static String getForgetPasswordRetMeans(int code){
		String ret = forgetPassword.get(code);
		if(ret == null)
			ret = "错误编号"+code;
		return ret;
	}
	public static String getVerifyRetMeans(int code){
		String ret = verifyNum.get(code);
		if(ret == null)
			ret = "错误编号"+code;
		return ret;
	}
}
