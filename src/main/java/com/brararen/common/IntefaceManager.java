/*
 * Sends the app's server and box requests through AsyncHttpClient and turns each reply into a
 * numeric message on the caller's Handler. Most methods build RequestParams, post them to a GetURL
 * address, and attach either cmdResponse or an inline Response. cmdResponse only checks whether
 * AnalyticalTooles.analyticalCMD reports an error; an inline Response parses data and puts it in a
 * Bundle. There are three clients: getClient for box and personal account calls, getCodeClient for
 * code, registration and reset, and getAccountClient for the community account. Codes differ per
 * method, so each caller must match the codes of the method it uses.
 */
package com.brararen.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brararen.activity.RegisterActivity;
import com.brararen.model.AppVersionData;
import com.brararen.model.ChannelData;
import com.brararen.model.CombineScenData;
import com.brararen.model.DeviceData;
import com.brararen.model.EleApplRecData;
import com.brararen.model.ElectricityData;
import com.brararen.model.TimerRecData;
import com.brararen.model.TimezoneData;
import com.brararen.model.UserData;
import com.brararen.model.UserPersonal;
import com.brararen.model.WeatherData;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @see 云端/局域网接口
 * Every request is an AsyncHttpClient post (the weather is a get). The reply is parsed with the
 * matching AnalyticalTooles method and handed back to the caller's handler as msg.what codes.
 * A null handler gets nothing.
 */
public class IntefaceManager {

	/**
	 * Kept between calls so that cookies (the device session of ebxlogin.as) survive. A shared
	 * StaticDatas.client, when set, takes precedence, as in the pollers.
	 */
	private static AsyncHttpClient client = null;

	/**
	 * Whenever StaticDatas.client is set, it is used instead. The private client is made once and
	 * then reused.
	 */
	private static AsyncHttpClient getClient() {
		if (StaticDatas.client != null) {
			return StaticDatas.client;
		}
		if (client == null) {
			// Gives ports 80 and 443 as the HTTP and HTTPS ports.
			client = new AsyncHttpClient(80, 443);
		}
		return client;
	}

	/**
	 * 短信验证码、注册、重置密码共用的会话
	 */
	private static AsyncHttpClient getCodeClient() {
		// Kept in StaticDatas, so sendIdentify, the two registration calls and sendPwdChg all
		// reuse one client object.
		if (StaticDatas.codeClient == null) {
			StaticDatas.codeClient = new AsyncHttpClient(80, 443);
		}
		return StaticDatas.codeClient;
	}

	/**
	 * 小区账号的会话
	 */
	private static AsyncHttpClient getAccountClient() {
		// sendAccountLogin resets this to null, so each login builds a new client that the later
		// community calls reuse.
		if (StaticDatas.accountClient == null) {
			StaticDatas.accountClient = new AsyncHttpClient(80, 443);
		}
		return StaticDatas.accountClient;
	}

