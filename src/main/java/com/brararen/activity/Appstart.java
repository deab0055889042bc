/*
 * Splash screen that prepares shared state in StaticDatas, starts SearchDeviceService and then
 * sends the user to one of several screens. A logged-in user may first pass the gesture-password
 * screen, whose result arrives in onActivityResult. Next, loadingBGView either builds the device
 * list at once or requests it through IntefaceManager with this activity's handler, which calls
 * back into removeLoadingBgView. Without a login, the user sees the policy dialog if the policy is
 * not yet accepted, and otherwise moves on to NoDeviceActivity. The isStopService flag, cleared
 * only when control passes to another screen, decides in onDestroy whether the service is stopped.
 */
package com.brararen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.db.AutoDeviceDB;
import com.brararen.db.DevicesDB;
import com.brararen.model.DeviceData;
import com.brararen.services.SearchDeviceService;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class Appstart extends Activity implements HandlerUtil.OnReceiveMessage{

	private HandlerUtil.HandlerMessage handler;

	private ProgressBar progressBar;

	/**
	 * Stays true unless the flow hands off to another activity; onDestroy then stops
	 * SearchDeviceService, so leaving from the splash screen does not keep the service alive.
	 */
	private boolean isStopService = true;
	private int currNetworkNetState;// 获取当前网络状态
	
	@Override
	public void handlerMessage(Message msg) {
		// Message 1 is the only code handled; it continues the device load started in
		// loadingBGView.
		switch (msg.what) {
			case 1: //获取设备列表
				removeLoadingBgView();
				break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstart);
		

		handler = new HandlerUtil.HandlerMessage(this);

		// 第一行设置为全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		

		// Global paths and IDs are set before any branch below, because later screens and
		// removeLoadingBgView read them from StaticDatas.
		StaticDatas.isActive = true;
		
		boolean policy = Tooles.readPolicy(Appstart.this);

		StaticDatas.baseSaveUrl = Tooles.getBaseSaveUrl(this);
		File fileCache = new File(StaticDatas.baseSaveUrl + "/Cache/");
		if (!fileCache.exists())
			fileCache.mkdirs();
		
		DevicesDB db = new DevicesDB(this);
		db.open();
		db.close();

		// 读取上次服务器IP
		StaticDatas.ServerIP = Tooles.readServerIP(this);

		// 启动服务
		startService(new Intent(this, SearchDeviceService.class));

		// 读取登陆者的信息
		StaticDatas.userId = Tooles.readLoginData(this);

		// 判断是否有登录用户
		if (StaticDatas.userId != null && StaticDatas.userId.length() > 0) {
			// A login is known, so the spinner shows while the gesture check or the delayed device
			// load runs.
			progressBar.setVisibility(View.VISIBLE);

			SharedPreferences sp = this.getSharedPreferences("appPassWord", MODE_PRIVATE); 
			String chackAppPassWord = sp.getString("app_password", "");
			// An empty stored gesture password skips the gesture screen; a non-empty one makes the
			// device load wait for the result with request code 800.
			if (chackAppPassWord != null && chackAppPassWord.length() > 0) {
				Intent intent = new Intent(this, GesturesPasswordActivity.class);
				intent.putExtra("type",1);
				startActivityForResult(intent, 800);
			} else {
				// Loads devices after a fixed 2000 ms pause; the handler's callbacks are removed
				// in onDestroy, so a pending load is dropped if the activity dies first.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadingBGView();
					}
				}, 2000);
			}
		} else if (!policy) {
			dialogPolicy();
		} else {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					//进入无设备页面
					Intent intent = new Intent(Appstart.this,NoDeviceActivity.class);
					startActivity(intent);
					
					// Cleared before finish so onDestroy leaves the service running for the next
					// screen.
					isStopService = false;
					finish();
				}
			}, 1000);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 判断服务是否关闭
		if (isStopService==true) {
			try {
				// 服务仍在运行，就先停止
				boolean isOpen = Tooles.isServiceRunning(this,"com.brararen.services.SearchDeviceService");
				if (isOpen) {
					Intent intentStop = new Intent(Appstart.this,SearchDeviceService.class);
					stopService(intentStop);

				}
			} catch (Exception e) {
			}
		}
			
		// Drops any delayed Runnable still queued, so it cannot start an activity after this one
		// is gone.
		handler.removeCallbacksAndMessages(null);

	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		// Only result 500 from the request-800 gesture screen is handled; any other result leaves
		// the splash screen waiting.
		if (requestCode==800&&resultCode==500) {
			// State 1 continues to the device load, state 2 finishes with isStopService still true
			// so the service is stopped, and any other value finishes but keeps the service.
			int type = data.getIntExtra("state", 1);
			if (type==1) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingBGView();
					}
				}, 1000);
				
			}else if (type==2) {
				finish();
			}else{
				isStopService = false;
				finish();
			}
		}
	}

	/* 拦截返回事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All keys are consumed because the method returns true; only the first back press (repeat
		// count 0) finishes the activity, so a held back key does nothing more.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return true;
	}
	
	private void loadingBGView() {
		currNetworkNetState = Tooles.checkNetState(Appstart.this);
		// A state of 0 means no network, so the list is built from the cache file and the local
		// database alone.
		if (currNetworkNetState==0) {//无网络也加载设备列表
			removeLoadingBgView();
		}else{
			IntefaceManager.sendUserDevices(handler, this);
		}	
	}
	
	private void removeLoadingBgView(){
		// 开始保存读取设备显示
		StaticDatas.userDevices.clear();
		
		// 从临时文件中 读取
		String strPath = StaticDatas.baseSaveUrl + "/Cache/userdevices_" + StaticDatas.userId;
		File file = new File(strPath);
		// A missing or unreadable cache file is skipped, and the list then holds only local
		// devices.
		if (file.exists()) {
			try {
				String strResult = Tooles.readCacheFile(strPath);
				List<DeviceData> list = AnalyticalTooles.analyticalUserDevices(strResult, this);
				if (list != null)
					StaticDatas.userDevices.addAll(list);
			} catch (IOException e) {
			}
		}
		
		
		DevicesDB localDB = new DevicesDB(this);
		localDB.open();
		List<DeviceData> localArray = localDB.getDevices();
		localDB.close();
		
		// Local devices are inserted at index 0, so they come before the cached ones and one of
		// them becomes the fallback default.
		StaticDatas.userDevices.addAll(0, localArray);
		
		//默认最后一次选择的电箱
		if (StaticDatas.userDevices.size()>0) {
			AutoDeviceDB autoDevDB = new AutoDeviceDB(this);
			autoDevDB.open();
			DeviceData autoDev = autoDevDB.getData();
			if (autoDev != null) {
				boolean isHas = false;
				for (DeviceData deviceData : StaticDatas.userDevices) {
					String loginId = deviceData.getLoginId();
					String autoLoginId = autoDev.getLoginId();
					// Login IDs are compared in upper case, so a stored "ab12" matches a list
					// entry "AB12"; on a match, the saved record takes the list entry's password,
					// name and city.
					if (loginId!=null&&loginId.length()>0&&autoLoginId!=null&&loginId.toUpperCase().equals(autoLoginId.toUpperCase())) {
						autoDev.setPasswork(deviceData.getPasswork());
						autoDev.setName(deviceData.getName());
						autoDev.setCity(deviceData.getCity());
						
						StaticDatas.deviceData = autoDev;
						
						isHas = true;
						break;
					}
				}
				
				// The saved default is no longer in the list, so the first device is stored and
				// used in its place.
				if (!isHas) {
					DeviceData data = StaticDatas.userDevices.get(0);
					autoDevDB.insert(data);
					
					StaticDatas.deviceData = data;
				}
			}else{
				DeviceData data = StaticDatas.userDevices.get(0);
				autoDevDB.insert(data);
				
				StaticDatas.deviceData = data;
			}
			autoDevDB.close();
			// Whichever branch ran, deviceData is set at this point and is flagged as logged in.
			StaticDatas.deviceData.setLogin(true);
		}
		
		//进入主页面
		startActivity(new Intent(this,MainActivity.class));
		isStopService = false;
		finish();
	}
	
	private void dialogPolicy(){
		final Dialog dialog = new Dialog(this, R.style.BottomDialog);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_policy, null);
		
		SpannableStringBuilder ss = new SpannableStringBuilder();
        // The two links are set by character offsets into this text: 21 to 27 covers the first
        // bracketed title and 28 to 34 the second, so any change to the wording before or inside
        // them means updating both ranges.
        ss.append("感谢选择星河电管家。我们依据相关法律制定了《用户协议》和《隐私政策》。请仔细阅读并充分理解相关条款,了解我们对您的个人信息处理规则及申请权限的目的。如您同意,请点击”同意“开始接受我们的服务。");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Appstart.this, AboutAgreementActivity.class);
                // Both links open AboutAgreementActivity and differ only in the "name" extra.
                intent.putExtra("name", "yhxy");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF389FEA);    // 设置字体颜色
                ds.setUnderlineText(false); // 去掉下划线
            }
        },21,27, 0);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Appstart.this, AboutAgreementActivity.class);
                intent.putExtra("name", "yszc");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF389FEA);    // 设置字体颜色
                ds.setUnderlineText(false); // 去掉下划线
            }
        },28, 34, 0);
	    
		TextView tvData = (TextView) v.findViewById(R.id.tvData);
		tvData.setMovementMethod(LinkMovementMethod.getInstance());
		tvData.setText(ss, TextView.BufferType.SPANNABLE);

		v.findViewById(R.id.tvNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Declining finishes with isStopService still true, so onDestroy stops the
				// service.
				finish();
				dialog.dismiss();
			}
		});
		v.findViewById(R.id.tvYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acceptance is saved first, so on the next launch readPolicy returns true and
				// this dialog is skipped.
				Tooles.savePolicy(true, Appstart.this);
				dialog.dismiss();
				
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						//进入无设备页面
						Intent intent = new Intent(Appstart.this,NoDeviceActivity.class);
						startActivity(intent);
						
						isStopService = false;
						finish();
					}
				}, 1000);
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is swallowed; along with the non-cancelable settings below, the two buttons
				// are the only way to close the dialog.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		dialog.setContentView(v);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		// Width is the screen width less 80 dp; for example, 1080 px at density 3 gives 1080 - 240
		// = 840 px.
		params.width = getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
		v.setLayoutParams(params);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
	}

}
