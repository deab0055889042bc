/*
 * Collects a phone number, asks the server to send a verification code, and on success opens
 * either registration or password reset. The "type" extra picks the mode and the title. nextAction
 * validates with check and sends an encrypted request through IntefaceManager. The reply comes
 * back through handler to handlerMessage, which moves to the next screen.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.RSAUtils;
import com.brararen.toole.Tooles;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerCodeActivity extends AppCompatActivity implements HandlerUtil.OnReceiveMessage{

	private TextView titleView;
	private HandlerUtil.HandlerMessage handler;
	private EditText phoneInputBoxView;
	private Dialog dialog;
	/**
	 * 1 means registration and any other value means password reset; the same value is also sent
	 * to the server as "type".
	 */
	private int type = 1;
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
			case 2: {
				if (dialog != null){
					dialog.dismiss();
				}
				// The number is read from the box again when the reply arrives, so it is whatever
				// the field holds at that moment.
				String phone = phoneInputBoxView.getText().toString();
				Intent intent;
				if (type == 1) {
					 intent = new Intent(this, RegisterActivity.class);
				} else {
					 intent = new Intent(this, ForgetActivity.class);
				}
				intent.putExtra("phone", phone);
				startActivity(intent);
				break;
			}
			// A failure reply only closes the loading dialog, and the user stays on this screen.
			case 3: {
				if (dialog != null){
					dialog.dismiss();
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 1);
		Tooles.setWindowStatusBarColor(this, R.color.act_theme1);
		setContentView(R.layout.vercode);
		handler = new HandlerUtil.HandlerMessage(this);
		titleView = (TextView) findViewById(R.id.title);
		phoneInputBoxView = (EditText) findViewById(R.id.vercode_ph);
		if (type == 1) {
			titleView.setText("手机注册");
		} else {
			titleView.setText("忘记密码");
		}
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending replies so handlerMessage does not run after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}
	
	public void loginAction(View view) {
		Intent intent = new Intent(VerCodeActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	public void nextAction(View view) {
		if (check()) {
			String phone = phoneInputBoxView.getText().toString();
			dialog = Tooles.createLoadingDialog(this, "请稍等...");
			dialog.show();
			HashMap<String, Object> parmas = new HashMap<>();
			// The long literal makes the multiplication happen in long, so the product is not
			// limited to int range; it is sent as a decimal string.
			String time = "" + 1000l * Tooles.getTimeStamp0(Tooles.getDateTime());
			parmas.put("phone", phone);
			parmas.put("type", type);
			parmas.put("curTime", time);
			String datas = new Gson().toJson(parmas);
			// The JSON of phone, type and curTime passes through RSAUtils.getEncryptPublicKey
			// before it is sent.
			datas = RSAUtils.getEncryptPublicKey(datas);
			IntefaceManager.sendIdentify(datas, handler, this);
		}
	}

	private boolean check() {
		String phone = phoneInputBoxView.getText().toString();
		int net = Tooles.checkNetState(VerCodeActivity.this);

		// Checks run in order and stop at the first failure: an empty number, then a length other
		// than 11, then no network (checkNetState returning 0).
		if (phone.length() == 0) {
			Toast.makeText(VerCodeActivity.this, "请输入手机号码！",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (phone.length() != 11) {
			Toast.makeText(VerCodeActivity.this, "输入的手机号码格式错误！",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (net == 0) {
			Toast.makeText(VerCodeActivity.this, "无网络，请先连接网络！",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	private boolean isPhoneValid(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|145|147|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
