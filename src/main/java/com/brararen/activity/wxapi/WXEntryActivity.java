/*
 * Empty subclass of Umeng's WXCallbackActivity; all its behaviour comes from that library class.
 */
package com.brararen.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
