// Plain stand-in for the Baidu Frontia SDK (own code, only the members this app calls).
package com.baidu.frontia;

import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {
	private static FrontiaSocialShare sSocialShare = new FrontiaSocialShare();

	public static FrontiaSocialShare getSocialShare() {
		return sSocialShare;
	}
}
