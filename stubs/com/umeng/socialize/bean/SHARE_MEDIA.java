// Stand-in for Umeng share's SHARE_MEDIA (library not served here): the sign-in platforms the app
// offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, QQ
}
