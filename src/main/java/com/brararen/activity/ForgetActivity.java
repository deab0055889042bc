/*
 * Resets the login password for the phone number passed in the intent, reusing the register layout
 * with the agreement row hidden and the labels changed. codeAction requests a verification code by
 * sending an RSA-encrypted JSON request, and sureAction validates the form before sending phone,
 * new password and code through IntefaceManager.sendPwdChg. Replies arrive in handlerMessage on
 * the shared handler. Message 1 leads to goHomeView, which rebuilds the user's device list in
 * StaticDatas, picks the active device and opens MainActivity, while message 4 requests the user's
 * bound devices.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.db.AutoDeviceDB;
import com.brararen.db.DevicesDB;
import com.brararen.model.DeviceData;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.L;
import com.brararen.toole.RSAUtils;
import com.brararen.toole.Tooles;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	private TextView titleView, tigView, butTigView;

	private EditText codeInputBoxView, password1InputBoxView,
			password2InputBoxView;

	private String phone;

	private Dialog dialog;
	private HandlerUtil.HandlerMessage handler;
	@Override
	public void handlerMessage(Message msg) {

		// Messages 2, 3 and 5 only close the loading dialog, so the user stays on this screen and
		// can try again.
		switch (msg.what) {
		case 1:
			if (dialog != null) {
				dialog.dismiss();
			}
			goHomeView();
			break;
		case 2:// 关闭编辑弹窗
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case 3:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case 4:// 发送同步用户所绑定的设备信息接口
			IntefaceManager.sendUserDevices(handler, ForgetActivity.this);
			break;
		case 5:// 关闭编辑弹窗
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// May be null, in which case codeAction sends nothing.
		phone = getIntent().getStringExtra("phone");

		setContentView(R.layout.register);
		handler = new HandlerUtil.HandlerMessage(this);

		titleView = (TextView) findViewById(R.id.title);
		tigView = (TextView) findViewById(R.id.tig);
		butTigView = (TextView) findViewById(R.id.but);

		codeInputBoxView = (EditText) findViewById(R.id.code);
		password1InputBoxView = (EditText) findViewById(R.id.password1);
		password2InputBoxView = (EditText) findViewById(R.id.password2);
		
		LinearLayout ll_agreement = (LinearLayout) findViewById(R.id.ll_agreement);
		ll_agreement.setVisibility(View.GONE);

		titleView.setText("重置登录密码");
		tigView.setText("已经发生验证码至" + phone);
		butTigView.setText("保存");

		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		StaticDatas.codeClient = null;
		// Drops messages already queued on the handler so they are not handled after destroy.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}

	public void codeAction(View view) {

		if (phone != null && phone.length() > 0) {
			dialog = Tooles.createLoadingDialog(this, "请稍等...");
			dialog.show();
			// The request carries the phone, type "2" and the current time multiplied by 1000 as a
			// long in string form; it is serialized with Gson and encrypted with
			// RSAUtils.getEncryptPublicKey before sending.
			HashMap<String, Object> tigData = new HashMap<String, Object>();
			String dateTime = Tooles.getDateTime();
			String curTime = Tooles.getTimeStamp0(dateTime) * 1000L + "";
			tigData.put("phone", phone);
			tigData.put("type", "2");
			tigData.put("curTime", curTime);
			Gson gson = new Gson();
			String json = gson.toJson(tigData);
			String encryption = RSAUtils.getEncryptPublicKey(json);

			L.i("json：" + json + "\n encryption：" + encryption);

			IntefaceManager.sendIdentify(encryption, handler, ForgetActivity.this);
		}
	}

	public void sureAction(View view) {
		if (check()) {
			dialog = Tooles.createLoadingDialog(this, "请稍等...");
			dialog.show();
			String code = codeInputBoxView.getText().toString();
			String password1 = password1InputBoxView.getText().toString();
			// 重置密码接口
			IntefaceManager.sendPwdChg(new String[] { phone, password1, code },
					handler, this);
		}
	}

	/**
	 * Checks run in order, and the first failure shows its own toast and returns false, so only
	 * one message appears; the network check comes last, after all field checks.
	 */
	private boolean check() {
		String code = codeInputBoxView.getText().toString();
		String password1 = password1InputBoxView.getText().toString();
		String password2 = password2InputBoxView.getText().toString();
		int state = Tooles.checkNetState(this);

		if (code.length() == 0) {
			Toast.makeText(ForgetActivity.this, "请输入验证码！", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (password1.length() == 0) {
			Toast.makeText(ForgetActivity.this, "请设置密码！", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (!checkPassword(password1)) {
			Toast.makeText(ForgetActivity.this, "密码是要6-20位字母、数字组合！",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (password2.length() == 0) {
			Toast.makeText(ForgetActivity.this, "请确认密码！", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (!password1.equals(password2)) {
			Toast.makeText(ForgetActivity.this, "确认密码错误！", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (phone.length() == 0) {
			Toast.makeText(ForgetActivity.this, "手机号码不正确！", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (state == 0) {
			Toast.makeText(ForgetActivity.this, "无网络，请先连接网络！",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private boolean checkPassword(String passWord) {

		// Accepts 6 to 20 ASCII letters or digits in any mix: "abc123" and "123456" match, while
		// "abc12" (5 characters) and "abc_123" do not.
		Pattern p = Pattern.compile("^[A-Za-z0-9]{6,20}$"); // 6-20位字母、数字

		Matcher m = p.matcher(passWord);
		return m.matches();
	}

	private void goHomeView() {
		// Without a user id nothing is loaded and a failure toast is shown instead of opening
		// MainActivity.
		if (StaticDatas.userId != null && StaticDatas.userId.length() != 0) {
			StaticDatas.userDevices.clear();
			String path = StaticDatas.baseSaveUrl + "/Cache/userdevices_"
					+ StaticDatas.userId;
			File file = new File(path);
			if (file.exists()) {
				try {
					// Cached server devices are read first; a read error skips them and the method
					// goes on with the local ones.
					List<DeviceData> datas = AnalyticalTooles
							.analyticalUserDevices(Tooles.readCacheFile(path),
									ForgetActivity.this);
					if (datas != null) {
						StaticDatas.userDevices.addAll(datas);
					}
				} catch (IOException e) {
				}
			}

			// 本地数据
			DevicesDB db = new DevicesDB(this);
			db.open();
			List<DeviceData> datas1 = db.getDevices();
			db.close();
			// Local database devices go in front, so index 0 is a local device whenever one
			// exists.
			StaticDatas.userDevices.addAll(0, datas1);

			if (StaticDatas.userDevices.size() > 0) {
				AutoDeviceDB autoDb = new AutoDeviceDB(this);
				autoDb.open();
				DeviceData cacheData = autoDb.getData();
				if (cacheData != null) {
					boolean exist = false;
					// The remembered device is kept if any listed device shares its login id,
					// ignoring case, and it takes that device's password, name and city; otherwise
					// the first device in the list becomes both remembered and active.
					for (DeviceData data : StaticDatas.userDevices) {
						String id = data.getLoginId();
						String cacheId = cacheData.getLoginId();
						if (id != null
								&& id.length() > 0
								&& cacheId != null
								&& id.toUpperCase().equals(
										cacheId.toUpperCase())) {
							exist = true;
							// 以最新同步下来的数据为准
							cacheData.setPasswork(data.getPasswork());
							cacheData.setName(data.getName());
							cacheData.setCity(data.getCity());
							break;
						}
					}
					if (!exist) {
						// 替换缓存设备
						cacheData = StaticDatas.userDevices.get(0);
						autoDb.insert(cacheData);// 默认保存第一台设备到本地
						StaticDatas.deviceData = cacheData;
					} else {
						StaticDatas.deviceData = cacheData;
					}
				} else {
					// 保存第一台设备到本地、激活设备
					cacheData = StaticDatas.userDevices.get(0);
					autoDb.insert(cacheData);// 默认保存第一台设备到本地
					StaticDatas.deviceData = cacheData;
				}
				autoDb.close();
				// Reached only when at least one device exists, and every branch above has set
				// StaticDatas.deviceData.
				StaticDatas.deviceData.setLogin(true);
			} else {
				Tooles.registerXGPush("", 1);
			}

			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(ForgetActivity.this, "保存失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

}
