// Stand-in for maning MNUpdateAPK's InstallUtils (library not served here): downloads an APK over
// HTTP (HttpURLConnection on a worker thread) into the folder given by setApkPath, reporting
// onStart / onLoading / onComplete(path) / onFail on the main looper, and hands a downloaded APK
// to the system installer (ACTION_VIEW on the file's Uri).
package com.maning.updatelibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK on a worker thread and reports to the callback on the main looper: first
 * onStart, then progress about every 100 ms, then a final onLoading and either onComplete with the
 * saved path or onFail. The URL, folder and callback must be set before startDownload. The static
 * downloading flag is shared by all instances. installAPK opens a saved file with an ACTION_VIEW
 * intent.
 */
public class InstallUtils {

	public interface DownloadCallBack {
		void onStart();

		void onComplete(String path);

		void onLoading(long total, long current);

		void onFail(Exception e);

		void cancle();
	}

	public interface InstallCallBack {
		void onSuccess();

		void onFail(Exception e);
	}

	private static volatile boolean downloading;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String apkUrl;
	private String apkPath;
	private DownloadCallBack callBack;

	private InstallUtils(Context context) {
	}

	public static InstallUtils with(Context context) {
		return new InstallUtils(context);
	}

	public InstallUtils setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
		return this;
	}

	/** The folder the APK is saved in; the file keeps the last segment of the URL as its name. */
	public InstallUtils setApkPath(String apkPath) {
		this.apkPath = apkPath;
		return this;
	}

	public InstallUtils setCallBack(DownloadCallBack callBack) {
		this.callBack = callBack;
		return this;
	}

	public static boolean isDownloading() {
		return downloading;
	}

	public void startDownload() {
		downloading = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}, "InstallUtils-download").start();
	}

	private void download() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + code + " for " + apkUrl);
			}
			String name = Uri.parse(apkUrl).getLastPathSegment();
			if (name == null || name.length() == 0) {
				name = "update.apk";
			}
			File dir = new File(apkPath);
			dir.mkdirs();
			final File file = new File(dir, name);
			final long total = conn.getContentLength();
			long current = 0;
			long lastReport = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					long now = SystemClock.uptimeMillis();
					if (now - lastReport >= 100) {
						lastReport = now;
						postLoading(total, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			postLoading(total, current);
			downloading = false;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onComplete(file.getAbsolutePath());
				}
			});
		} catch (final Exception e) {
			downloading = false;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onFail(e);
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void postLoading(final long total, final long current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current);
			}
		});
	}

	public static void installAPK(Activity activity, String path, InstallCallBack callBack) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			callBack.onSuccess();
		} catch (Exception e) {
			callBack.onFail(e);
		}
	}
}
