/*
 * Static helpers used across the app: network and WiFi checks, dialogs and window tweaks,
 * permission and notification checks, cache files, SharedPreferences settings, date conversion,
 * number formatting and alarm code lookup. Most settings share one preferences file through
 * settings() and saveString(), while the login id lives in a separate file. The date helpers go
 * through the private format and parse methods, which build a new formatter on each call and turn
 * unparseable input into 0 instead of throwing.
 */
package com.brararen.toole;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;
import com.brararen.view.CustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 工具类：网络状态、对话框、缓存文件、本地设置、时间、数字
 */
public class Tooles {

	/** 本地设置都存在这个文件里（登录用户和手势密码除外，见下） */
	private static final String SETTINGS = "settings";

	/** 登录用户：GesturesPasswordActivity 直接删除的就是这个文件和键 */
	private static final String LOGIN_FILE = "base64";
	private static final String LOGIN_KEY = "userId";

	/**
	 * 告警编号和名称，与 AlarmSettingAdapter 中屏蔽设置的编号一致
	 */
	private static final String[][] ALARM_TYPES = {
			{ "53", "掉电报警" }, { "54", "开箱报警" }, { "55", "温度预警" },
			{ "1001", "组态报警" }, { "1002", "离线报警" }, { "1003", "分闸警示" }, { "1004", "合闸警示" },
			{ "2001", "联动报警" }, { "2002", "烟气报警" }, { "2003", "压强报警" }, { "2004", "液位报警" } };

	/**
	 * Every settings read and write goes through here, so all these keys share one private file.
	 */
	private static SharedPreferences settings(Context context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}

	private static void saveString(Context context, String key, String value) {
		// commit writes to disk before it returns, unlike apply, so calling it on the UI thread
		// blocks that thread for the write.
		settings(context).edit().putString(key, value).commit();
	}

	// ---------------------------------------------------------------- 网络

