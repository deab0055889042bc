/*
 * Changes the password of the connected box. saveAction checks the three inputs and the
 * connection, then shows a loading dialog and sends the change either over UDP or as a remote
 * command, giving this activity's handler. Replies return through handlerMessage, which routes
 * them to saveSuccess or saveFail; both dismiss the dialog. newPassword is kept in a field at send
 * time because saveSuccess needs it when the asynchronous reply arrives.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.db.AutoDeviceDB;
import com.brararen.db.DevicesDB;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;
import com.loopj.android.http.RequestParams;

/**
 * 修改当前电箱的密码：UDP 电箱用 D3/D4 命令，其它经 postCMD（cmd=SET_PASSWORD）。
 * 成功后本地、自动登录和账户里的电箱密码一并改为新密码
 */
public class ChangePasswordActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	private EditText oldPwdView;
	private EditText newPwdView;
	private EditText surePwdView;
	private Dialog dialog;
	private HandlerUtil.HandlerMessage handler;
	/**
	 * Set in saveAction before any send and read by saveSuccess.
	 */
	private String newPassword;

	@Override
	public void handlerMessage(Message msg) {
		// 1 postCMD 成功，2 失败；9 UDP 回复（第3字节为0表示成功），10 UDP 失败
		switch (msg.what) {
			case 1:
				saveSuccess();
				break;
			case 9:
				byte[] buffers = msg.getData().getByteArray("datas");
				// A UDP reply succeeds only if it has more than 19 bytes and the byte at index 3
				// is 0. For example, a 20-byte reply with 0x00 at index 3 succeeds, while a null
				// or 19-byte reply fails.
				if (buffers != null && buffers.length > 19 && (buffers[3] & 0xFF) == 0) {
					saveSuccess();
				} else {
					saveFail();
				}
				break;
			case 2:
			case 10:
				saveFail();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		// Created before any send, so every reply has a target.
		handler = new HandlerUtil.HandlerMessage(this);
		oldPwdView = (EditText) findViewById(R.id.change_password_old);
		newPwdView = (EditText) findViewById(R.id.change_password_new);
		surePwdView = (EditText) findViewById(R.id.change_password_sure);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued replies, so saveSuccess or saveFail cannot run after the screen is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}

	public void saveAction(View view) {
		String oldPwd = oldPwdView.getText().toString();
		newPassword = newPwdView.getText().toString();
		String surePwd = surePwdView.getText().toString();
		// The checks run in order and stop at the first failure, so only one toast appears.
		if (oldPwd.length() == 0) {
			Toast.makeText(this, "请输入原密码！", Toast.LENGTH_SHORT).show();
		} else if (newPassword.length() == 0) {
			Toast.makeText(this, "请输入新密码！", Toast.LENGTH_SHORT).show();
		} else if (!newPassword.equals(surePwd)) {
			Toast.makeText(this, "两次输入的新密码不一致！", Toast.LENGTH_SHORT).show();
		} else if (Tooles.checkNetState(this) == 0) {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
		} else if (StaticDatas.deviceData == null) {
			Toast.makeText(this, "请连接电箱后，再操作！", Toast.LENGTH_SHORT).show();
		} else if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp() != null && StaticDatas.deviceData.getIp().length() > 0) {
			dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
			dialog.show();
			// The reply arrives on this handler as message 9 or 10.
			UDPManager.getInstance().sendChangePassword(oldPwd, newPassword, handler);
		} else if (!StaticDatas.deviceData.isOnline()) {
			Toast.makeText(this, "您连接的电箱不在线！", Toast.LENGTH_SHORT).show();
		} else {
			dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("cmd", "SET_PASSWORD");
			params.put("value1", oldPwd);
			params.put("value2", newPassword);
			// IntefaceManager reports 1 on success and 2 for a refusal or a failed request.
			IntefaceManager.sendRemotectrl(this, params, handler);
		}
	}

	private void saveSuccess() {
		if (dialog != null) {
			dialog.dismiss();
		}
		// The shared device record gets the new password first. It is then written to both local
		// tables and sent to the account, so every copy holds the same value.
		StaticDatas.deviceData.setPasswork(newPassword);
		DevicesDB db = new DevicesDB(this);
		db.open();
		db.updateDevice(StaticDatas.deviceData);
		db.close();
		AutoDeviceDB autodb = new AutoDeviceDB(this);
		autodb.open();
		autodb.updateData(StaticDatas.deviceData);
		autodb.close();
		// With a null handler, the account update runs without reporting its result.
		IntefaceManager.sendModDevice(StaticDatas.deviceData, null);
		Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * The screen stays open so the user can try again.
	 */
	private void saveFail() {
		if (dialog != null) {
			dialog.dismiss();
		}
		Toast.makeText(this, "修改失败！", Toast.LENGTH_SHORT).show();
	}
}
