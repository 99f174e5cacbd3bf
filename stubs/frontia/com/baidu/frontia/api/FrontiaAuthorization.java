// Plain stand-in for the Baidu Frontia SDK (own code, only the members this app calls).
package com.baidu.frontia.api;

import java.util.Locale;

public class FrontiaAuthorization {

	public enum MediaType {
		WEIXIN_TIMELINE, WEIXIN_FRIEND, SINAWEIBO;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}
	}
}
