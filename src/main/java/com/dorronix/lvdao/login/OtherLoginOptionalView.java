/*
 * Inflates the other-login options layout once, with no parent, and hands that view to the hosting
 * activity, which must add it to a container itself.
 */
package com.dorronix.lvdao.login;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.dorronix.lvdao.R;

/*
 其他方式登录选项
 */
public class OtherLoginOptionalView
{
	private Activity mActivity;
	private View mRootView;

	public OtherLoginOptionalView(Activity activity)
	{
		mActivity = activity;
		
		init();
	}
	
	private void init()
	{
		mRootView = LinearLayout.inflate(mActivity, R.layout.otherloginview, null);
	}
	
	public View getView()
	{
		return mRootView;
	}
}