	/**
	 * 当前网络：0 无网络，1 移动网络（或其他非WiFi网络），2 WiFi
	 */
	public static int checkNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo may return null when no network is up; that case and a network that
		// exists but is not connected both give 0.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any type other than WiFi, Ethernet included, falls through to 1.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 2;
		}
		return 1;
	}

	/**
	 * 手机当前连接的WiFi名称，没有时为空串
	 */
	public static String getWifiName(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The SSID comes back wrapped in double quotes, so "Home" becomes Home after the replace;
		// the unknown-SSID placeholder, returned when no SSID can be read, becomes empty.
		String ssid = wm.getConnectionInfo().getSSID();
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
			return "";
		}
		return ssid.replace("\"", "");
	}

	public static boolean isValidIP(String ip) {
		if (ip == null || !ip.matches("^\\d{1,3}(\\.\\d{1,3}){3}$")) {
			return false;
		}
		for (String s : ip.split("\\.")) {
			if (Integer.parseInt(s) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 推送服务在这里不可用：只记日志。type 0 以设备ID为别名注册，1 注销
	 */
	public static void registerXGPush(String alias, int type) {
		L.i("push service not available here: registerXGPush(" + alias + ", " + type + ")");
	}

	// ---------------------------------------------------------------- 对话框、界面

	/**
	 * 加载对话框：转动的图标加提示文字，返回键不能取消
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		// Inflated with no parent, so the size comes from setContentView below and not from the
		// XML root.
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// The animation starts before the dialog is shown, so the icon is already turning when it
		// appears.
		img.startAnimation(anim);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}

	/**
	 * 提示对话框：显示信息，点“确定”关闭；cancelable 为 false 时只能点按钮关闭
	 */
	public static void createTipDialog(Context context, String msg, boolean cancelable) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(msg);
		// Each call builds and shows a new dialog; nothing stops several from stacking up.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public static void setWindowStatusBarColor(Activity activity, int colorResId) {
		Window window = activity.getWindow();
		// Translucent status must be cleared and bar background drawing enabled, or
		// setStatusBarColor has no visible effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// colorResId must name a color resource, otherwise getColor throws
		// Resources.NotFoundException.
		window.setStatusBarColor(activity.getResources().getColor(colorResId));
	}

	/**
	 * SceneActivity（TabActivity）用的同一着色
	 */
	public static void setWindowStatusBarColor1(Activity activity, int colorResId) {
		setWindowStatusBarColor(activity, colorResId);
	}

	public static boolean deviceHasNavigationBar() {
		Resources rs = Resources.getSystem();
		// Reads the framework's config_showNavigationBar flag; getIdentifier returns 0 when the
		// flag is absent, and the result is then false.
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && rs.getBoolean(id);
	}

	/**
	 * 软键盘是否弹出：可见区域底部比窗口高度少了三分之一以上
	 */
	public static boolean isSoftShowing(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Rect rect = new Rect();
		decor.getWindowVisibleDisplayFrame(rect);
		// Example: an 1800 px decor view gives a threshold of 1200, and a visible bottom of 1000
		// means more than a third is covered, so the result is true; integer division rounds the
		// threshold down.
		return decor.getHeight() * 2 / 3 > rect.bottom;
	}

	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Takes the decor view's window token, so it hides the keyboard whichever view in the
		// window has focus; flag 0 adds no condition.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static boolean hasNfc(Context context) {
		// An adapter that exists but is switched off still counts as present.
		return NfcAdapter.getDefaultAdapter(context) != null;
	}

	/**
	 * 线路图标：所有线路同一个图标
	 */
	public static int getChannelIcon(String name) {
		return R.drawable.tooles_channel_icon;
	}

	// ---------------------------------------------------------------- 权限、通知、服务

	/** 是否已有相机权限（没有时由调用者申请） */
	public static boolean setCAMERAPermission(Context context) {
		// Runtime permissions exist only from Android 6 (M); earlier versions grant at install, so
		// both checks there return true.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	/** 是否已有存储权限（没有时由调用者申请） */
	public static boolean setPermission(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isNotificationEnabled(Context context) {
		// Reflects only the app-wide notification switch; blocking of single channels is checked
		// by isEnableV26.
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	/**
	 * 8.0以上：本应用的通知渠道没有一个被关闭
	 */
	public static boolean isEnableV26(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return true;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only this app's own channels are listed; with none, the loop finds nothing and the
		// result is true.
		for (NotificationChannel channel : nm.getNotificationChannels()) {
			if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 打开本应用的通知设置页
	 */
	public static void gotoNotificationSetting(Context context) {
		Intent intent;
		// The per-app notification screen exists from Android 8 (O); earlier versions open the app
		// details page instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		} else {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		}
		// NEW_TASK lets a context that is not an activity, such as a service, start the screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * @param className 服务的完整类名
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// From Android 8 this list holds only the caller's own services, so className should name
		// one of them.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : list) {
			// Needs an exact match on the full class name; a simple name never matches.
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- 文件

	/**
	 * 缓存根目录：应用的外部文件目录（不可用时用内部文件目录）
	 */
	public static String getBaseSaveUrl(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, hence the
		// fallback to internal storage.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	public static void saveCacheFile(String path, String content) {
		try {
			// Overwrites any existing file; the parent directory must exist already, or the open
			// fails and only a log line records it.
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			L.e("saveCacheFile " + path + ": " + e);
		}
	}

	public static String readCacheFile(String path) throws IOException {
		// A missing file throws FileNotFoundException to the caller, unlike saveCacheFile, which
		// only logs errors.
		return readFilebyFilePath(new FileInputStream(path));
	}

	/**
	 * 读出整个流（UTF-8）并关闭它
	 */
	public static String readFilebyFilePath(InputStream is) throws IOException {
		// Collects everything in memory, so the whole stream must fit there; the stream is closed
		// even when reading fails.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		// Decoding waits until every byte has been read, so a multibyte character split across
		// 4096-byte chunks still comes out whole.
		return out.toString("UTF-8");
	}

	public static AssetManager getAssetsManger(Context context) {
		return context.getAssets();
	}

	// ---------------------------------------------------------------- 本地设置

	/** 服务器地址，没存过时为 StaticDatas.ServerIP */
	public static void saveServerIP(String ip, Context context) {
		saveString(context, "server_ip", ip);
	}

	public static String readServerIP(Context context) {
		return settings(context).getString("server_ip", StaticDatas.ServerIP);
	}

	/** 登录用户ID，null 清除 */
	public static void saveLoginData(String userId, Context context) {
		// Uses a separate file from settings(); passing null removes the key, and readLoginData
		// then returns an empty string.
		context.getSharedPreferences(LOGIN_FILE, Context.MODE_PRIVATE).edit().putString(LOGIN_KEY, userId).commit();
	}

	public static String readLoginData(Context context) {
		return context.getSharedPreferences(LOGIN_FILE, Context.MODE_PRIVATE).getString(LOGIN_KEY, "");
	}

	/** 是否已同意隐私政策 */
	public static void savePolicy(boolean agree, Context context) {
		settings(context).edit().putBoolean("policy", agree).commit();
	}

	public static boolean readPolicy(Context context) {
		// Defaults to false, so a fresh install counts as not agreed.
		return settings(context).getBoolean("policy", false);
	}

	/**
	 * 一键开关选中的线路，如 "1,2,10"；按当前电箱分别保存，切换电箱后读到的是那个电箱的
	 */
	public static void saveAKeySwitch(String infoIds, Context context) {
		// The key depends on StaticDatas.deviceData at call time, so a save and its later read
		// must happen while the same device is current.
		saveString(context, aKeySwitchKey(), infoIds);
	}

	public static String getAKeySwitch(Context context) {
		return settings(context).getString(aKeySwitchKey(), "");
	}

	private static String aKeySwitchKey() {
		String id = StaticDatas.deviceData == null ? null : StaticDatas.deviceData.getLoginId();
		// Upper-casing makes ids that differ only in case share a key: ab12 and AB12 both map to
		// akey_switch_AB12; with no current device the key is akey_switch_ alone.
		return "akey_switch_" + (id == null ? "" : id.toUpperCase());
	}

	/**
	 * 屏蔽的告警编号，逗号分隔（AlarmSettingActivity 写同一文件 "settings"、键 "alarm_setting"）
	 */
	public static String getAlarmSetting(Context context, String defValue) {
		return settings(context).getString("alarm_setting", defValue);
	}

	/**
	 * 已处理的最新告警 autoid（文件 "settings"、键 "new_alarm"）
	 */
	public static String getNewAlarm(Context context) {
		return settings(context).getString("new_alarm", "");
	}

	/** 上次弹出的告警时间 */
	public static void saveNewAlarmTime(String time, Context context) {
		saveString(context, "new_alarm_time", time);
	}

	public static String getNewAlarmTime(Context context) {
		return settings(context).getString("new_alarm_time", "");
	}

	/** 摄像机类型 "1"-"6"，没选过为空 */
	public static void saveCameraType(String type, Context context) {
		saveString(context, "camera_type", type);
	}

	public static String getCameraType(Context context) {
		return settings(context).getString("camera_type", "");
	}

	/** 通知权限提示："true" 提示，"false" 不再提示 */
	public static void saveNotification(String value, Context context) {
		saveString(context, "notification", value);
	}

	public static String readNotification(Context context) {
		// Defaults to the text true, so the prompt shows until false is saved.
		return settings(context).getString("notification", "true");
	}

	/** 是否还要申请存储权限，"true"/"false" */
	public static void saveStorage(boolean value, Context context) {
		// Stored as the text true or false, unlike setup_tip, which is a real boolean; reading
		// either key with the other type throws ClassCastException.
		saveString(context, "storage", String.valueOf(value));
	}

	public static String readStorage(Context context) {
		return settings(context).getString("storage", "true");
	}

	/** 出厂密码提示开关，默认开 */
	public static void saveSetupTip(boolean value, Context context) {
		settings(context).edit().putBoolean("setup_tip", value).commit();
	}

	public static boolean readSetupTip(Context context) {
		return settings(context).getBoolean("setup_tip", true);
	}

	/** 不再提醒升级的版本号 */
	public static void saveAppVersion(String version, Context context) {
		saveString(context, "app_version", version);
	}

	public static String readAppVersion(Context context) {
		return settings(context).getString("app_version", "");
	}

	// ---------------------------------------------------------------- 时间

	private static String format(String pattern, Date date) {
		// A new SimpleDateFormat on each call because the class is not thread-safe; it uses the
		// default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 按 pattern 解析出的毫秒数，解析不了为 0 */
	private static long parse(String pattern, String time) {
		try {
			// Parsing is lenient by default, so out-of-range fields roll over (day 30 of February
			// moves into March), and text after a valid prefix is ignored; a null argument throws
			// NullPointerException, not ParseException.
			return new SimpleDateFormat(pattern).parse(time).getTime();
		} catch (ParseException e) {
			// 0 is also the epoch value, so a failed parse looks like a real instant to the
			// caller.
			return 0;
		}
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getDateTime() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	/** yyyy-MM-dd HH:mm:ss 的秒数 */
	public static long getTimeStamp0(String dateTime) {
		// Integer division drops any millisecond remainder; a failed parse gives 0 seconds.
		return parse("yyyy-MM-dd HH:mm:ss", dateTime) / 1000;
	}

	/** 单次定时：yyyy-MM-dd HH:mm 的毫秒数 */
	public static String getTimeStamp(String time) {
		// Returns milliseconds as a decimal string; an unparseable time gives "0".
		return "" + parse("yyyy-MM-dd HH:mm", time);
	}

	/** 循环定时：今天 HH:mm 的毫秒数 */
	public static String getTimeStamp2(String time) {
		// Today's date is put in front, so one HH:mm maps to a different value on each day.
		return "" + parse("yyyy-MM-dd HH:mm", getdayTime() + " " + time);
	}

	/** 天：yyyy-MM-dd 的毫秒数 */
	public static String getTimeStamp1(String day) {
		return "" + parse("yyyy-MM-dd", day);
	}

	/** 月：yyyy-MM 的毫秒数 */
	public static String getTimeStamp3(String month) {
		return "" + parse("yyyy-MM", month);
	}

	/** 年：yyyy 的毫秒数 */
	public static String getTimeStamp4(String year) {
		return "" + parse("yyyy", year);
	}

	/** 单次定时的秒数转 yyyy-MM-dd HH:mm */
	public static String getToTimeDate(int seconds) {
		// Multiplying by 1000L makes the product a long; in int arithmetic any value above about
		// 2,147,483 seconds would overflow.
		return format("yyyy-MM-dd HH:mm", new Date(seconds * 1000L));
	}

	/** 循环定时的秒数转 HH:mm */
	public static String getToTimeDate2(int seconds) {
		// The seconds are read as an instant since the epoch and shown in the default time zone,
		// so a plain seconds-since-midnight value such as 3600 shows as 01:00 only where the zone
		// offset is zero.
		return format("HH:mm", new Date(seconds * 1000L));
	}

	/** 今天 yyyy-MM-dd */
	public static String getdayTime() {
		return format("yyyy-MM-dd", new Date());
	}

	/** 本月 yyyy-MM */
	public static String getMonthTime() {
		return format("yyyy-MM", new Date());
	}

	/** 今年 yyyy */
	public static String getYearTime() {
		return format("yyyy", new Date());
	}

	public static String getYear() {
		return getYearTime();
	}

	/** n 天前 yyyy-MM-dd */
	public static String getOldDate(int days) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls across month and year ends, so 3 days before the 2nd of a month lands
		// in the previous month; a negative count moves forward.
		c.add(Calendar.DAY_OF_MONTH, -days);
		return format("yyyy-MM-dd", c.getTime());
	}

	/** 日期 date（yyyy-MM-dd）之后 n 天 */
	public static String getOldDate1(String date, int days) {
		Calendar c = Calendar.getInstance();
		// An unparseable date becomes 0, so the result counts from the epoch instead of throwing.
		c.setTimeInMillis(parse("yyyy-MM-dd", date));
		c.add(Calendar.DAY_OF_MONTH, days);
		return format("yyyy-MM-dd", c.getTime());
	}

	/** 从 date（yyyy-MM-dd）到今天的天数 */
	public static int getdaysInterval(String date) {
		long today = parse("yyyy-MM-dd", getdayTime());
		// Rounding absorbs the hour that a daylight-saving change puts between two midnights, so
		// 23 hours still counts as 1 day; a date in the future gives a negative result.
		return (int) Math.round((today - parse("yyyy-MM-dd", date)) / 86400000.0);
	}

	public static int getMaxDayByYearMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields so that only year, month and day 1 are set;
		// callers pass a 1-based month while Calendar's is 0-based, hence month - 1, so month 2 of
		// a leap year gives 29.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 图表横轴：yyyy-MM-dd 显示为 "2号\n周四" */
	public static String getWeekWith(String date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(parse("yyyy-MM-dd", date));
		String[] weeks = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an index into
		// weeks, which starts at Sunday.
		return c.get(Calendar.DAY_OF_MONTH) + "号\n" + weeks[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	// ---------------------------------------------------------------- 数字、字符串

	/** 整数或小数，可带负号 */
	public static boolean isNumber(String str) {
		// Plain decimal digits only: no plus sign, exponent, leading dot or thousands separator,
		// so ".5" and "1e3" are both false.
		return str != null && str.matches("^-?\\d+(\\.\\d+)?$");
	}

	/** Orders two channel ids: numeric ones ascending and before the rest, which count as equal. */
	public static int compareIds(String id1, String id2) {
		boolean n1 = isNumber(id1);
		boolean n2 = isNumber(id2);
		// Example: "2" against "10" compares as numbers and gives a negative result, where string
		// order would put "10" first.
		if (n1 && n2) {
			return Integer.compare(Integer.parseInt(id1), Integer.parseInt(id2));
		}
		if (n1 != n2) {
			// In a mixed pair the numeric id sorts first, so "3" comes before "A".
			return n1 ? -1 : 1;
		}
		return 0;
	}

	public static boolean isInteger(String str) {
		return str != null && str.matches("^-?\\d+$");
	}

	public static boolean isDouble(String str) {
		return str != null && str.matches("^-?\\d+\\.\\d+$");
	}

	/** 12位十六进制的设备ID */
	public static boolean isMac(String str) {
		// Exactly 12 hex digits with no separators, so an address written with colons fails.
		return str != null && str.matches("^[0-9A-Fa-f]{12}$");
	}

	/** 按 DecimalFormat 格式保留小数，如 ("220.46", "0.#") 为 "220.5"；不是数字时原样返回 */
	public static String floatDot(String value, String pattern) {
		if (!isNumber(value)) {
			return value;
		}
		// Locale.US symbols keep the decimal separator a dot on any device locale; DecimalFormat
		// rounds HALF_EVEN by default, so ("0.25", "0.#") gives "0.2".
		return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(Double.parseDouble(value));
	}

	/** 瓦换算成千瓦，保留两位小数 */
	public static String mathDouble(String watts) {
		// Building the BigDecimal from the string avoids binary rounding: "1235" becomes 1.235 and
		// rounds half up to "1.24"; a non-numeric argument throws NumberFormatException.
		return new BigDecimal(watts).divide(new BigDecimal(1000), 2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 同 mathDouble：瓦换算成千瓦 */
	public static String mathDouble1000(String watts) {
		return mathDouble(watts);
	}

	/** JSON 数组文本 ["a","b"] 拆成列表 */
	public static List<String> StringReplace(String str) {
		// Every space is removed, the ones inside items included, so ["a b","c"] becomes [ab, c].
		return StringReplace1(str.replace("[", "").replace("]", "").replace("\"", "").replace(" ", ""));
	}

	/** 逗号分隔的文本拆成列表，空项去掉，如 "1,2,3," */
	public static List<String> StringReplace1(String str) {
		List<String> list = new ArrayList<String>();
		// split drops trailing empty strings but not leading or middle ones, which the length
		// check removes, so ",1,,2," gives [1, 2].
		for (String s : str.split(",")) {
			if (s.length() > 0) {
				list.add(s);
			}
		}
		return list;
	}

	/** 逗号分隔的线路号拆成数字列表 */
	public static List<Long> LongReplace(String str) {
		List<Long> list = new ArrayList<Long>();
		for (String s : StringReplace1(str)) {
			// trim removes spaces around each item; any non-numeric item throws
			// NumberFormatException and the whole call fails.
			list.add(Long.parseLong(s.trim()));
		}
		return list;
	}

	/**
	 * 新定时可用的编号：未被占用的最小编号（0-255，一个字节），都被占用时为 -1
	 */
	public static int setChooseCid(List<Integer> cids) {
		for (int i = 0; i < 256; i++) {
			// contains boxes i and compares by value, with a linear scan per number; for example
			// [0, 1, 3] gives 2.
			if (!cids.contains(i)) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- 线路、告警

	/**
	 * 覆盖线路开合状态的值：StaticDatas.channelStates 在这套代码里没有写入者，所以没有覆盖，为空
	 */
	public static String channelState(String addr) {
		return "";
	}

	/**
	 * 线路是否可远程解锁：与数组格式相同，取线路的 abnormalUnlockEnable
	 */
	public static boolean getLockFlag(ChannelData channel, int model2, int version2) {
		return channel.isAbnormalUnlockEnable();
	}

	/** 告警状态：1 报警，2 预警，其他 0 正常 */
	public static int getAlarmState(String alarm) {
		// Anything that is not an integer, including null and "1.0", gives 0, and so does any
		// integer other than 1 or 2.
		if (isInteger(alarm)) {
			int state = Integer.parseInt(alarm);
			if (state == 1 || state == 2) {
				return state;
			}
		}
		return 0;
	}

	/** 告警编号对应的名称，未知编号为空 */
	public static String getAlarmName(int alarmTypeNo) {
		for (String[] type : ALARM_TYPES) {
			// Compared as strings, so 53 matches "53"; the table is scanned in order.
			if (type[0].equals("" + alarmTypeNo)) {
				return type[1];
			}
		}
		return "";
	}

	/** 告警内容对应的编号，未知内容为空 */
	public static String getAlarmNumber(String info) {
		if (info != null) {
			for (String[] type : ALARM_TYPES) {
				// Substring match in table order, so when info names two alarms, the code of the
				// row listed first is returned.
				if (info.contains(type[1])) {
					return type[0];
				}
			}
		}
		return "";
	}
}
