/*
 * Shows the installed version name and, on request, checks a server for a newer build. xbbAction
 * shows a loading dialog and sends the current version code through
 * IntefaceManager.sendAppVersion. The reply arrives at handler, which closes that dialog and, for
 * a usable AppVersionData, opens the dialog built by appUpgrade. Choosing upgrade there passes the
 * URL to downloadApk, which downloads the APK in the background with InstallUtils and starts
 * installing it when the download completes. The dialog field is shared by xbbAction and handler
 * and is nulled once dismissed.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.model.AppVersionData;
import com.brararen.toole.Tooles;
import com.maning.updatelibrary.InstallUtils;

public class AboutActivity extends BaseActivity {
	/**
	 * Loading dialog shown while the version request is pending; null whenever no request is
	 * outstanding, so both xbbAction and handler check it before dismissing.
	 */
	private Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initView();
	}

	private void initView() {
		TextView versionView = (TextView) findViewById(R.id.version);
		// getVersionName already carries the "v" prefix, or is empty if the package lookup failed.
		versionView.setText("版本号 " + getVersionName());
		TextView copyrightView = (TextView) findViewById(R.id.tvCopyRight);
		Tooles.getYear();
	}

	/**
	 * yszcAction and yhxyAction differ only in the "name" extra, which AboutAgreementActivity uses
	 * to pick the title and text it shows.
	 */
	public void yszcAction(View view) {
		Intent intent = new Intent(AboutActivity.this, AboutAgreementActivity.class);
		intent.putExtra("name", "yszc");
		startActivity(intent);
	}

	public void yhxyAction(View view) {
		Intent intent = new Intent(AboutActivity.this, AboutAgreementActivity.class);
		intent.putExtra("name", "yhxy");
		startActivity(intent);
	}

	public void xbbAction(View view) {
		// Only one InstallUtils download at a time: while one runs, the tap just reports it and
		// sends no request.
		if (InstallUtils.isDownloading()) {
			Toast.makeText(AboutActivity.this, "正在后台下载中", Toast.LENGTH_SHORT).show();
			return;
		}
		dialog = Tooles.createLoadingDialog(AboutActivity.this, "请稍等. . .");
		dialog.show();
		// getVersionCode returns 0 when the package lookup fails, so that case skips the request
		// and reports the app as current.
		int apkCode = getVersionCode();
		if (apkCode > 0) {
			IntefaceManager.sendAppVersion(apkCode, handler);
		} else {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			Toast.makeText(AboutActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Receives the sendAppVersion reply. Message 20 carries an AppVersionData in obj and message
	 * 21 means no update; any other code only closes the loading dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismiss first so the loading dialog closes for every reply code, including ones the
			// switch ignores.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			switch (msg.what) {
				case 20:
					// Any exception here, such as a null remark reaching replace, is swallowed, so
					// the user sees neither the upgrade dialog nor a toast.
					try {
						if (msg.obj != null) {
							AppVersionData data = (AppVersionData) msg.obj;
							String apkUrl = data.getAppUrl();
							String remark = data.getRemark();
							String remote = data.getAppName();
							data.getPlatformVersion();
							// The server separates remark lines with '@'; for example "fix A@fix
							// B" is shown on two lines.
							remark = remark.replace("@", "\n");
							// An upgrade is offered only when the reply names this package and the
							// URL is longer than 10 characters; otherwise the app is reported as
							// current.
							if (!remote.equals("com.brararen.activity") || apkUrl == null || apkUrl.length() <= 10) {
								Toast.makeText(AboutActivity.this, "app版本已是最新", Toast.LENGTH_SHORT).show();
							} else {
								appUpgrade(data.getAppVersion(), apkUrl, remark);
							}
						}
					} catch (Exception e) {
					}
					break;
				case 21:
					Toast.makeText(AboutActivity.this, "app版本已是最新", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Starts a background download into StaticDatas.baseSaveUrl + "/apk". Only onStart and
	 * onComplete act; progress, failure and cancel callbacks do nothing.
	 */
	private void downloadApk(String apkUrl) {
		InstallUtils.with(AboutActivity.this)
				.setApkUrl(apkUrl)
				.setApkPath(StaticDatas.baseSaveUrl + "/apk")//下载路径
				.setCallBack(new InstallUtils.DownloadCallBack() {
					@Override
					public void onStart() {
						Toast.makeText(AboutActivity.this, "后台下载中~~", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(String path) {
						// The path given to onComplete is the downloaded file, which is handed
						// straight to the installer.
						InstallUtils.installAPK(AboutActivity.this, path, new InstallUtils.InstallCallBack() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onFail(Exception e) {
							}
						});
					}

					@Override
					public void onLoading(long total, long current) {
					}

					@Override
					public void onFail(Exception e) {
					}

					@Override
					public void cancle() {
					}
				}).startDownload();
	}

	public void backAction(View view) {
		finish();
	}

	/**
	 * Returns "v" followed by the package's versionName, or an empty string if the lookup throws.
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			versionName = "v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * 获取VersionCode
	 *
	 * @return 当前应用的VersionCode
	 */
	private int getVersionCode() {
		// Stays 0 if getPackageInfo throws, which callers treat as "no version known".
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	private void appUpgrade(String versionCode, final String url, String remark) {
		// A separate local Dialog, distinct from the loading dialog field, so dismissing it leaves
		// that field untouched.
		final Dialog dialog = new Dialog(AboutActivity.this, R.style.BottomDialog);
		View view = LayoutInflater.from(AboutActivity.this).inflate(R.layout.dialog_app_upgrade, null);
		TextView textView = (TextView) view.findViewById(R.id.tvVersion);
		textView.setText("v" + versionCode);
		textView = (TextView) view.findViewById(R.id.tvRemark);
		textView.setText(remark);
		// The tv_nomore option is hidden here, so this screen offers only cancel or upgrade.
		view.findViewById(R.id.tv_nomore).setVisibility(View.GONE);
		//点击取消
		view.findViewById(R.id.tv_quxiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//点击升级
		view.findViewById(R.id.tv_upgrade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadApk(url);
				dialog.dismiss();
			}
		});
		//将布局设置给Dialog
		dialog.setContentView(view);
		//设置Dialog距离底部的距离
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// Works only because setContentView has already given the inflated view margin layout
		// params to cast.
		layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		// Width is the screen width less 100dp; for example 1080 px at density 3 gives 1080 - 300
		// = 780 px.
		layoutParams.width = getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		view.setLayoutParams(layoutParams);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
	}
}
