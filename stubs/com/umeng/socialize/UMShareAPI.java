// Stand-in for Umeng share's UMShareAPI (library not served here): sign-in services are not
// rebuilt. It answers as the platform would for a signed-in user, from a stand-in local account
// kept in the SharedPreferences file "umeng_standin_account" (keys <PLATFORM>_openid, _name, _icon;
// the openid is made once and kept, the name defaults to the platform's user name, the icon to "").
// No network; answers are posted to the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
	private static final String PREFS = "umeng_standin_account";
	private static final int ACTION_AUTH = 0;
	private static final int ACTION_INFO = 2;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private UMShareAPI(Context context) {
		this.context = context.getApplicationContext();
	}

	public static UMShareAPI get(Context context) {
		return new UMShareAPI(context);
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Map<String, String> data = new HashMap<String, String>();
		data.put("openid", openid(platform));
		data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, ACTION_AUTH, data);
			}
		});
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String name = sp.getString(platform.name() + "_name", platform == SHARE_MEDIA.WEIXIN ? "微信用户" : "QQ用户");
		String icon = sp.getString(platform.name() + "_icon", "");
		final Map<String, String> data = new HashMap<String, String>();
		data.put("openid", openid(platform));
		if (platform == SHARE_MEDIA.WEIXIN) {
			data.put("nickname", name);
			data.put("headimgurl", icon);
		} else {
			data.put("screen_name", name);
			data.put("profile_image_url", icon);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, ACTION_INFO, data);
			}
		});
	}

	/** Answers are given directly, so no platform screen returns a result here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private String openid(SHARE_MEDIA platform) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String key = platform.name() + "_openid";
		String id = sp.getString(key, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(key, id).apply();
		}
		return id;
	}
}
