/*
 * Verifies the user's saved gesture before letting them continue. It reports the outcome to the
 * caller as result code 500 with an int extra "state": 1 on a match, 0 after three wrong attempts,
 * and 2 when Back is pressed in type 1. The stored gesture is read from the "appPassWord"
 * preferences and handed to ContentView, whose callback drives the match and failure outcomes. The
 * "type" extra (default 1) decides whether Back may leave and whether the lockout exits the whole
 * application.
 */
package com.brararen.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brararen.application.SysApplication;
import com.brararen.gesturespassword.ContentView;
import com.brararen.gesturespassword.Drawl;
import com.brararen.view.CustomDialog;

/**
 * 验证手势密码
 */
public class GesturesPasswordActivity extends BaseActivity
{
	private FrameLayout body_layout;
	private int type = 1;
	/**
	 * Wrong attempts left; each failed gesture decrements it, and reaching 0 triggers the lockout
	 * dialog.
	 */
	private int number = 3;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 1);
		setContentView(R.layout.gesturespassword);
		body_layout = (FrameLayout) findViewById(R.id.body_layout);
		SharedPreferences sp = getSharedPreferences("appPassWord",
				Context.MODE_PRIVATE);
		String password = sp.getString("app_password", "");
		new ContentView(this, password, new Drawl.GestureCallBack() {

			@Override
			public void checkedSuccess() {
				Intent mIntent = new Intent();
				mIntent.putExtra("state", 1);
				GesturesPasswordActivity.this.setResult(500, mIntent);
				GesturesPasswordActivity.this.finish();
			}

			@Override
			public void checkedFail() {
				// Example: after the first miss number is 2, so the toast says two tries remain;
				// the third miss reaches 0.
				number--;
				if (number == 0) {
					final CustomDialog.Builder builder = new CustomDialog.Builder(
							GesturesPasswordActivity.this);
					builder.setMessage("你已经连续3次输错手势，手势解锁已关闭，请重新登录！");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Lockout clears both the stored gesture and the saved userId,
									// so the user must log in again before a gesture can be
									// checked.
									SharedPreferences sp = getSharedPreferences(
											"appPassWord", Context.MODE_PRIVATE);
									SharedPreferences.Editor edit = sp.edit();
									edit.remove("app_password");
									edit.commit();
									SharedPreferences userInfo = getSharedPreferences("base64",
											Context.MODE_PRIVATE);
									SharedPreferences.Editor bdedit = userInfo.edit();
									bdedit.remove("userId");
									bdedit.commit();   
									// Type 2 exits every registered activity; otherwise the caller
									// receives state 0. Either way NoDeviceActivity is opened next
									// and this screen finishes.
									if (type == 2) {
										MainActivity.isStopService = false;
										SysApplication.getInstance().exit();
									}else{
										Intent intent = new Intent();
										intent.putExtra("state", 0);
										GesturesPasswordActivity.this.setResult(500, intent);
									}
									Intent mIntent = new Intent(GesturesPasswordActivity.this,NoDeviceActivity.class);
									startActivity(mIntent);
									GesturesPasswordActivity.this.finish();
								}
							});
					CustomDialog dialog= builder.create();
					// Not cancelable, so the only way out is the button that performs the reset.
					dialog.setCancelable(false);
					dialog.show();
				} else {
					String str = "密码错误，还可以再输入"+number+"次";
					Toast.makeText(GesturesPasswordActivity.this, str, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void getPassword(String password) {
			}
		}).setParentView(body_layout);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the application-wide lock flag once this screen goes away, whatever the outcome.
		SysApplication.isLock =false;
		SysApplication.getInstance().removeActivity(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// Only type 1 lets Back leave (state 2); in other types Back is consumed and ignored,
			// so the check cannot be skipped.
			if (type==1) {
				Intent intent = new Intent();
				intent.putExtra("state", 2);
				setResult(500, intent);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
