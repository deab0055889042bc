/*
 * Sets or clears the gesture password. A ContentView built with an empty password hands each drawn
 * gesture to getPassword. That callback keeps the first drawing in firstPassword and saves the
 * second only if it matches. A mismatch clears firstPassword, so the next drawing starts a new
 * pair. closeAction removes the saved value. showState reads the saved value after setup and after
 * closing, and from it chooses the tip text and whether the close button is visible.
 */
package com.brararen.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.application.SysApplication;
import com.brararen.gesturespassword.ContentView;
import com.brararen.gesturespassword.Drawl;

/**
 * 手势密码设置：绘制两次相同的手势即保存，也可关闭已设的手势密码。
 * 保存在 "appPassWord"/"app_password"，Appstart 与 MainActivity 据此打开 GesturesPasswordActivity
 */
public class AppPasswordActivity extends BaseActivity {

	private TextView tipView;
	private Button closeButton;
	// 第一次绘制的手势，等待再次绘制确认
	private String firstPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_password);
		tipView = (TextView) findViewById(R.id.app_password_tip);
		closeButton = (Button) findViewById(R.id.app_password_close);
		FrameLayout bodyLayout = (FrameLayout) findViewById(R.id.app_password_body);
		// 密码为空时 Drawl 不校验，只把绘制的手势交给 getPassword
		new ContentView(this, "", new Drawl.GestureCallBack() {

			@Override
			public void getPassword(String password) {
				// Handles the first drawing, or the first one after a mismatch or a close: keep it
				// and ask for a repeat.
				if (firstPassword == null) {
					firstPassword = password;
					tipView.setText("请再次绘制手势密码");
				} else if (firstPassword.equals(password)) {
					// A matching pair replaces any saved password. commit stores it before the
					// screen finishes.
					getPasswordPreferences().edit().putString("app_password", password).commit();
					Toast.makeText(AppPasswordActivity.this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					firstPassword = null;
					tipView.setText("两次绘制的手势不一致，请重新绘制");
				}
			}

			// Nothing to do here, because this screen only collects drawn gestures.
			@Override
			public void checkedSuccess() {
			}

			@Override
			public void checkedFail() {
			}
		}).setParentView(bodyLayout);
		// Must follow the findViewById calls, since it writes to tipView and closeButton.
		showState();
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}

	// 关闭手势密码
	public void closeAction(View view) {
		getPasswordPreferences().edit().remove("app_password").commit();
		Toast.makeText(this, "手势密码已关闭", Toast.LENGTH_SHORT).show();
		// Drops any pending first drawing, so the next gesture starts a fresh pair.
		firstPassword = null;
		showState();
	}

	private SharedPreferences getPasswordPreferences() {
		return getSharedPreferences("appPassWord", Context.MODE_PRIVATE);
	}

	private void showState() {
		// A missing key and an empty string both count as having no password.
		String password = getPasswordPreferences().getString("app_password", "");
		if (password.length() > 0) {
			tipView.setText("手势密码已开启，绘制新手势可修改");
			closeButton.setVisibility(View.VISIBLE);
		} else {
			tipView.setText("请绘制手势密码");
			closeButton.setVisibility(View.GONE);
		}
	}
}
