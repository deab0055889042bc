// Stand-in for Umeng share's WXCallbackActivity (library not served here): the screen WeChat
// returns to. No WeChat SDK is here to hand its intent to, so it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
