/*
 * Lets the user change the network settings of the current device: old SSID and password, new SSID
 * and password. saveAction runs check() first, then shows a loading dialog and sends the four
 * values. They go over UDPManager when the device is marked UDP and has an IP, otherwise through
 * IntefaceManager. Either way the reply comes back through the HandlerUtil handler into
 * handlerMessage. That method closes the dialog and, on success, returns to ElectricBoxActivity.
 * StaticDatas.deviceData is the shared state read by every step, from prefilling the fields to
 * choosing the send path.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brararen.R;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网络修改
 * 
 * @ClassName: NetworkActivity
 * 
 */
public class NetworkActivity extends BaseActivity implements
		HandlerUtil.OnReceiveMessage {

	private HandlerUtil.HandlerMessage handler;
	private Dialog dialog;
	private EditText oldSSIDInputBox;
	private EditText passwordInputBox;
	private EditText newSSIDInputBox;
	private EditText newPasswordInputBox;

	/**
	 * Receives the reply to a send call. The loading dialog is closed first, whatever the result.
	 * Codes 1 and 9 mean success, and 2 and 10 both mean failure. Any other code only closes the
	 * dialog.
	 */
	public void handlerMessage(Message msg) {
		if (dialog != null) {
			dialog.dismiss();
		}
		switch (msg.what) {
		case 1:
			StaticDatas.WanORLan = "WAN";
			Toast.makeText(NetworkActivity.this, "保存成功", Toast.LENGTH_SHORT)
					.show();
			Intent toElectricBox = new Intent(NetworkActivity.this,
					ElectricBoxActivity.class);
			// With CLEAR_TOP, an existing ElectricBoxActivity is brought forward and the
			// activities above it, this screen included, are finished.
			toElectricBox.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(toElectricBox);
			break;
		case 2:
			Toast.makeText(NetworkActivity.this, "保存失败", Toast.LENGTH_SHORT)
					.show();
			break;
		case 10:
			Toast.makeText(NetworkActivity.this, "保存失败", Toast.LENGTH_SHORT)
					.show();
			break;
		// Besides the success handling of case 1, this clears the device's UDP flag, so later
		// saves from saveAction take the IntefaceManager path.
		case 9:
			StaticDatas.WanORLan = "WAN";
			StaticDatas.deviceData.setUDP(false);
			Toast.makeText(NetworkActivity.this, "保存成功", Toast.LENGTH_SHORT)
					.show();
			Intent toMain = new Intent(NetworkActivity.this,
					ElectricBoxActivity.class);
			toMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(toMain);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.networkview);

		handler = new HandlerUtil.HandlerMessage(this);
		oldSSIDInputBox = (EditText) findViewById(R.id.network_oldssid);
		passwordInputBox = (EditText) findViewById(R.id.network_pwd);
		newSSIDInputBox = (EditText) findViewById(R.id.network_newssid);
		newPasswordInputBox = (EditText) findViewById(R.id.network_newpwd);
		// The old SSID is prefilled from the current device when there is one.
		if (StaticDatas.deviceData != null) {
			oldSSIDInputBox.setText(StaticDatas.deviceData.getSsID());
		}
		// The new SSID is prefilled with the phone's current Wi-Fi name. It is blanked again when
		// that name equals the device's login id.
		String s = Tooles.getWifiName(this);
		if (s != null && s.length() > 0) {
			newSSIDInputBox.setText(s);
			if (StaticDatas.deviceData != null
					&& StaticDatas.deviceData.getLoginId() != null
					&& StaticDatas.deviceData.getLoginId().equals(s)) {
				newSSIDInputBox.setText("");
			}
		}
		// Focus goes to the old password when the old SSID was prefilled, and to the old SSID box
		// otherwise.
		if (oldSSIDInputBox.getText().toString().length() > 0) {
			passwordInputBox.setFocusable(true);
			passwordInputBox.setFocusableInTouchMode(true);
			passwordInputBox.requestFocus();
		} else {
			oldSSIDInputBox.setFocusable(true);
			oldSSIDInputBox.setFocusableInTouchMode(true);
			oldSSIDInputBox.requestFocus();
		}
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending replies are dropped so none is delivered to this destroyed screen.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v) {
		finish();
	}

	/**
	 * 旧密码、新密码显示
	 * 
	 * @param v
	 */
	public void passwordAction(View v) {
		// The view tag must be a String. "1" targets the old password box and any other tag
		// targets the new one. Once toggled, a selected view shows the text in plain form and an
		// unselected one masks it.
		String tag = (String) v.getTag();
		v.setSelected(!v.isSelected());
		if (v.isSelected()) {
			if (tag.equals("1")) {
				passwordInputBox
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				newPasswordInputBox
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			}
		} else {
			if (tag.equals("1")) {
				passwordInputBox
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			} else {
				newPasswordInputBox
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
		}
	}

	/**
	 * 保存网络设置
	 * 
	 * @param v
	 */
	public void saveAction(View v) {
		if (check()) {
			String oldSsID = oldSSIDInputBox.getText().toString();
			String pwd = passwordInputBox.getText().toString();
			String ssid = newSSIDInputBox.getText().toString();
			String newpwd = newPasswordInputBox.getText().toString();
			if (oldSsID == null)
				oldSsID = "";
			if (pwd == null)
				pwd = "";
			if (newpwd == null)
				newpwd = "";
			// The server side reads these four keys: oldssid, oldpwd, ssid and pwd.
			HashMap<String, String> netWork = new HashMap<String, String>();
			netWork.put("oldssid", oldSsID);
			netWork.put("oldpwd", pwd);
			netWork.put("ssid", ssid);
			netWork.put("pwd", newpwd);
			// The dialog is kept in the field so handlerMessage can close it when the reply
			// arrives.
			dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
			dialog.show();
			// check() returns true only when deviceData is non-null, so it can be read here
			// without a null test.
			if (StaticDatas.deviceData.isUDP()
					&& StaticDatas.deviceData.getIp().length() > 0) {
				UDPManager.getInstance().sendNetWork(netWork, handler);
			} else {
				IntefaceManager.sendNetWork(netWork, handler, this);
			}
		}
	}

	/**
	 * 判断Wifi名称是否符合规定 英文0~9，a~z，A~Z，标点符号 !@#$%^&*()_+-,.=
	 * 
	 * @param wifiname
	 * @return 真反映满足规则
	 */
	private boolean checkWifiName(String wifiname) {
		// Accepts 1 to 19 characters, each one an ASCII letter, a digit or one of
		// !@#$%^&*()_+-,.=/. For example, "Home_Net-5G" (11 characters) passes, while Chinese text
		// or a 20-character name fails.
		String regExp = "^[A-Za-z0-9!@#$%^&*()_+\\-,.=/]{1,19}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(wifiname);
		return m.matches();
	}

	/**
	 * Checks run in this order: the new SSID is non-empty, its format is valid (enforced only for
	 * UDP devices), the new password is non-empty, the phone has a network, and the device is
	 * online or UDP. The old SSID and old password are never required.
	 */
	private boolean check() {
		String oldssid = oldSSIDInputBox.getText().toString();
		String oldpwd = passwordInputBox.getText().toString();
		String newssid = newSSIDInputBox.getText().toString();
		String newpwd = newPasswordInputBox.getText().toString();
		if (newssid.length() == 0) {
			Toast.makeText(NetworkActivity.this, "请输入新SSID！", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (StaticDatas.deviceData != null
				&& StaticDatas.deviceData.isUDP() && !checkWifiName(newssid)) {
			Toast.makeText(NetworkActivity.this, "SSID最多支持19个英文字符，不支持中文，"
					+ "支持字符包含0~9，a~z，A~Z," + "!@#$%^&*()" + "_+-,.="
					+ "！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (newpwd.length() == 0) {
			Toast.makeText(NetworkActivity.this, "请输入新密码！", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (Tooles.checkNetState(this) == 0) {
			Toast.makeText(NetworkActivity.this, "无网络，请先连接网络！",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// This default message is also shown when deviceData is null. A non-empty failMessage from
		// the device replaces it.
		String errorMsg = "您连接的电箱不在线！";
		if (null != StaticDatas.deviceData) {
			if (StaticDatas.deviceData.isOnline() || StaticDatas.deviceData.isUDP()) {
				return true;
			}
			if (StaticDatas.deviceData != null
					&& StaticDatas.deviceData.getFailMessage() != null
					&& StaticDatas.deviceData.getFailMessage().length() > 0) {
				errorMsg = StaticDatas.deviceData.getFailMessage();
			}
		}
		Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		return false;
	}
}