	/**
	 * Every reply passes through one of these three methods. A null handler makes each a no-op,
	 * and sendLogout and the ChangePasswordActivity call to sendModDevice rely on that.
	 */
	private static void send(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	private static void send(Handler handler, int what, Bundle bundle) {
		if (handler != null) {
			// obtainMessage returns a Message already targeted at this handler.
			Message msg = handler.obtainMessage(what);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * A null value is still put and sent, so receivers must check the Bundle entry for null.
	 */
	private static void send(Handler handler, int what, String key, Serializable value) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(key, value);
		send(handler, what, bundle);
	}

	/**
	 * Reads the reply as UTF-8 text; onFailure (HTTP error or timeout) goes to onError.
	 */
	private static abstract class Response extends AsyncHttpResponseHandler {

		/**
		 * Runs for any 2xx reply. Parsing happens in the subclass, and a refusal in the body still
		 * arrives here.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// If decoding throws, including for a null body, result stays empty and onResult still
			// runs with "".
			String result = "";
			try {
				result = new String(responseBody, "UTF-8");
			} catch (Exception e) {
			}
			L.i("接口返回===>" + getRequestURI() + "===>" + result);
			// The status code matters only to loginResponse, the one onResult here that passes it
			// on.
			onResult(statusCode, result);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			L.i("接口失败===>" + getRequestURI() + "===>" + statusCode);
			// Every failure reaches onError whatever the status. Some subclasses send nothing
			// there, leaving the caller without any message.
			onError();
		}

		abstract void onResult(int statusCode, String result);

		abstract void onError();
	}

	/**
	 * Command reply (analyticalCMD): ok, refused and HTTP-failure codes.
	 */
	private static Response cmdResponse(final Handler handler, final int ok, final int refused, final int error) {
		// A null from analyticalCMD means no error and gives ok; any returned text gives refused.
		// So cmdResponse(h, 1, 2, 2) sends 1 on success and 2 both for a refusal and for no
		// answer.
		return new Response() {
			void onResult(int statusCode, String result) {
				send(handler, AnalyticalTooles.analyticalCMD(result) == null ? ok : refused);
			}

			void onError() {
				send(handler, error);
			}
		};
	}

	/**
	 * value1 holds the single argument a command takes, for example "1,2,10" for OPEN or "true"
	 * for AUTO_ADDRESS.
	 */
	private static RequestParams cmdParams(String cmd, String value1) {
		RequestParams params = new RequestParams();
		params.put("cmd", cmd);
		params.put("value1", value1);
		return params;
	}

	/**
	 * StaticDatas.userId must be set before the account calls; it is read here without a check.
	 */
	private static RequestParams userParams() {
		RequestParams params = new RequestParams();
		params.put("userId", StaticDatas.userId);
		return params;
	}

	/**
	 * The login id is sent as mac and the stored password as password, together with the name and
	 * city.
	 */
	private static RequestParams deviceParams(DeviceData data) {
		RequestParams params = userParams();
		params.put("mac", data.getLoginId());
		params.put("password", data.getPasswork());
		params.put("name", data.getName());
		params.put("city", data.getCity());
		return params;
	}

	/**
	 * Joins with commas and no trailing comma, so ["1","2","3"] gives "1,2,3" and an empty list
	 * gives "".
	 */
	private static String join(List<String> list) {
		String s = "";
		for (String id : list) {
			s = s.length() == 0 ? id : s + "," + id;
		}
		return s;
	}

	//**************************  电箱登录  **********************************//

	/**
	 * 登录当前电箱：局域网或外网由StaticDatas.WanORLan决定
	 */
	public static void sendLogin(String mac, String pwd, Handler handler, boolean isSave) {
		// Any value other than "LAN" is treated as WAN, and GetURL builds the address for either.
		boolean isLAN = StaticDatas.WanORLan.equals("LAN");
		// The current box is logged in with isView false.
		getClient().post(GetURL.getLoginURL(mac, pwd), loginResponse(handler, isSave, isLAN, false));
	}

	/**
	 * 局域网登录指定的电箱（还不是当前电箱）
	 */
	public static void sendLogin(DeviceData data, Handler handler, boolean isSave, boolean isView) {
		// Spaces are removed from the login id and the password is encoded, so ip, port, login id
		// and password must all be set on data. For example, login id "AB CD" is sent as "ABCD".
		String url = "http://" + data.getIp() + ":" + data.getPort() + "/login.htm?nam=" + data.getLoginId().replace(" ", "") + "&pwd=" + encode(data.getPasswork());
		getClient().post(url, loginResponse(handler, isSave, true, isView));
	}

	/**
	 * 通过服务器登录电箱，与当前的WanORLan无关
	 */
	public static void sendServiceLogin(String mac, String pwd, Handler handler, boolean isSave, boolean isView) {
		String userId = StaticDatas.userId != null ? StaticDatas.userId : "";
		// Sends an empty userId when nobody is logged in; the mac loses its spaces as above.
		String url = StaticDatas.ServerIP + "/app/ebxlogin.as?mac=" + mac.replace(" ", "") + "&password=" + encode(pwd) + "&userId=" + userId;
		getClient().post(url, loginResponse(handler, isSave, false, isView));
	}

	/**
	 * Same encoding as GetURL.getLoginURL.
	 */
	private static String encode(String pwd) {
		try {
			// URLEncoder turns spaces into "+", which are then replaced with "%20". For example,
			// "a b&c" becomes "a+b%26c" and then "a%20b%26c". UTF-8 is a required charset, so the
			// catch does not run in practice.
			pwd = URLEncoder.encode(pwd, "UTF-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
		}
		return pwd;
	}

	/**
	 * 3 logged in, 2 refused (the message is left on StaticDatas.deviceData), 4 no answer.
	 */
	private static Response loginResponse(final Handler handler, final boolean isSave, final boolean isLAN, final boolean isView) {
		return new Response() {
			void onResult(int statusCode, String result) {
				// The flags only steer how analyticalLoginData stores the result; this code just
				// maps the boolean it returns.
				boolean ret = AnalyticalTooles.analyticalLoginData(result, isSave, isLAN, isView, statusCode);
				send(handler, ret ? 3 : 2);
			}

			void onError() {
				send(handler, 4);
			}
		};
	}

	//**************************  个人账户  **********************************//

	/**
	 * 发送短信验证码
	 */
	public static void sendIdentify(String data, Handler handler, Context context) {
		RequestParams params = new RequestParams();
		params.put("data", data);
		// Success sends 2. A refusal and a failed request both send 3, so the caller cannot tell
		// them apart.
		getCodeClient().post(GetURL.getIdentifyURL(), params, cmdResponse(handler, 2, 3, 3));
	}

	/**
	 * 注册新用户
	 */
	public static void sendRegUser(String[] datas, Handler handler, Context context) {
		RequestParams params = new RequestParams();
		// datas must hold phone, password and code at indexes 0 to 2.
		params.put("phone", datas[0]);
		params.put("password", datas[1]);
		params.put("code", datas[2]);
		// Posted on the same client object as sendIdentify.
		getCodeClient().post(GetURL.getRegUserURL(), params, regResponse(handler, context));
	}

	/**
	 * 注销中的号码注册新账号
	 */
	public static void sendRegAfterUser(String phone, String password, Handler handler, Context context) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", password);
		getCodeClient().post(GetURL.getRegAfterUserURL(), params, regResponse(handler, context));
	}

	/**
	 * 22 registered (user id stored), 6 the phone belongs to an account being cancelled, 2
	 * refused, 3 no answer.
	 */
	private static Response regResponse(final Handler handler, final Context context) {
		return new Response() {
			void onResult(int statusCode, String result) {
				UserPersonal data = AnalyticalTooles.analyticalUserPersonal(result);
				// Only code "0" counts as accepted. A null parse result or any other code gives 2.
				if (data != null && "0".equals(data.getCode())) {
					if (data.isCanceling()) {
						// A cancelling account is passed back under "Data" with code 6, and no
						// user id is stored.
						send(handler, 6, "Data", data);
					} else {
						// The user id is kept in memory and saved through Tooles before 22 is
						// sent.
						StaticDatas.userId = data.getUserId();
						Tooles.saveLoginData(data.getUserId(), context);
						send(handler, 22);
					}
				} else {
					send(handler, 2);
				}
			}

			void onError() {
				send(handler, 3);
			}
		};
	}

	/**
	 * 重置密码；成功后保存用户id
	 */
	public static void sendPwdChg(String[] datas, Handler handler, final Context context) {
		RequestParams params = new RequestParams();
		params.put("phone", datas[0]);
		params.put("password", datas[1]);
		params.put("code", datas[2]);
		// Copied to a final local so the anonymous Response can read it.
		final Handler h = handler;
		getCodeClient().post(GetURL.getPwdChgURL(), params, new Response() {
			void onResult(int statusCode, String result) {
				// A null result from analyticalUserLogin gives 4 and any other result gives 2; a
				// failed request gives 3.
				send(h, AnalyticalTooles.analyticalUserLogin(result, context) == null ? 4 : 2);
			}

			void onError() {
				send(h, 3);
			}
		});
	}

	/**
	 * 个人账户登录
	 */
	public static void sendUserLogin(String[] datas, Handler handler, Context context) {
		RequestParams params = new RequestParams();
		// datas holds phone and password at indexes 0 and 1.
		params.put("phone", datas[0]);
		params.put("password", datas[1]);
		getClient().post(GetURL.getUserLoginURL(), params, personalResponse(handler));
	}

	/**
	 * 第三方登录：类型(2微信,3QQ)、openid、昵称、头像
	 */
	public static void sendThirdPartyLogin(String[] datas, Handler handler, Context context) {
		RequestParams params = new RequestParams();
		// datas must hold type, openid, name and icon URL at indexes 0 to 3.
		params.put("type", datas[0]);
		params.put("openid", datas[1]);
		params.put("name", datas[2]);
		params.put("iconUrl", datas[3]);
		getClient().post(GetURL.getThirdPartyLoginURL(), params, personalResponse(handler));
	}

	/**
	 * 3 with "Data" UserPersonal; null when nothing came back.
	 */
	private static Response personalResponse(final Handler handler) {
		return new Response() {
			void onResult(int statusCode, String result) {
				// Both outcomes send 3, so the caller tells them apart by the "Data" entry, which
				// is null after a failed request.
				send(handler, 3, "Data", AnalyticalTooles.analyticalUserPersonal(result));
			}

			void onError() {
				send(handler, 3, "Data", null);
			}
		};
	}

	/**
	 * 撤销注销；成功后保存用户id
	 */
	public static void sendUserRecallCancel(final String userId, final Handler handler, final Context context) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		// RegisterActivity loads the devices on 22 and only closes its dialog on 5.
		final boolean isReg = context instanceof RegisterActivity;
		getClient().post(GetURL.getUserRecallCancelURL(), params, new Response() {
			void onResult(int statusCode, String result) {
				// Success saves the user id and sends 22 to RegisterActivity or 2 to any other
				// caller. A refusal reuses onError, giving 5 or 4.
				if (AnalyticalTooles.analyticalCMD(result) == null) {
					StaticDatas.userId = userId;
					Tooles.saveLoginData(userId, context);
					send(handler, isReg ? 22 : 2);
				} else {
					onError();
				}
			}

			void onError() {
				send(handler, isReg ? 5 : 4);
			}
		});
	}

	/**
	 * 获取用户绑定的设备列表；回复存入Cache/userdevices_<userId>，由调用者解析
	 */
	public static void sendUserDevices(final Handler handler, Context context) {
		// Read once at call time, so the cache file is named after the user who made the request
		// even if the id changes before the reply.
		final String userId = StaticDatas.userId;
		// RegisterActivity opens the home screen on 4; the others on 1.
		final int what = context instanceof RegisterActivity ? 4 : 1;
		getClient().post(GetURL.getUserDevicesURL(), userParams(), new Response() {
			void onResult(int statusCode, String result) {
				// Only a reply without an error is cached. The same code is sent in every case and
				// carries no data, so the caller reads the cache file.
				if (AnalyticalTooles.analyticalCMD(result) == null) {
					Tooles.saveCacheFile(StaticDatas.baseSaveUrl + "/Cache/userdevices_" + userId, result);
				}
				send(handler, what);
			}

			void onError() {
				send(handler, what);
			}
		});
	}

	/**
	 * 获取用户信息；回复存入Cache/userinfo_<userId>
	 */
	public static void sendUserInfo(final Handler handler) {
		final String userId = StaticDatas.userId;
		getClient().post(GetURL.getUserInfoURL(), userParams(), new Response() {
			void onResult(int statusCode, String result) {
				// The cache is written only when parsing succeeds, but 8 is sent even with a null
				// result. A failed request sends nothing.
				UserData data = AnalyticalTooles.analyticalUserInfo(result);
				if (data != null) {
					Tooles.saveCacheFile(StaticDatas.baseSaveUrl + "/Cache/userinfo_" + userId, result);
				}
				send(handler, 8, "Data", data);
			}

			void onError() {
			}
		});
	}

	/**
	 * 修改用户信息 type：1昵称 2姓名 3地址 4电话
	 */
	public static void sendModifyUserInfo(int type, String value, Handler handler, Context context) {
		RequestParams params = userParams();
		// The type is sent as text, so 3 becomes "3".
		params.put("type", "" + type);
		params.put("value", value);
		getClient().post(GetURL.getModifyUserInfoURL(), params, cmdResponse(handler, 1, 2, 2));
	}

	/**
	 * 上传头像
	 */
	public static void sendUploadIcon(String path, Handler handler, Context context) {
		RequestParams params = userParams();
		// If the file cannot be attached, 2 is sent at once and no request is made.
		try {
			params.put("file", new File(path));
		} catch (Exception e) {
			send(handler, 2);
			return;
		}
		getClient().post(GetURL.getUploadIconURL(), params, cmdResponse(handler, 1, 2, 2));
	}

	/**
	 * 注销账号
	 */
	public static void sendUserCancel(Handler handler) {
		// Sends 66 on success and 77 for both a refusal and a failed request.
		getClient().post(GetURL.getUserCancelURL(), userParams(), cmdResponse(handler, 66, 77, 77));
	}

	/**
	 * 退出登录
	 */
	public static void sendLogout() {
		// With a null handler, the logout result is ignored.
		getClient().post(GetURL.getLogoutURL(), userParams(), cmdResponse(null, 0, 0, 0));
	}

	//**************************  账户下的电箱  **********************************//

	/**
	 * 添加电箱：9 成功（Bundle mac），10 只存本地
	 */
	public static void sendAddDevice(final DeviceData data, final Handler handler) {
		getClient().post(GetURL.getAddDeviceURL(), deviceParams(data), new Response() {
			void onResult(int statusCode, String result) {
				// Success puts the login id under "mac" and sends 9. A refusal falls into onError,
				// so it gives 10 just like a failed request.
				if (AnalyticalTooles.analyticalCMD(result) == null) {
					Bundle bundle = new Bundle();
					bundle.putString("mac", data.getLoginId());
					send(handler, 9, bundle);
				} else {
					onError();
				}
			}

			void onError() {
				send(handler, 10);
			}
		});
	}

	/**
	 * 修改电箱
	 */
	public static void sendModDevice(DeviceData data, Handler handler) {
		// Sends 5 on success, 6 for a refusal and 10 when there is no answer; the whole device
		// record is sent again.
		getClient().post(GetURL.getModDeviceURL(), deviceParams(data), cmdResponse(handler, 5, 6, 10));
	}

	/**
	 * 删除电箱
	 */
	public static void sendDelDevice(DeviceData data, Handler handler, Context context) {
		// Only userId and mac are sent. The codes are 7 for success, 9 for a refusal and 8 for no
		// answer.
		RequestParams params = userParams();
		params.put("mac", data.getLoginId());
		getClient().post(GetURL.getDeleteDeviceURL(), params, cmdResponse(handler, 7, 9, 8));
	}

	/**
	 * 分享者的电箱列表，填入调用者的列表
	 */
	public static void sendQrCodeUserDevices(String fromUid, final List<DeviceData> datas, final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", fromUid);
		// Uses the same address as sendUserDevices, but with the sharer's id in place of the
		// current user.
		getClient().post(GetURL.getUserDevicesURL(), params, new Response() {
			void onResult(int statusCode, String result) {
				// The parser adds into the caller's list. 1 is sent even when nothing was added,
				// so the caller checks the list.
				AnalyticalTooles.analyticalQrCodeUserDevices(result, datas);
				send(handler, 1);
			}

			void onError() {
				send(handler, 2);
			}
		});
	}

	/**
	 * 保存分享的电箱 macs："MAC1,MAC2,"
	 */
	public static void sendSaveDeviceShare(String fromUid, String macs, Handler handler, Context context) {
		RequestParams params = userParams();
		params.put("fromUid", fromUid);
		params.put("macs", macs);
		// Sends 3 on success and 4 for both a refusal and a failed request.
		getClient().post(GetURL.getSaveDeviceShare(), params, cmdResponse(handler, 3, 4, 4));
	}

	//**************************  电箱命令  **********************************//

	/**
	 * 开关合闸/分闸，ids："1,2,10"
	 */
	public static void sendOpenClose(String ids, boolean isOpen, Handler handler) {
		// Sends OPEN or CLOSE with the ids as value1. Success gives 3; a refusal or a failed
		// request gives 2.
		getClient().post(GetURL.getPostCMDURL(), cmdParams(isOpen ? "OPEN" : "CLOSE", ids), cmdResponse(handler, 3, 2, 2));
	}

	/**
	 * 消音(REMOTE_MUTE)或复位(CLEAR_ALARM)
	 */
	public static void sendSilencingReset(String cmd, String channelId, Handler handler) {
		// cmd is passed through unchanged, so the caller must give one of the two command names.
		getClient().post(GetURL.getPostCMDURL(), cmdParams(cmd, channelId), cmdResponse(handler, 3, 2, 2));
	}

	/**
	 * 异常解锁：5 成功（Bundle Message），6 失败
	 */
	public static void sendSwitchUnlock(String mac, String channelId, final Handler handler) {
		// Reuses the cmd and value1 form and adds the box mac.
		RequestParams params = cmdParams("SWITCH_UNLOCK", channelId);
		params.put("mac", mac);
		getClient().post(GetURL.getSwitchUnlockURL(), params, new Response() {
			void onResult(int statusCode, String result) {
				if (AnalyticalTooles.analyticalCMD(result) == null) {
					Bundle bundle = new Bundle();
					try {
						// Passes on the reply's "message" text, or "" if absent. If the reply is
						// not JSON, the Bundle has no "Message".
						bundle.putString("Message", new JSONObject(result).optString("message"));
					} catch (Exception e) {
					}
					send(handler, 5, bundle);
				} else {
					onError();
				}
			}

			void onError() {
				send(handler, 6);
			}
		});
	}

	/**
	 * 分闸锁定 item：0 是，1 否
	 */
	public static void sendRemoteSwitchLock(int item, String mac, ChannelData data, final Handler handler) {
		RequestParams params = cmdParams("REMOTE_LOCK", data.getInfoId());
		params.put("mac", mac);
		// Item 0 sends value2 "1"; any other item sends "0".
		params.put("value2", item == 0 ? "1" : "0");
		getClient().post(GetURL.getRemoteSwitchLockURL(), params, new Response() {
			void onResult(int statusCode, String result) {
				String ret = AnalyticalTooles.analyticalCMD(result);
				// Unlike cmdResponse, the refusal text from analyticalCMD is passed on under
				// "Message" with code 11. A failed request gives 2.
				if (ret == null) {
					send(handler, 1);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("Message", ret);
					send(handler, 11, bundle);
				}
			}

			void onError() {
				send(handler, 2);
			}
		});
	}

	/**
	 * 接入线路：4 成功，5 失败
	 */
	public static void sendWiring(String channelId, String totalId, Handler handler) {
		RequestParams params = cmdParams("SET_WIRING", channelId);
		// Sends the channel as value1 and totalId as value2.
		params.put("value2", totalId);
		getClient().post(GetURL.getPostCMDURL(), params, cmdResponse(handler, 4, 5, 5));
	}

	/**
	 * 是否可遥控
	 */
	public static void sendControl(ChannelData data, Handler handler) {
		// The three flag setters differ only in the command name and in which int of data is sent.
		sendChannelFlag("SET_CONTROL", data.getControl(), data, handler);
	}

	/**
	 * 是否显示
	 */
	public static void sendVisibility(ChannelData data, Handler handler) {
		sendChannelFlag("SET_VISIBILITY", data.getVisibility(), data, handler);
	}

	/**
	 * 断电恢复自动分闸
	 */
	public static void sendAutoClose(ChannelData data, Handler handler) {
		sendChannelFlag("SET_AUTO_CLOSE", data.getAutoClose(), data, handler);
	}

	/**
	 * 1 with the sent ChannelData under "Data", 2 failed.
	 */
	private static void sendChannelFlag(String cmd, int value, final ChannelData data, final Handler handler) {
		RequestParams params = cmdParams(cmd, data.getInfoId());
		// The int goes as text, so 1 becomes "1". On success the same ChannelData object comes
		// back under "Data"; a refusal and a failed request both give 2.
		params.put("value2", "" + value);
		getClient().post(GetURL.getPostCMDURL(), params, new Response() {
			void onResult(int statusCode, String result) {
				if (AnalyticalTooles.analyticalCMD(result) == null) {
					send(handler, 1, "Data", data);
				} else {
					onError();
				}
			}

			void onError() {
				send(handler, 2);
			}
		});
	}

	/**
	 * 线路名称、功率限额、电流限额一起发送
	 */
	public static void sendLimit(ChannelData data, Handler handler) {
		// The name, mxgg and mxgl always travel together in one request, whichever of them
		// changed.
		RequestParams params = cmdParams("SET_LIMIT", data.getInfoId());
		params.put("title", data.getName());
		params.put("mxgg", data.getMxgg());
		params.put("mxgl", data.getMxgl());
		getClient().post(GetURL.getPostCMDURL(), params, cmdResponse(handler, 1, 2, 2));
	}

	/**
	 * 调用者组好的命令参数
	 */
	public static void sendRemotectrl(Context context, RequestParams params, Handler handler) {
		// The caller supplies cmd and every value. The codes are 1 for success and 2 for a refusal
		// or a failed request.
		getClient().post(GetURL.getPostCMDURL(), params, cmdResponse(handler, 1, 2, 2));
	}

	/**
	 * 添加或修改定时（autoid为空是添加）
	 */
	public static void sendUpdateTimer(Context context, TimerRecData data, Handler handler) {
		// All five timer fields come straight from data.
		RequestParams params = new RequestParams();
		params.put("cmd", "SET_TIMER");
		params.put("autoid", data.getAutoid());
		params.put("channel", data.getChannel());
		params.put("weekday", data.getWeekday());
		params.put("time", data.getTime());
		params.put("status", data.getStatus());
		getClient().post(GetURL.getPostCMDURL(), params, cmdResponse(handler, 1, 2, 2));
	}

	/**
	 * 删除一个定时
	 */
	public static void sendDeleteTimer(Context context, String autoid, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("cmd", "DELETE_TIMER");
		params.put("autoid", autoid);
		// Sends a single id as autoid, with 1 for success.
		getClient().post(GetURL.getPostCMDURL(), params, cmdResponse(handler, 1, 2, 2));
	}

	/**
	 * 删除多个定时
	 */
	public static void sendDeleteTimers(List<String> ids, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("cmd", "DELETE_TIMER");
		// Uses the same command as sendDeleteTimer, but with a comma-joined id list and 3 instead
		// of 1 on success.
		params.put("autoid", join(ids));
		getClient().post(GetURL.getPostCMDURL(), params, cmdResponse(handler, 3, 2, 2));
	}

	/**
	 * 删除告警/电器状态信息
	 */
	public static void sendDeleteAlarms(List<String> ids, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("cmd", "DELETE_ALARM");
		// Ids 4 and 9 give "4,9"; an empty list sends an empty autoid.
		params.put("autoid", join(ids));
		getClient().post(GetURL.getPostCMDURL(), params, cmdResponse(handler, 1, 2, 2));
	}

	/**
	 * 添加或修改电器（autoid为空是添加）
	 */
	public static void sendUpdateDevice(Context context, EleApplRecData data, Handler handler) {
		// Sends five fields from data. The codes are 1 for success and 2 for a refusal or a failed
		// request.
		RequestParams params = new RequestParams();
		params.put("cmd", "SET_DEVICE");
		params.put("autoid", data.getAutoid());
		params.put("channel", data.getChannel());
		params.put("name", data.getName());
		params.put("power", data.getPower());
		params.put("sleeppower", data.getSleeppower());
		getClient().post(GetURL.getPostCMDURL(), params, cmdResponse(handler, 1, 2, 2));
	}

	/**
	 * 删除电器
	 */
	public static void sendDeleteDevice(Context context, String autoid, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("cmd", "DELETE_DEVICE");
		params.put("autoid", autoid);
		getClient().post(GetURL.getPostCMDURL(), params, cmdResponse(handler, 1, 2, 2));
	}

	/**
	 * 自动漏电检测设置 datas：日、时、分；type 原样在 Bundle "Type" 返回
	 */
	public static void sendAuToLeak(boolean state, List<String> datas, final int type, Context context, final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("cmd", "SET_LEAKCHECK");
		// state is sent as "true" or "false", and datas is joined with commas, so "1", "8", "30"
		// give "1,8,30".
		params.put("LEAKCHECK", "" + state);
		params.put("LEAKCHECKDATE", join(datas));
		getClient().post(GetURL.getPostCMDURL(), params, new Response() {
			void onResult(int statusCode, String result) {
				// There are three outcomes: 5 with type echoed under "Type", 6 for a refusal and 7
				// for a failed request.
				if (AnalyticalTooles.analyticalCMD(result) == null) {
					Bundle bundle = new Bundle();
					bundle.putInt("Type", type);
					send(handler, 5, bundle);
				} else {
					send(handler, 6);
				}
			}

			void onError() {
				send(handler, 7);
			}
		});
	}

	/**
	 * 电箱时区与时间
	 */
	public static void sendTimezone(TimezoneData data, Handler handler) {
		// Sends the timezone id as value1 and the date-time text as value2.
		RequestParams params = cmdParams("SET_TIME", data.getTimezone_Id());
		params.put("value2", data.getDateTime());
		getClient().post(GetURL.getPostCMDURL(), params, cmdResponse(handler, 1, 2, 2));
	}

	//**************************  局域网命令 postctrl.htm  **********************************//

	/**
	 * 手动漏电检测：2 成功，3 失败
	 */
	public static void sendLeak(Context context, Handler handler, String channelId) {
		// Posts to the local control address, not to the remote command one.
		getClient().post(GetURL.getPostctrlURL(), cmdParams("LEAK_CHECK", channelId), cmdResponse(handler, 2, 3, 3));
	}

	/**
	 * 自动编址开始("true")/结束("false")
	 */
	public static void sendAutoAddress(String state, Handler handler) {
		// state is sent as the text "true" or "false".
		getClient().post(GetURL.getPostctrlURL(), cmdParams("AUTO_ADDRESS", state), cmdResponse(handler, 1, 2, 2));
	}

	/**
	 * 刷新扫描开关：5 成功，6 失败
	 */
	public static void sendSWITCH_SCAN(Handler handler) {
		// Only cmd is sent, to its own address.
		RequestParams params = new RequestParams();
		params.put("cmd", "SWITCH_SCAN");
		getClient().post(GetURL.getSWITCH_SCANURL(), params, cmdResponse(handler, 5, 6, 6));
	}

	/**
	 * 电箱面板 ON/OFF
	 */
	public static void sendPanelControl(String panel, Handler handler) {
		getClient().post(GetURL.getPostctrlURL(), cmdParams("PANEL_CONTROL", panel), cmdResponse(handler, 1, 2, 2));
	}

	/**
	 * 网络协议选择：9 成功，10 失败
	 */
	public static void sendpostctrl(String type, Handler handler) {
		getClient().post(GetURL.getPostctrlURL(), cmdParams("SET_PROTOCOL", type), cmdResponse(handler, 9, 10, 10));
	}

	/**
	 * 电箱WiFi：ssid、pwd（oldssid、oldpwd）
	 */
	public static void sendNetWork(HashMap<String, String> datas, Handler handler, Context context) {
		RequestParams params = new RequestParams();
		params.put("cmd", "SET_WIFI");
		// Each map entry becomes a parameter with the same key, so the caller decides which of
		// ssid, pwd, oldssid and oldpwd are sent.
		for (Map.Entry<String, String> entry : datas.entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		}
		getClient().post(GetURL.getPostctrlURL(), params, cmdResponse(handler, 1, 2, 2));
	}

	//**************************  电箱数据  **********************************//

	/**
	 * 电量：5 Bundle ElectricityData；在线时缓存到Cache/electricity_<id>
	 */
	public static void sendElectricity(final Handler handler) {
		getClient().post(GetURL.getPowerURL(), new RequestParams(), new Response() {
			void onResult(int statusCode, String result) {
				ElectricityData data = AnalyticalTooles.analyticalElectricityData(result);
				// The reply is cached only for an online box with a login id and a parsed verId,
				// in a file named after the login id. 5 is sent whether or not it was cached. A
				// failed request sends nothing.
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && data.getVerId() != null && StaticDatas.deviceData.isOnline()) {
					Tooles.saveCacheFile(StaticDatas.baseSaveUrl + "/Cache/electricity_" + StaticDatas.deviceData.getLoginId(), result);
				}
				send(handler, 5, "ElectricityData", data);
			}

			void onError() {
			}
		});
	}

	/**
	 * 电箱的SSID存入StaticDatas.deviceData
	 */
	public static void sendGetSSID() {
		// Uses the leak-data address and keeps only the SSID, which the parser writes into
		// StaticDatas.deviceData; no handler is told.
		getClient().post(GetURL.getLeakDataURL(), new RequestParams(), new Response() {
			void onResult(int statusCode, String result) {
				AnalyticalTooles.analyticalSSID(result);
			}

			void onError() {
			}
		});
	}

	/**
	 * 漏电检测设置：1 Bundle LeakData
	 */
	public static void sendGetLeakDatas(final Handler handler) {
		getClient().post(GetURL.getLeakDataURL(), new RequestParams(), new Response() {
			void onResult(int statusCode, String result) {
				// Sends 1 in both cases; "LeakData" is null after a failed request.
				send(handler, 1, "LeakData", AnalyticalTooles.analyticalLeak(result));
			}

			void onError() {
				send(handler, 1, "LeakData", null);
			}
		});
	}

	/**
	 * 小时用电 datas：线路、年、月、日
	 */
	public static void sendPowerHour(String[] datas, final Handler handler) {
		RequestParams params = new RequestParams();
		// datas must hold channel, year, month and day at indexes 0 to 3.
		params.put("channel", datas[0]);
		params.put("year", datas[1]);
		params.put("month", datas[2]);
		params.put("day", datas[3]);
		getClient().post(GetURL.getPowerHourURL(), params, new Response() {
			void onResult(int statusCode, String result) {
				// Success and failure both send 1; only the "Data" entry differs.
				send(handler, 1, "Data", AnalyticalTooles.analyticalPowerHour(result));
			}

			void onError() {
				send(handler, 1, "Data", null);
			}
		});
	}

	/**
	 * 每日用电 datas：线路、年、月
	 */
	public static void sendPowerDay(String[] datas, final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("channel", datas[0]);
		params.put("year", datas[1]);
		params.put("month", datas[2]);
		getClient().post(GetURL.getPowerDayURL(), params, new Response() {
			void onResult(int statusCode, String result) {
				// Uses code 2 where sendPowerHour uses 1, so a handler that issues both can tell
				// the replies apart.
				send(handler, 2, "Data", AnalyticalTooles.analyticalPowerDay(result));
			}

			void onError() {
				send(handler, 2, "Data", null);
			}
		});
	}

	//**************************  智能编排  **********************************//

	/**
	 * 联动列表，填入调用者的列表
	 */
	public static void sendCombineScene(final List<CombineScenData> datas, final Handler handler) {
		RequestParams params = new RequestParams();
		// The user id is sent as staffId, and mac is added only when a box is connected.
		params.put("staffId", StaticDatas.userId);
		if (StaticDatas.deviceData != null) {
			params.put("mac", StaticDatas.deviceData.getLoginId());
		}
		getClient().post(GetURL.getCombineScene(), params, new Response() {
			void onResult(int statusCode, String result) {
				// The parser fills the caller's list before 1 is sent, so the list is ready when
				// the message is handled.
				AnalyticalTooles.analyticalCombineScene(datas, result);
				send(handler, 1);
			}

			void onError() {
				send(handler, 2);
			}
		});
	}

	/**
	 * 联动详情：1 Bundle Data
	 */
	public static void sendCombineSceneDetail(String mac, String id, final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("mac", mac);
		params.put("id", id);
		getClient().post(GetURL.getCombineSceneDetail(), params, new Response() {
			void onResult(int statusCode, String result) {
				// A failed request sends 2 with no Bundle.
				send(handler, 1, "Data", AnalyticalTooles.analyticalCombineSceneDetail(result));
			}

			void onError() {
				send(handler, 2);
			}
		});
	}

	/**
	 * 保存联动
	 */
	public static void sendCombineSave(Context context, RequestParams params, Handler handler) {
		// Here a refusal (2) and a failed request (3) get different codes.
		getClient().post(GetURL.getCombineSave(), params, cmdResponse(handler, 1, 2, 3));
	}

	/**
	 * 删除联动：3 成功，4 失败
	 */
	public static void sendCombineDelete(String mac, String id, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("mac", mac);
		params.put("id", id);
		getClient().post(GetURL.getCombineDelete(), params, cmdResponse(handler, 3, 4, 4));
	}

	//**************************  其它  **********************************//

	/**
	 * 天气：1 Bundle WeatherData（解析成功才发送）
	 */
	public static void sendWeather(String city, final Handler handler) {
		// This is the only GET here, and it has no parameters. A failed request or an unparsed
		// reply sends no message.
		getClient().get(GetURL.getWeatherURL(city), new Response() {
			void onResult(int statusCode, String result) {
				WeatherData data = AnalyticalTooles.analyticalWeatherData1(result);
				if (data != null) {
					Bundle bundle = new Bundle();
					// Stored as a Parcelable, so the caller must read it with getParcelable.
					bundle.putParcelable("WeatherData", data);
					send(handler, 1, bundle);
				}
			}

			void onError() {
			}
		});
	}

	/**
	 * app版本：20 msg.obj AppVersionData，21 没有新版本
	 */
	public static void sendAppVersion(int versionCode, final Handler handler) {
		RequestParams params = new RequestParams();
		// The installed version code is sent as text.
		params.put("versionCode", "" + versionCode);
		getClient().post(GetURL.getAppVersion(), params, new Response() {
			void onResult(int statusCode, String result) {
				AppVersionData data = AnalyticalTooles.analyticalAppVersion(result);
				// The data travels in msg.obj, not in a Bundle. A null parse result reuses onError
				// and gives 21, and with a null handler nothing is sent.
				if (data != null && handler != null) {
					handler.sendMessage(handler.obtainMessage(20, data));
				} else {
					onError();
				}
			}

			void onError() {
				send(handler, 21);
			}
		});
	}

	//**************************  小区账号  **********************************//

	/**
	 * 小区账号登录，新的会话
	 */
	public static void sendAccountLogin(String user, String password, final Handler handler, Context context) {
		// Clearing the client first makes getAccountClient build a new one, so a new login never
		// reuses the previous login's client.
		StaticDatas.accountClient = null;
		RequestParams params = new RequestParams();
		params.put("user", user);
		params.put("password", password);
		getAccountClient().post(GetURL.getAccountLoginURL(), params, new Response() {
			void onResult(int statusCode, String result) {
				// A null from analyticalAccountLogin gives 1. Any other result gives 2, the same
				// code as a failed request.
				send(handler, AnalyticalTooles.analyticalAccountLogin(result) == null ? 1 : 2);
			}

			void onError() {
				send(handler, 2);
			}
		});
	}

	/**
	 * 小区告警：1 Bundle Data，2 失败
	 */
	public static void sendUptownAlarms(int page, final Handler handler) {
		RequestParams params = new RequestParams();
		// The page is sent as text, on the client created by the last sendAccountLogin.
		params.put("page", "" + page);
		getAccountClient().post(GetURL.getUptownAlarmsURL(), params, new Response() {
			void onResult(int statusCode, String result) {
				send(handler, 1, "Data", AnalyticalTooles.analyticalUptownAlarms(result));
			}

			void onError() {
				send(handler, 2);
			}
		});
	}

	/**
	 * 小区月告警 datas：楼栋、年、月；3 Bundle Data，4 失败
	 */
	public static void sendUptownMonthAlarms(int page, String[] datas, final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("page", "" + page);
		// datas must hold building, year and month at indexes 0 to 2.
		params.put("build", datas[0]);
		params.put("year", datas[1]);
		params.put("month", datas[2]);
		getAccountClient().post(GetURL.getUptownMonthAlarmsURL(), params, new Response() {
			void onResult(int statusCode, String result) {
				// Uses 3 and 4 so these replies stay apart from the 1 and 2 of sendUptownAlarms.
				send(handler, 3, "Data", AnalyticalTooles.analyticalUptownMonthAlarms(result));
			}

			void onError() {
				send(handler, 4);
			}
		});
	}

	/**
	 * 小区当天电压：1 Bundle Data
	 */
	public static void sendUptownHoursOfDayVoltage(final Handler handler) {
		// Sends no parameters. 1 is sent in both cases, with "Data" null after a failed request.
		getAccountClient().post(GetURL.getUptownHoursOfDayVoltageURL(), new RequestParams(), new Response() {
			void onResult(int statusCode, String result) {
				send(handler, 1, "Data", AnalyticalTooles.analyticalVoltageHour(result));
			}

			void onError() {
				send(handler, 1, "Data", null);
			}
		});
	}

	/**
	 * 小区每日电压 datas：楼栋、年、月；2 Bundle Data
	 */
	public static void sendUptownDaysOfMonthVoltage(String[] datas, final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("build", datas[0]);
		params.put("year", datas[1]);
		params.put("month", datas[2]);
		getAccountClient().post(GetURL.getUptownDaysOfMonthVoltageURL(), params, new Response() {
			void onResult(int statusCode, String result) {
				// Sends 2 in both cases, where the hourly voltage call uses 1.
				send(handler, 2, "Data", AnalyticalTooles.analyticalVoltageDay(result));
			}

			void onError() {
				send(handler, 2, "Data", null);
			}
		});
	}

	/**
	 * 小区小时用电 datas：楼栋、年、月、日；1 Bundle Data
	 */
	public static void sendUptownHoursOfDayPower(String[] datas, final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("build", datas[0]);
		params.put("year", datas[1]);
		params.put("month", datas[2]);
		params.put("day", datas[3]);
		getAccountClient().post(GetURL.getUptownHoursOfDayPowerURL(), params, new Response() {
			void onResult(int statusCode, String result) {
				// Reuses the box's hourly power parser for community data, with the building in
				// place of the channel.
				send(handler, 1, "Data", AnalyticalTooles.analyticalPowerHour(result));
			}

			void onError() {
				send(handler, 1, "Data", null);
			}
		});
	}
}
