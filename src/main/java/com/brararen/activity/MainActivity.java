/*
 * Runs the home screen for the selected electric box. On creation it logs in to the device and
 * loads that device's cached realtime, appliance, alarm and electricity data from files under
 * StaticDatas.baseSaveUrl/Cache. It then starts the RealTime, ElectricAppliance, Alarm,
 * CheckDeviceState and Weather workers. Network replies come back as Message codes on the
 * HandlerUtil handler and are dispatched in handlerMessage, which updates views and the shared
 * static state in StaticDatas. A dynamically registered receiver refreshes the pager, raises new
 * alarms and reacts to network changes. A screen listener stops the workers and the search service
 * on screen off and starts them again on screen on, with the static isStopService flag tracking
 * whether the service should be stopped.
 */
package com.brararen.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.brararen.adapter.LeftMenuAdapter;
import com.brararen.adapter.MainPagerAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.Alarm;
import com.brararen.common.CheckDeviceState;
import com.brararen.common.ElectricAppliance;
import com.brararen.common.IntefaceManager;
import com.brararen.common.RealTime;
import com.brararen.common.ScreenListener;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.common.Weather;
import com.brararen.common.WiringPostTimer;
import com.brararen.db.ControlSwitchsDB;
import com.brararen.db.DevicesDB;
import com.brararen.db.WiringDB;
import com.brararen.interfaces.Callback;
import com.brararen.model.AlarmRecData;
import com.brararen.model.AppVersionData;
import com.brararen.model.ChannelData;
import com.brararen.model.DeviceData;
import com.brararen.model.ElectricityData;
import com.brararen.model.ElectricityRecData;
import com.brararen.model.UserData;
import com.brararen.model.WeatherData;
import com.brararen.services.SearchDeviceService;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.ImageLoader;
import com.brararen.toole.Tooles;
import com.brararen.view.AddControlView;
import com.brararen.view.CamerasView;
import com.brararen.view.CircleImageView;
import com.brararen.view.CustomDialog;
import com.brararen.view.MainDevicesView;
import com.brararen.view.SlideMenu;
import com.maning.updatelibrary.InstallUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity implements Callback, HandlerUtil.OnReceiveMessage {

    /**
     * Shared by every instance and read by the exit dialog. start() launches SearchDeviceService
     * only while this is false and then sets it true. stopService() and the exit dialog stop the
     * service only while it is true and then set it false.
     */
    public static boolean isStopService = true;

    private SlideMenu menuView;

    private TextView userNameView;
    private CircleImageView userIconView;

    private ListView listView;

    public Button editButton;

    public HandlerUtil.HandlerMessage handler;
    public MainPagerAdapter pagerAdapter;

    private TextView nameView;
    private TextView weatherView;
    private ViewPager viewPager;
    private ViewGroup group;

    private Dialog dialog;

    private RealTime realTime;
    private ElectricAppliance electricAppliance;
    private Alarm alarm;
    private CheckDeviceState checkDeviceState;
    private Weather weather;//获取天气

    private ScreenListener screenListener;

    private MyBroadcastReciver myBroadcastRecive;

    private AddControlView addControlView;

    /**
     * Index of the pager page currently shown. It drives which indicator dot is highlighted, and
     * showPageCount clamps it when the page count shrinks.
     */
    private int currentPage = 0;
    /**
     * Last whole-number electricity value shown on the menu. showTotalChannelElectricity sets it
     * only when a numeric value was derived, and case 6 resets it to 0 when the device changes.
     */
    public int curElectricity = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with theme1 for the status bar; getOpenClose switches between theme1 and theme2
        // as the slide menu opens and closes.
        Tooles.setWindowStatusBarColor(this, R.color.act_main_theme1);
        // Publishes this activity through a static field so other code can reach it.
        // handlerMessage checks the field before dismissing the loading dialog, and onDestroy
        // clears it.
        StaticDatas.mainActivity = this;
        StaticDatas.isRealTimeUDP = true;
        StaticDatas.isRealTimeUDP1 = true;
        // The handler must exist before connectionDevice runs, because the login request is given
        // this handler to report its result on.
        handler = new HandlerUtil.HandlerMessage(this);
        // Runs before setContentView. It can show the loading dialog immediately, and it returns
        // without a dialog when there is no network or no login id.
        connectionDevice();
        setContentView(R.layout.main);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        ImageView logoImage = (ImageView) findViewById(R.id.logo);
        ViewGroup.LayoutParams logoParams = logoImage.getLayoutParams();
        // Scales the logo to the screen height against a 1184 px reference. For example, a height
        // of 1920 gives 1920*120/1184 = 194 px high and 1920*140/1184 = 227 px wide after
        // truncation.
        logoParams.height = (int) (height * 120 / 1184f);
        logoParams.width = (int) (height * 140 / 1184f);
        logoImage.setLayoutParams(logoParams);
        menuView = (SlideMenu) findViewById(R.id.slideMenu);
        menuView.setCallMessage(this);
        userNameView = (TextView) findViewById(R.id.user_name);
        userIconView = (CircleImageView) findViewById(R.id.user_icon);
        listView = (ListView) findViewById(R.id.leftmenu_list);
        editButton = (Button) findViewById(R.id.ng_edit);
        nameView = (TextView) findViewById(R.id.device_name);
        weatherView = (TextView) findViewById(R.id.weather);
        viewPager = (ViewPager) findViewById(R.id.pager);
        group = (ViewGroup) findViewById(R.id.viewGroup);
        viewPager.setOnPageChangeListener(pageChangeListener);
        LeftMenuAdapter menuAdapter = new LeftMenuAdapter(this);
        listView.setAdapter(menuAdapter);
        pagerAdapter = new MainPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // initDatas reads the cache and starts the workers. It runs after all views are bound,
        // because it writes to nameView.
        initDatas();
        showUserinfo();
        //延时请求存储权限
        boolean isStorage = Boolean.valueOf(Tooles.readStorage(this));
        if (isStorage) {
            handler.sendEmptyMessageDelayed(99, 3000);
            Tooles.saveStorage(false, this);
        }
        //同步设备
        synchronousDevices();
        // The upgrade check is one-shot: the static flag is cleared before the version request is
        // sent.
        if (StaticDatas.isAppUpgradeVersion) {
            StaticDatas.isAppUpgradeVersion = false;
            newAppVersion();
        }
        isStopService = true;
        SysApplication.getInstance().addActivity(this);
        if (StaticDatas.deviceData != null) {
            Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
        }
        //通知权限提示
        boolean isEnabled = Tooles.isNotificationEnabled(this);
        if (isEnabled) {
            if (!Tooles.isEnableV26(this) && Tooles.readNotification(this).equals("true")) {
                notificationSetting();
            }
        } else {
            if (Tooles.readNotification(this).equals("true")) {
                notificationSetting();
            }
        }

    }

    /**
     * Teardown order matters. The receiver and screen listener are removed first so no callback
     * can restart work. stop(true) then kills the workers and sends logout, the static caches are
     * emptied, and pending handler messages are dropped so none reach the destroyed activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (myBroadcastRecive != null) {
            unregisterReceiver(myBroadcastRecive);
        }
        StaticDatas.mainActivity = null;
        if (screenListener != null) {
            screenListener.unregisterListener();
            screenListener = null;
        }
        stop(true);

        if (StaticDatas.realTimeData != null) {
            StaticDatas.realTimeData.getDatas().clear();
            StaticDatas.realTimeData = null;
        }
        if (StaticDatas.nodeDatas != null) {
            StaticDatas.nodeDatas.clear();
        }
        if (StaticDatas.channelDatas != null) {
            StaticDatas.channelDatas.clear();
        }
        if (StaticDatas.eleApplData != null) {
            StaticDatas.eleApplData.getDatas().clear();
            StaticDatas.eleApplData = null;
        }
        if (StaticDatas.channelEleAppDatas != null) {
            StaticDatas.channelEleAppDatas.clear();
        }
        if (StaticDatas.alarmData != null) {
            StaticDatas.alarmData.getAlarmDatas().clear();
            StaticDatas.alarmData.getStateDatas().clear();
            StaticDatas.alarmData = null;
        }
        if (StaticDatas.eleAppStateDatas != null) {
            StaticDatas.eleAppStateDatas.clear();
        }
        StaticDatas.channelStates.clear();
        // Removes every queued message, including the delayed code 99 and any code 5 posted by
        // readCacheDatas.
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    /**
     * Only the first back press of a gesture (repeat count 0) opens the exit dialog. Returning
     * true for every key means no key event, back included, reaches the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dialog();
        }
        return true;
    }

    /**
     * Exit confirmation. On confirm it sends logout, clears the session statics, stops
     * SearchDeviceService if isStopService says it should be, and then closes the app through
     * SysApplication.exit().
     */
    private void dialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确定要退出应用吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                IntefaceManager.sendLogout();

                StaticDatas.client = null;
                StaticDatas.accountData = null;
                StaticDatas.accountClient = null;
                StaticDatas.userId = null;
                StaticDatas.userDevices.clear();
                StaticDatas.isActive = false;
                if (MainActivity.isStopService) {
                    try {
                        // If the running-service check throws, the catch still issues stopService,
                        // so the service is stopped either way.
                        if (Tooles.isServiceRunning(MainActivity.this, "com.brararen.services.SearchDeviceService")) {
                            stopService(new Intent(MainActivity.this, SearchDeviceService.class));
                        }
                    } catch (Exception e) {
                        stopService(new Intent(MainActivity.this, SearchDeviceService.class));
                    }
                    MainActivity.isStopService = false;
                }
                SysApplication.getInstance().exit();
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Re-registers every locally stored device with the server, walking the list from last to
     * first. This runs only when checkNetState is not 0, the list is not empty and a non-empty
     * userId is set. Replies go to handler.
     */
    private void synchronousDevices() {
        int state = Tooles.checkNetState(this);
        DevicesDB devicesDB = new DevicesDB(this);
        devicesDB.open();
        List<DeviceData> devices = devicesDB.getDevices();
        devicesDB.close();
        if (state != 0 && devices.size() > 0 && StaticDatas.userId != null && StaticDatas.userId.length() > 0) {
            for (int i = devices.size() - 1; i > -1; i--) {
                DeviceData data = devices.get(i);
                IntefaceManager.sendAddDevice(data, handler);
            }
        }
    }

    /**
     * Central dispatcher for the codes posted by IntefaceManager requests, by readCacheDatas and
     * by this class itself. 1 is weather, 2 and 4 are failed logins, 3 is a successful login, 5 is
     * electricity, 6 is a device switch, 7 refreshes name and weather, 8 is user info, 9 deletes a
     * device, 20 is an app version, 99 is the storage permission and 110 triggers WiringPostTimer.
     */
    public void handlerMessage(Message msg) {
        int code = msg.what;
        switch (code) {
            case 1:
                // Joins the two weather fields with a full-width comma. Wendu "25" with type "X"
                // shows "25，X"; a type alone shows just the type; a wendu alone shows just the
                // wendu. When both are empty the view keeps its old text.
                WeatherData weatherData = (WeatherData) msg.getData().getParcelable("WeatherData");
                String weatherText = weatherData.getWendu();
                String type = weatherData.getType();
                if (type != null && type.length() > 0) {
                    if (weatherText != null && weatherText.length() > 0) {
                        weatherText += "，" + type;
                    } else {
                        weatherText = type;
                    }
                }
                if (weatherView != null && weatherText != null && weatherText.length() > 0) {
                    weatherView.setText(weatherText);
                }
                break;
            case 2:
                String loginId = StaticDatas.deviceData.getLoginId();
                String passwork = StaticDatas.deviceData.getPasswork();
                // A failed LAN attempt is retried once over WAN. The retry switches WanORLan
                // first, so a second failure takes the else branch and reports the error.
                if (StaticDatas.WanORLan.equals("LAN")) {
                    StaticDatas.WanORLan = "WAN";
                    IntefaceManager.sendLogin(loginId, passwork, handler, false);
                } else {
                    if (dialog != null && dialog.isShowing() && StaticDatas.mainActivity != null) {
                        dialog.dismiss();
                    }
                    String failMessage;
                    // Prefers the device's stored failure text, falling back to the default
                    // offline message.
                    if (StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0) {
                        failMessage = StaticDatas.deviceData.getFailMessage();
                    } else {
                        failMessage = "连接的设备不在线";
                    }
                    // A device seen by UDP on the local network overrides the message with
                    // "局域网在线". For such a device, code 110 is queued unless its login id starts
                    // with "187". Otherwise the no-network text replaces the message when
                    // checkNetState returns 0.
                    if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
                        failMessage = "局域网在线";
                        if (!StaticDatas.deviceData.getLoginId().substring(0, 3).equals("187")) {
                            handler.sendEmptyMessage(110);
                        }
                    } else {
                        int netType = Tooles.checkNetState(this);
                        if (netType == 0) {
                            failMessage = "无网络，请检查网络是否连接！";
                        }
                    }
                    StaticDatas.deviceData.setFailMessage(failMessage);
                    StaticDatas.deviceData.setOnline(false);
                    Toast.makeText(this, failMessage, Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (dialog != null && dialog.isShowing() && StaticDatas.mainActivity != null) {
                    dialog.dismiss();
                }
                // Successful login: the device is marked logged in and online before the
                // electricity request is sent. The SSID is requested only on a WAN route.
                StaticDatas.deviceData.setLogin(true);
                StaticDatas.deviceData.setOnline(true);
                if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
                    if (!StaticDatas.deviceData.getLoginId().substring(0, 3).equals("187")) {
                        handler.sendEmptyMessage(110);
                    }
                }
                IntefaceManager.sendElectricity(handler);
                if (StaticDatas.WanORLan != null && StaticDatas.WanORLan.equals("WAN") && StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
                    IntefaceManager.sendGetSSID();
                }
                break;
            case 4:
                // Same fallback as case 2, but the failure text defaults to "设备连接失败" and does not
                // read the device's stored failure message.
                loginId = StaticDatas.deviceData.getLoginId();
                passwork = StaticDatas.deviceData.getPasswork();
                if (StaticDatas.WanORLan.equals("LAN")) {
                    StaticDatas.WanORLan = "WAN";
                    IntefaceManager.sendLogin(loginId, passwork, handler, false);
                } else {
                    if (dialog != null && dialog.isShowing() && StaticDatas.mainActivity != null) {
                        dialog.dismiss();
                    }
                    String failMessage = "设备连接失败";
                    if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
                        failMessage = "局域网在线";
                        if (!StaticDatas.deviceData.getLoginId().substring(0, 3).equals("187")) {
                            handler.sendEmptyMessage(110);
                        }
                    } else {
                        int netType = Tooles.checkNetState(this);
                        if (netType == 0) {
                            failMessage = "无网络，请检查网络是否连接！";
                        }
                    }
                    StaticDatas.deviceData.setFailMessage(failMessage);
                    StaticDatas.deviceData.setOnline(false);
                    Toast.makeText(this, failMessage, Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                showTotalChannelElectricity((ElectricityData) msg.getData().getSerializable("ElectricityData"));
                break;
            case 6:
                // Device switch: the caches are rebuilt for the new login id and name and weather
                // are reset. The electricity shown drops to 0 until a fresh value arrives, and
                // edit mode is left with the delete icon restored and the button hidden before the
                // pager reloads.
                readCacheDatas();
                if (nameView != null) {
                    nameView.setText("");
                }
                if (nameView != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getName() != null && StaticDatas.deviceData.getName().length() > 0) {
                    String Name = StaticDatas.deviceData.getName();
                    nameView.setText(Name);
                }
                if (weatherView != null) {
                    weatherView.setText("");
                }
                if (StaticDatas.deviceData != null) {
                    IntefaceManager.sendWeather(StaticDatas.deviceData.getCity(), handler);
                }
                curElectricity = 0;
                if (pagerAdapter != null && pagerAdapter.menuAdapter != null) {
                    pagerAdapter.menuAdapter.electricity = curElectricity;
                    pagerAdapter.menuAdapter.notifyDataSetChanged();
                }
                if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
                    IntefaceManager.sendElectricity(handler);
                }
                if (StaticDatas.WanORLan != null && StaticDatas.WanORLan.equals("WAN") && StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
                    IntefaceManager.sendGetSSID();
                }
                editButton.setVisibility(View.GONE);
                editButton.setSelected(false);
                editButton.setBackgroundResource(R.drawable.icon_delete_normal);
                editButton.setText("");
                if (pagerAdapter != null) {
                    pagerAdapter.updateData();
                }
                break;
            case 7:
                if (StaticDatas.deviceData != null) {
                    if (nameView != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getName() != null && StaticDatas.deviceData.getName().length() > 0) {
                        nameView.setText(StaticDatas.deviceData.getName());
                    }
                    IntefaceManager.sendWeather(StaticDatas.deviceData.getCity(), handler);
                }
                break;
            case 8:
                // The server copy of the user's profile replaces the cached one shown by
                // showUserinfo. The icon is loaded only when a URL is present.
                UserData userData = (UserData) msg.getData().getSerializable("Data");
                if (userData != null) {
                    String iconURL = userData.getIconURL();
                    String nickName = userData.getNickName();
                    if (iconURL != null && iconURL.length() > 0) {
                        //加载图片
                        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(iconURL, userIconView);
                    }
                    userNameView.setText(nickName);
                }
                break;
            case 9:
                // Removes the local record for the given mac. Empty or missing values are ignored.
                String mac = msg.getData().getString("mac");
                if (mac != null && mac.length() > 0) {
                    System.out.println("-------设备号：" + mac);
                    //删除设备信息
                    DevicesDB devicesDB = new DevicesDB(this);
                    devicesDB.open();
                    devicesDB.delete(mac);
                    devicesDB.close();
                }
                break;
            case 20:
                try {
                    if (msg.obj != null) {
                        // The server remark uses '@' as its line separator. An upgrade dialog
                        // appears only when appName equals this package, the URL is longer than 10
                        // characters and appVersion differs from Tooles.readAppVersion. Any
                        // exception during this, such as a null remark or appName, is swallowed
                        // and no dialog is shown.
                        AppVersionData versionData = (AppVersionData) msg.obj;
                        String appUrl = versionData.getAppUrl();
                        String remark = versionData.getRemark();
                        String appName = versionData.getAppName();
                        String appVersion = versionData.getAppVersion();
                        versionData.getPlatformVersion();
                        String nativeVersion = Tooles.readAppVersion(this);
                        //将服务器的换行符，替换为“\n”
                        remark = remark.replace("@", "\n");
                        //判断appName是否与包名一致（是否是此APP的版本号）
                        if (appName.equals("com.brararen.activity") && appUrl != null && appUrl.length() > 10) {
                            if (!appVersion.equals(nativeVersion)) appUpgrade(appVersion, appVersion, appUrl, remark);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 99:
                //系统为6.0以上时，需要获取手机存储权限
                if (StaticDatas.isStorage) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)) {
                            requestPermissions(new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    },
                                    1);
                            StaticDatas.isStorage = false;
                        }
                    }
                }
                break;
            case 110:
                // Queued from cases 2, 3 and 4 for UDP-visible devices whose login id does not
                // start with "187".
                WiringPostTimer.getInstance(this);
                break;
            default:
                break;
        }
    }

    //连接设备
    private void connectionDevice() {
        // Tries LAN only when checkNetState returns 2 and the locally discovered entry has an IP
        // and is not UDP; that IP and port are copied into the current device. In every other case
        // it logs in over WAN, first copying IP, port, SSID and the UDP flag when the discovered
        // entry is a UDP one. handlerMessage cases 2 and 4 fall back from LAN to WAN.
        int state = Tooles.checkNetState(this);
        if (state == 0) {
            return;
        }
        if (StaticDatas.deviceData == null || StaticDatas.deviceData.getLoginId() == null || StaticDatas.deviceData.getLoginId().length() <= 0) {
            return;
        }
        dialog = Tooles.createLoadingDialog(this, "连接设备中，请稍等...");
        dialog.show();
        // StaticDatas.deviceDatas is looked up with the upper-cased login id.
        String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
        String passwork = StaticDatas.deviceData.getPasswork();
        DeviceData deviceData = StaticDatas.deviceDatas.get(loginId);

        if (state == 2) {
            if (deviceData != null && deviceData.getIp() != null && deviceData.getIp().length() > 0 && !deviceData.isUDP()) {
                StaticDatas.WanORLan = "LAN";
                StaticDatas.deviceData.setIp(deviceData.getIp());
                StaticDatas.deviceData.setPort(deviceData.getPort());
                IntefaceManager.sendLogin(loginId, passwork, handler, false);
            } else {
                if (deviceData != null && deviceData.getIp() != null && deviceData.getIp().length() > 0 && deviceData.isUDP()) {
                    StaticDatas.deviceData.setIp(deviceData.getIp());
                    StaticDatas.deviceData.setPort(deviceData.getPort());
                    StaticDatas.deviceData.setSsID(deviceData.getSsID());
                    StaticDatas.deviceData.setUDP(true);
                }
                StaticDatas.WanORLan = "WAN";
                IntefaceManager.sendLogin(loginId, passwork, handler, false);
            }
        } else {
            if (deviceData != null && deviceData.getIp() != null && deviceData.getIp().length() > 0 && deviceData.isUDP()) {
                StaticDatas.deviceData.setIp(deviceData.getIp());
                StaticDatas.deviceData.setPort(deviceData.getPort());
                StaticDatas.deviceData.setSsID(deviceData.getSsID());
                StaticDatas.deviceData.setUDP(true);
            }
            StaticDatas.WanORLan = "WAN";
            IntefaceManager.sendLogin(loginId, passwork, handler, false);
        }
    }

    /**
     * Shows the cached profile file for the current userId at once, then always asks the server
     * for a fresh copy, which arrives as code 8. A read error leaves the views as they are.
     */
    private void showUserinfo() {
        String url = StaticDatas.baseSaveUrl + "/Cache/userinfo_" + StaticDatas.userId;
        File file = new File(url);
        if (file.exists()) {
            try {
                String userInfo = Tooles.readCacheFile(url);
                UserData userData = AnalyticalTooles.analyticalUserInfo(userInfo);
                if (userData != null) {
                    String iconURL = userData.getIconURL();
                    String nickName = userData.getNickName();
                    if (iconURL != null && iconURL.length() > 0) {
                        //加载图片
                        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(iconURL, userIconView);
                    }
                    userNameView.setText(nickName);
                }
            } catch (IOException e) {
            }
        }
        IntefaceManager.sendUserInfo(handler);
    }

    //个人信息
    public void headerAction(View v) {
        startActivity(new Intent(this, PersonalActivity.class));
    }

    //弹出选择设备
    public void selectDeviceAction(View v) {
        new MainDevicesView.Builder(this).create().show();
    }

    //弹出主菜单
    public void menuAction(View v) {
        menuView.toggleMenu();
    }

    //打开电箱页面
    public void addAction(View v) {
        Intent intent = new Intent(this, ElectricBoxActivity.class);
        startActivity(intent);
    }

    //切换编辑状态
    public void editAction(View v) {
        editButton.setSelected(!editButton.isSelected());
        if (editButton.isSelected()) {
            editButton.setBackgroundColor(Color.TRANSPARENT);
            editButton.setText("完成");
        } else {
            editButton.setBackgroundResource(R.drawable.icon_delete_normal);
            editButton.setText("");
        }
        if (pagerAdapter != null) {
            pagerAdapter.updateMenuAdapter();
        }
    }

    //主界面部分功能点击事件
    public void itemAction(View v) {
        // Without a selected device every item opens the electric box screen, whatever its tag.
        // Otherwise the Integer tag picks the feature screen.
        if (StaticDatas.deviceData == null) {
            Intent intent = new Intent(this, ElectricBoxActivity.class);
            startActivity(intent);
            return;
        }
        Intent intent = null;
        switch ((Integer) v.getTag()) {
            case 0:
                intent = new Intent(this, SwitchActivity.class);
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(this, TimerActivity.class);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(this, ElectricityActivity.class);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(this, SceneActivity.class);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(this, LeakActivity.class);
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(this, InformationActivity.class);
                startActivity(intent);
                break;
            case 6:
                // A saved camera type asks for confirmation before launching its app. "重选" reopens
                // the camera picker instead. With no saved type the picker opens directly.
                String type = Tooles.getCameraType(this);
                if (type != null && type.length() > 0) {
                    String cameraName = "海康威视摄像机";
                    if (type.equals("2")) {
                        cameraName = "360智能摄像机";
                    } else if (type.equals("3")) {
                        cameraName = "小蚁智能摄像机";
                    } else if (type.equals("4")) {
                        cameraName = "智能云摄像机";
                    } else if (type.equals("5")) {
                        cameraName = "大华摄像机";
                    } else if (type.equals("6")) {
                        cameraName = "Eyizco摄像机";
                    }
                    String showMsg = "您确认打开" + cameraName + "？";
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage(showMsg);
                    builder.setNegativeButton("重选", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CamerasView.Builder cb = new CamerasView.Builder(MainActivity.this);
                            cb.create().show();
                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Maps the saved type "1" to "6" to an app package. Any other type
                            // leaves packageName empty, so nothing is launched. An installed app
                            // is opened; otherwise a toast asks the user to install it.
                            String packageName = "";
                            String cameraName = "";
                            if (type.equals("1")) {
                                cameraName = "海康威视摄像机";
                                packageName = "com.videogo";
                            } else if (type.equals("2")) {
                                cameraName = "360智能摄像机";
                                packageName = "com.qihoo.camera";
                            } else if (type.equals("3")) {
                                cameraName = "小蚁摄像机";
                                packageName = "com.ants360.yicamera";
                            } else if (type.equals("4")) {
                                cameraName = "智能云";
                                packageName = "vstc.eye4zx.client";
                            } else if (type.equals("5")) {
                                cameraName = "大华摄像机";
                                packageName = "com.mm.android.direct.gdmssphoneLite";
                            } else if (type.equals("6")) {
                                cameraName = "Eyizco摄像机";
                                packageName = "com.eyizco.cameraeyizco";
                            }

                            if (packageName.length() > 0) {
                                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                                if (intent != null) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(MainActivity.this, "请安装" + cameraName + "客户端！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    CustomDialog customDialog = builder.create();
                    customDialog.setCanceledOnTouchOutside(true);
                    customDialog.show();
                } else {
                    CamerasView.Builder cb = new CamerasView.Builder(MainActivity.this);
                    cb.create().show();
                }
                break;
            case 7:
                intent = new Intent(this, PanelControlActivity.class);
                startActivity(intent);
                break;
            case 8:
                intent = new Intent(this, EleAppStateActivity.class);
                startActivity(intent);
                break;
            case 9:
                if (addControlView != null) {
                    addControlView.dismiss(2);
                }
                intent = new Intent(this, ControlSwitchActivity.class);
                startActivity(intent);
                break;
            case 10:
                if (addControlView != null) {
                    addControlView.dismiss(2);
                }
                // Launches the external package only when it is installed; otherwise nothing
                // happens.
                intent = getPackageManager().getLaunchIntentForPackage("com.aliyun.alink");
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            case 11:
                if (addControlView != null) {
                    addControlView.dismiss(2);
                }
                intent = new Intent(this, ControlDeviceActivity.class);
                // Both entries open ControlDeviceActivity and differ only in the "type" extra, -2
                // here and -3 in the next case.
                intent.putExtra("type", -2);
                startActivity(intent);
                break;
            case 12:
                if (addControlView != null) {
                    addControlView.dismiss(2);
                }
                intent = new Intent(this, ControlDeviceActivity.class);
                intent.putExtra("type", -3);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void popupClickAction(View v) {
        if (addControlView != null) {
            addControlView.dismiss(1);
        }
    }

    //点击选择弹出菜单
    public void menuClickAction(View v) {
        Intent intent;
        // Tag 0 only closes the slide menu, tags 1 to 6 open screens, and any other tag does
        // nothing.
        switch ((Integer) v.getTag()) {
            case 0:
                menuView.closeMenu();
                break;
            case 1:
                intent = new Intent(this, InstallationActivity.class);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(this, AppPasswordActivity.class);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(this, ProblemsActivity.class);
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(this, SetupActivity.class);
                startActivity(intent);
                break;
            case 6:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
        }
    }

    //点击控制
    public void controlAction(View v) {
        // Editing mode disables switching so a tap can only mean delete.
        if (editButton.isSelected()) {
            return;
        }
        final ChannelData data = (ChannelData) v.getTag();
        if (data == null || data.getInfoId() == null) {
            return;
        }
        final String channelId = data.getInfoId();
        // Info ids "-1", "-2" and "-3" are treated as offline entries and only produce a toast.
        if (channelId.equals("-1") || channelId.equals("-2") || channelId.equals("-3")) {
            String msg = data.getName() + "不在线！";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!check(data)) {
            return;
        }

        String name = data.getName();
        String showMsg = "您确定开启" + name + "？";
        // isOc true means the channel is currently closed-in, so the prompt offers to switch it
        // off. The confirmed command sends the inverse of isOc with no callback.
        if (data.isOc()) {
            showMsg = "您确定关断" + name + "？";
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(showMsg);
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                IntefaceManager.sendOpenClose(channelId, !data.isOc(), null);
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    //删除控制
    public void deleteSwitchAction(View v) {
        // Works only in edit mode; the pager is reloaded only when the database reports the row
        // was deleted.
        if (!editButton.isSelected()) {
            return;
        }
        final ChannelData data = (ChannelData) v.getTag();
        if (data == null || data.getInfoId() == null) {
            return;
        }
        final int indexId = data.getIndexId();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("您确定删除此控制？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ControlSwitchsDB switchsDB = new ControlSwitchsDB(MainActivity.this);
                switchsDB.open();
                boolean result = switchsDB.delete(indexId);
                switchsDB.close();
                if (result && pagerAdapter != null) {
                    pagerAdapter.updateData();
                }
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Gate before any switch command, checked in order: network present, device online, then the
     * channel allowing remote control. Each failure shows its own toast and returns false. The
     * offline toast prefers the device's stored failure message.
     */
    private boolean check(ChannelData data) {
        int netType = Tooles.checkNetState(MainActivity.this);
        if (netType == 0) {
            Toast.makeText(MainActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StaticDatas.deviceData == null || !StaticDatas.deviceData.isOnline()) {
            //连接的设备不在线
            String failMessage = "您连接的电箱不在线！";
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0) {
                failMessage = StaticDatas.deviceData.getFailMessage();
            }
            Toast.makeText(MainActivity.this, failMessage, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (data == null || !data.isEnablectrl()) {
            String name = data.getName();
            name = (name == null || name.length() == 0) ? "此开关" : name;
            name += "已手动关闭，请手动打开再操作！";
            Toast.makeText(MainActivity.this, name, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Handles three broadcasts: "cn.update.realtime", "cn.update.alarm" and the connectivity
     * change.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cn.update.realtime")) {
                // Refreshes the pager only when realtime data holds at least one channel.
                if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
                    if (pagerAdapter != null) {
                        pagerAdapter.updateMenuAdapter();
                    }
                }
            } else if (action.equals("cn.update.alarm")) {
                //1.收到信息提醒界面
                if (StaticDatas.alarmData != null
                        && StaticDatas.deviceData != null
                        && StaticDatas.alarmData.getAlarmDatas() != null
                        && StaticDatas.alarmData.getAlarmDatas().size() > 0
                        && !StaticDatas.alarmData.getAlarmDatas().get(0).isIsread()
                        && StaticDatas.isShowNewAlarm) {
                    // The empty branches let online or UDP-visible devices continue; any other
                    // device drops the alarm.
                    if (StaticDatas.deviceData.isOnline()) {

                    } else if (StaticDatas.deviceData.isUDP()) {

                    } else {
                        return;
                    }

                    AlarmRecData alarmRecData = StaticDatas.alarmData.getAlarmDatas().get(0);
                    String mAlarmMessage = alarmRecData.getInfo();
                    if (mAlarmMessage != null) {
                        if (mAlarmMessage.equals("通讯告警") || mAlarmMessage.equals("通讯报警")) {
                            return;
                        }
                    }
                    String mac = alarmRecData.getMac();
                    if (mac != null && mac.length() > 0) {
                        mac = mac.toUpperCase();
                    }
                    // Alarms from another box are ignored; the mac and the login id are compared
                    // upper-cased.
                    if (mac != null && StaticDatas.deviceData.getLoginId() != null && !mac.equals(StaticDatas.deviceData.getLoginId().toUpperCase())) {
                        //告警不属于当前设备
                        return;
                    }
                    //告警日期早于今天，就过滤之
                    String alarmDateTime = alarmRecData.getDatetime();
                    if (alarmDateTime != null && alarmDateTime.length() > 0) {
                        try {
                            // Formatting and re-parsing today strips the time of day, so compareTo
                            // > 0 means the alarm day is before today. A parse failure keeps the
                            // alarm.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            Date cDate = format.parse(format.format(new Date()));
                            Date aDate = format.parse(alarmDateTime);
                            int size = cDate.compareTo(aDate);
                            if (size > 0) {
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                    //如果接到的告警信息为最新的时间告警信息，弹出来，否则不弹出
                    String alarmTime = alarmRecData.getDatetime();
                    // The stored time is read before being overwritten with this alarm's time. The
                    // alarm is shown only if it is strictly later than the previously stored one.
                    // size starts at 1, so a parse failure or no earlier stored time lets it
                    // through.
                    String saveTime = Tooles.getNewAlarmTime(context);
                    if (alarmTime != null && alarmTime.length() > 0 && alarmTime.contains("-") && alarmTime.contains(":")) {
                        Tooles.saveNewAlarmTime(alarmTime, context);
                        if (saveTime != null && saveTime.length() > 0 && saveTime.contains("-") && saveTime.contains(":")) {
                            int size = 1;
                            Date alarnDate;
                            Date saveDate;
                            try {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                alarnDate = simpleDateFormat.parse(alarmTime);
                                saveDate = simpleDateFormat.parse(saveTime);
                                size = alarnDate.compareTo(saveDate);
                            } catch (Exception e) {
                            }

                            if (size <= 0) {
                                return;
                            }
                        }
                    }

                    //根据告警信息在设置中查看是否已经被屏蔽
                    String report = mAlarmMessage;
                    // Drops alarms whose code from Tooles.getAlarmNumber appears in the
                    // comma-separated alarm setting. For example, a code "3" with the setting
                    // "1,3" is suppressed.
                    String isReport = Tooles.getAlarmNumber(report);
                    String alarmSetting = Tooles.getAlarmSetting(MainActivity.this, null);
                    if (!(isReport.length() <= 0 || alarmSetting == null || alarmSetting.length() <= 0)) {
                        List<String> reportList = Arrays.asList(alarmSetting.split(","));
                        if (reportList.contains(isReport)) {
                            return;
                        }

                    }
                    Intent intent2 = new Intent(context, ShowNewInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AlarmRecData", alarmRecData);
                    intent2.putExtras(bundle);
                    // NEW_TASK lets the activity start from the receiver's context, which is not
                    // an activity.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {//网络状态变化时接收此广播
                // EXTRA_NETWORK_TYPE defaults to -1, so a broadcast without it does nothing.
                int type = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    //切换到移动网络
                    StaticDatas.deviceDatas.clear();
                    if (StaticDatas.deviceData != null) {
                        StaticDatas.deviceData.setUDP(false);
                    }
                    if (StaticDatas.WanORLan.equals("LAN")) {
                        StaticDatas.WanORLan = "WAN";
                        if (checkDeviceState != null) {
                            checkDeviceState.checkingDevice();
                        }
                    }
                }
            }
        }
    }

    /**
     * Wires the screen listener, loads caches, starts the workers and then registers the receiver.
     * start() must follow readCacheDatas so the workers begin from the freshly loaded static data.
     */
    private void initDatas() {
        if (StaticDatas.deviceData != null && StaticDatas.deviceData.getName() != null && StaticDatas.deviceData.getName().length() > 0) {
            String Name = StaticDatas.deviceData.getName();
            nameView.setText(Name);
        }
        /**
         *  创建ScreenListener对象，在Activity中初始注册屏幕监听
         */
        screenListener = new ScreenListener(this);
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {

            }

            @Override
            public void onScreenOn() {
                // Restarts the workers on screen on only when the session is active and no account
                // client is set.
                if (StaticDatas.isActive && StaticDatas.accountClient == null) {
                    start();
                }
            }

            @Override
            public void onScreenOff() {
                //应用启动页面密码判断
                SharedPreferences sp = getSharedPreferences("appPassWord", Context.MODE_PRIVATE);
                String appPassWord = sp.getString("app_password", "");
                // With an app password set and SysApplication.check() returning false, the gesture
                // lock opens with type 2 and request code 800. SysApplication.isLock prevents a
                // second lock screen from being stacked.
                if (appPassWord != null && appPassWord.length() > 0) {
                    boolean isLock = SysApplication.getInstance().check();
                    if (!isLock) {
                        if (!SysApplication.isLock) {
                            SysApplication.isLock = true;
                            Intent intent = new Intent(MainActivity.this, GesturesPasswordActivity.class);
                            intent.putExtra("type", 2);
                            startActivityForResult(intent, 800);
                        }
                    }
                }

                // Turning the screen off while active kills the workers, sends logout and stops
                // the search service, which also resets LAN state.
                if (StaticDatas.isActive) {
                    stop(true);
                    stopService();
                }
            }
        });
        readCacheDatas();
        start();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.update.realtime");
        filter.addAction("cn.update.alarm");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络变化接收
        myBroadcastRecive = new MyBroadcastReciver();
        registerReceiver(myBroadcastRecive, filter);
    }

    /**
     * Clears every static cache first, so a device switch never shows the previous device's data.
     * Then, if a login id exists, it parses the per-device files realTime_, electricApp_ and
     * alarm_ into StaticDatas. A missing or unreadable file leaves that cache null.
     */
    private void readCacheDatas() {
        if (StaticDatas.realTimeData != null) {
            StaticDatas.realTimeData.getDatas().clear();
            StaticDatas.realTimeData.getTotalRoadDatas().clear();
            StaticDatas.realTimeData.getLineDatas().clear();
            StaticDatas.realTimeData = null;
        }
        if (StaticDatas.nodeDatas != null) {
            StaticDatas.nodeDatas.clear();
        }
        if (StaticDatas.channelDatas != null) {
            StaticDatas.channelDatas.clear();
        }
        if (StaticDatas.eleApplData != null) {
            StaticDatas.eleApplData.getDatas().clear();
            StaticDatas.eleApplData = null;
        }
        if (StaticDatas.channelEleAppDatas != null) {
            StaticDatas.channelEleAppDatas.clear();
        }
        if (StaticDatas.alarmData != null) {
            StaticDatas.alarmData.getAlarmDatas().clear();
            StaticDatas.alarmData.getStateDatas().clear();
            StaticDatas.alarmData = null;
        }
        if (StaticDatas.eleAppStateDatas != null) {
            StaticDatas.eleAppStateDatas.clear();
        }
        if (StaticDatas.channelStates != null) {
            StaticDatas.channelStates.clear();
        }
        if (StaticDatas.deviceData == null || StaticDatas.deviceData.getLoginId() == null) {
            return;
        }

        // 判断报文是否存在
        String folderUrl = StaticDatas.baseSaveUrl + "/Cache/";
        File folder = new File(folderUrl);
        // Creates the Cache folder on first use so later cache writes have a directory.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String realTime = StaticDatas.baseSaveUrl + "/Cache/realTime_" + StaticDatas.deviceData.getLoginId();
        File realTimeFile = new File(realTime);
        if (realTimeFile.exists()) {
            try {
                String realTimeData = Tooles.readCacheFile(realTime);
                if (realTimeData != null && realTimeData.length() > 0) {
                    StaticDatas.realTimeData = AnalyticalTooles.analyticalRealTimeData(realTimeData, this);
                }
            } catch (IOException e) {
            }
        }
        String electricApp = StaticDatas.baseSaveUrl + "/Cache/electricApp_" + StaticDatas.deviceData.getLoginId();
        File electricAppFile = new File(electricApp);
        if (electricAppFile.exists()) {
            try {
                String eleAppData = Tooles.readCacheFile(electricApp);
                if (eleAppData != null && eleAppData.length() > 0) {
                    StaticDatas.eleApplData = AnalyticalTooles.analyticalEleApplData(eleAppData);
                }
            } catch (IOException e) {
            }
        }
        String alarm = StaticDatas.baseSaveUrl + "/Cache/alarm_" + StaticDatas.deviceData.getLoginId();
        File alarmFile = new File(alarm);
        if (alarmFile.exists()) {
            try {
                String alarmData = Tooles.readCacheFile(alarm);
                if (alarmData != null && alarmData.length() > 0) {
                    StaticDatas.alarmData = AnalyticalTooles.analyticalAlarmData(alarmData);
                }
            } catch (IOException e) {
            }
        }
        String electricity = StaticDatas.baseSaveUrl + "/Cache/electricity_" + StaticDatas.deviceData.getLoginId();
        File electricityFile = new File(electricity);
        if (electricityFile.exists()) {
            try {
                String electricityData = Tooles.readCacheFile(electricity);
                if (electricityData != null && electricityData.length() > 0) {
                    ElectricityData eData = AnalyticalTooles.analyticalElectricityData(electricityData);
                    if (eData != null) {
                        // Electricity is not stored in StaticDatas. It is posted as code 5, so the
                        // display goes through showTotalChannelElectricity on the handler.
                        Message message = new Message();
                        message.what = 5;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ElectricityData", eData);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Safe to call repeatedly: each worker is created and started only while its field is null,
     * and stop() nulls them. Without a selected device only the service step runs.
     */
    public void start() {
        try {
            if (!isStopService) {
                startService(new Intent(this, SearchDeviceService.class));
                isStopService = true;
            }
        } catch (Exception e) {
        }
        if (StaticDatas.deviceData == null) {
            return;
        }
        if (realTime == null) {
            realTime = new RealTime(this);
            realTime.start();
        }
        if (electricAppliance == null) {
            electricAppliance = new ElectricAppliance(this);
            electricAppliance.start();
        }
        if (alarm == null) {
            alarm = new Alarm(this);
            alarm.start();
        }
        if (checkDeviceState == null) {
            checkDeviceState = new CheckDeviceState(this);
            checkDeviceState.start();
        }
        try {
            if (weather == null) {
                weather = new Weather();
                weather.start();
                // Requests electricity only when the weather worker is created and the device is
                // online, so repeated start() calls do not resend it.
                if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
                    IntefaceManager.sendElectricity(handler);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each worker is nulled after kill so the next start() builds a new one. The UDP manager is
     * stopped in every case, and logout is sent only on request.
     */
    public void stop(boolean isSendLogout) {
        if (realTime != null) {
            realTime.kill();
            realTime = null;
        }
        if (electricAppliance != null) {
            electricAppliance.kill();
            electricAppliance = null;
        }
        if (alarm != null) {
            alarm.kill();
            alarm = null;
        }
        if (checkDeviceState != null) {
            checkDeviceState.kill();
            checkDeviceState = null;
        }
        if (weather != null) {
            weather.kill();
            weather = null;
        }
        UDPManager.getInstance().stop();
        if (isSendLogout) {
            IntefaceManager.sendLogout();
        }
    }

    /**
     * Besides stopping the search service, it forgets local discovery results and forces the WAN
     * route, so the next login cannot use a stale LAN address.
     */
    public void stopService() {
        if (isStopService) {
            try {
                if (Tooles.isServiceRunning(this, "com.brararen.services.SearchDeviceService")) {
                    stopService(new Intent(this, SearchDeviceService.class));
                }
            } catch (Exception e) {
                stopService(new Intent(this, SearchDeviceService.class));
            }
            isStopService = false;
        }
        StaticDatas.deviceDatas.clear();
        if (StaticDatas.deviceData != null) {
            StaticDatas.deviceData.setUDP(false);
            StaticDatas.WanORLan = "WAN";
        }
    }

    /**
     * Rebuilds the indicator dots. One page shows none. currentPage is clamped to the last page,
     * so with 2 pages and currentPage 3 it becomes 1. Each dot is 15/720 of the screen width, for
     * example 22 px on a 1080 px wide screen, with an 8 px left margin.
     */
    public void showPageCount(int ptCount) {
        if (group != null) {
            group.removeAllViews();
            if (ptCount == 1) {
                return;
            }
            if (currentPage > ptCount - 1)
                currentPage = ptCount - 1;
            for (int i = 0; i < ptCount; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(8, 0, 0, 0);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                params.height = (int) (width * 15 / 720f);
                params.width = (int) (width * 15 / 720f);
                ImageView img = new ImageView(this);
                if (i == currentPage) {
                    img.setBackgroundResource(R.drawable.icon_dot_select);
                } else {
                    img.setBackgroundResource(R.drawable.icon_dot_normal);
                }
                this.group.addView(img, params);
            }
        }
    }

    /**
     * The first page hides the edit button and every other page shows it. The dots are recoloured
     * from the group's children, which showPageCount fills with ImageViews only.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            if (arg0 == 0) {
                editButton.setVisibility(View.GONE);
            } else {
                editButton.setVisibility(View.VISIBLE);
            }
            currentPage = arg0;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView img = (ImageView) group.getChildAt(i);
                if (arg0 == i) {
                    img.setBackgroundResource(R.drawable.icon_dot_select);
                } else {
                    img.setBackgroundResource(R.drawable.icon_dot_normal);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Called by the slide menu through setCallMessage. "open" selects the theme2 status-bar
     * colour; anything else selects theme1.
     */
    @Override
    public void getOpenClose(String string) {
        if (string.equals("open")) {
            Tooles.setWindowStatusBarColor(this, R.color.act_main_theme2);
        } else {
            Tooles.setWindowStatusBarColor(this, R.color.act_main_theme1);
        }
    }

    /**
     * Public re-entry that re-reads only the electricity cache file and posts it as code 5, the
     * same way readCacheDatas does.
     */
    public void updateTotalChannelElectricity() {
        if (StaticDatas.deviceData == null || StaticDatas.deviceData.getLoginId() == null || StaticDatas.deviceData.getLoginId().length() == 0) {
            return;
        }
        // 判断报文是否存在
        String electricity = StaticDatas.baseSaveUrl + "/Cache/electricity_" + StaticDatas.deviceData.getLoginId();
        File electricitylFile = new File(electricity);
        if (electricitylFile.exists()) {
            try {
                String electricityData = Tooles.readCacheFile(electricity);
                if (electricityData != null && electricityData.length() > 0) {
                    ElectricityData data = AnalyticalTooles.analyticalElectricityData(electricityData);
                    if (data != null) {
                        Message message = new Message();
                        message.what = 5;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ElectricityData", data);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Picks the record keyed "0" when realtime has line data, otherwise the first channel's
     * infoId, defaulting to "1". It uses this year's value as an absolute number, falling back to
     * the channel power. That is replaced by this month's value in January or when last is not
     * greater. For example, last 500 and this year 300 in March shows 300, while last 120 shows
     * this month.
     */
    private void showTotalChannelElectricity(ElectricityData data) {
        int electricity = 0;
        if (data != null && data.getDatas().size() > 0) {
            ChannelData channelData = null;
            String ele = "0";
            String infoId = "1";
            boolean isLine = false;
            if (StaticDatas.realTimeData != null) {
                if (StaticDatas.realTimeData.getLineDatas().size() > 0) {
                    infoId = "0";
                    isLine = true;
                } else if (StaticDatas.realTimeData.getDatas().size() > 0) {
                    channelData = StaticDatas.realTimeData.getDatas().get(0);
                    if (channelData.getInfoId() != null && channelData.getInfoId().length() > 0) {
                        infoId = channelData.getInfoId();
                    }
                }
            }
            ElectricityRecData recData = data.getDatas().get(infoId);
            if (recData != null) {
                String curmonth = "0";
                if (recData.getCurmonth_electricity() != null && recData.getCurmonth_electricity().length() > 0) {
                    curmonth = recData.getCurmonth_electricity();
                }
                String last = "0";
                if (recData.getLast_electricity() != null && recData.getLast_electricity().length() > 0 && Tooles.isNumber(recData.getLast_electricity())) {
                    last = Math.abs(Float.parseFloat(recData.getLast_electricity())) + "";
                }
                if (recData.getCuryear_electricity() != null && recData.getCuryear_electricity().length() > 0 && Tooles.isNumber(recData.getCuryear_electricity())) {
                    ele = Math.abs(Float.parseFloat(recData.getCuryear_electricity())) + "";
                } else if (channelData != null) {
                    ele = channelData.getPower();
                }
                // Etc/GMT-8 is POSIX notation for UTC+8. Time.month counts from 0, so one is added
                // to compare with January as 1.
                Time time = new Time("Etc/GMT-8");
                time.setToNow();
                int curMonth = time.month;
                curMonth += 1;
                //一月或上年电量不大于本年电量时，显示本月电量
                if (curMonth == 1 || last == null || last.length() <= 0 || ele == null || ele.length() <= 0
                        || !(Float.parseFloat(last) > Float.parseFloat(ele))) {
                    ele = curmonth;
                }
            }
            // With line data, the total is the sum computed by setTotalEle instead. It is null
            // when no channels are cached, which leaves the display at 0.
            if (isLine) {
                ele = setTotalEle(ele, data);
            }
            if (ele != null && ele.length() > 0 && Tooles.isNumber(ele)) {
                // Floors the absolute value to a whole number, so "12.9" shows 12. Null or empty
                // data shows 0 without touching curElectricity.
                electricity = (int) Math.floor(Math.abs(Float.parseFloat(ele)));//（向低）取整
                curElectricity = electricity;
            }
        }
        if (pagerAdapter != null && pagerAdapter.menuAdapter != null) {
            pagerAdapter.menuAdapter.electricity = electricity;
            pagerAdapter.menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sums this month's consumption over the channels whose addresses are stored in WiringDB, each
     * floored to 0.1. Channels without a record or without power add nothing. For example, 1.26
     * and 2.5 add 1.2 and 2.5, returning "3.7".
     */
    private String setTotalEle(String ele, ElectricityData data) {
        if (StaticDatas.channelDatas == null || StaticDatas.channelDatas.size() == 0) {
            return null;
        }
        Time time = new Time("Etc/GMT-8");
        time.setToNow();
        int curMonth = time.month;
        WiringDB db = new WiringDB(this);
        db.open();
        List<String> datas = db.getDatas();
        db.close();
        float total = 0;
        for (String address : datas) {
            ChannelData channelData = StaticDatas.channelDatas.get(address);
            if (channelData != null) {
                String infoId = channelData.getInfoId();
                ElectricityRecData recData = null;
                if (infoId != null && infoId.length() > 0) {
                    if (data != null && data.getDatas().size() > 0) {
                        recData = data.getDatas().get(infoId);
                    }
                }
                String power = channelData.getPower();
                if (power != null && power.length() > 0) {
                    // Power becomes its absolute value floored to one decimal, so -3.47 gives
                    // "3.4"; "0.0" is normalised to "0".
                    power = Math.abs(Float.parseFloat(power)) + "";
                    power = (float) Math.floor(Float.parseFloat(power) * 10) / 10 + "";
                    if (power.equals("0.0")) {
                        power = "0";
                    }
                    //本月电量
                    String curmonthValue = "0";
                    if (recData != null) {
                        String last = recData.getLast_electricity();
                        String curmonth = recData.getCurmonth_electricity();
                        String curyear = recData.getCuryear_electricity();
                        if (last == null) {
                            last = "0";
                        }
                        if (last.length() > 0 && Tooles.isNumber(last)) {
                            float f = Float.parseFloat(last);
                            String lastNumber = f < 0 ? "0" : (float) Math.floor(Math.abs(f) * 10) / 10 + "";
                            lastNumber.equals("0.0");
                        }
                        if (curmonth == null) {
                            curmonth = "0";
                        }
                        if (curmonth.length() > 0 && Tooles.isNumber(curmonth)) {
                            float cf = Float.parseFloat(curmonth);
                            String curmonthNumber;
                            // A negative monthly value falls back to the rounded power. A value
                            // that floors to "0.0" leaves curmonthValue at "0". A non-numeric
                            // value is copied through and then skipped by the isNumber check
                            // below.
                            if (cf < 0) {
                                curmonthNumber = power;
                            } else {
                                curmonthNumber = (float) Math.floor(Math.abs(cf) * 10) / 10 + "";
                            }
                            if (!curmonthNumber.equals("0.0")) {
                                curmonthValue = curmonthNumber;
                            }
                        } else {
                            curmonthValue = curmonth;
                        }
                        if (curyear != null) {
                            power = curyear;
                        }
                        if (power != null && power.length() > 0 && Tooles.isNumber(power)) {
                            float cf = Float.parseFloat(power);
                            String curyearNumber = cf < 0 ? curmonthValue : (float) Math.floor(Math.abs(cf) * 10) / 10 + "";
                            curyearNumber.equals("0.0");
                        }
                    }
                    if (curmonthValue != null && Tooles.isNumber(curmonthValue)) {
                        total += Float.parseFloat(curmonthValue);
                    }
                }
            }
        }
        // The total is floored to one decimal once more after summing.
        total = (float) Math.floor(total * 10) / 10;
        return total + "";
    }

    private void notificationSetting() {
        // A bottom-styled dialog offers three choices. Cancel just closes it, "no more" stores
        // "false" so onCreate stops prompting, and the third button opens the system notification
        // settings.
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_notification_bar, null);
        contentView.findViewById(R.id.tv_quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.tv_nomore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tooles.saveNotification("false", MainActivity.this);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.tv_gosetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tooles.gotoNotificationSetting(MainActivity.this);
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);


        // The view is inflated without a parent and only gets layout params once setContentView
        // attaches it, so this must come after that call. The dialog is made 100 dp narrower than
        // the screen, with a 20 dp bottom margin.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        params.width = getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        contentView.setLayoutParams(params);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);//设置点击外围可取消
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    //获取当前的版本号
    private int getVersionCode() {
        // Returns 0 if the package lookup fails.
        int code = 0;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return code;
    }

    /**
     * Shows newAppVersion prefixed with "v" and the release notes. "no more" stores appVersion
     * through Tooles.saveAppVersion, and upgrade starts the download before closing the dialog.
     */
    private void appUpgrade(final String appVersion, String newAppVersion, String downloadUrl, String remark) {
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_app_upgrade, null);
        ((TextView) contentView.findViewById(R.id.tvVersion)).setText("v" + newAppVersion);
        ((TextView) contentView.findViewById(R.id.tvRemark)).setText(remark);
        contentView.findViewById(R.id.tv_quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.tv_nomore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tooles.saveAppVersion(appVersion, MainActivity.this);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.tv_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadApk(downloadUrl);
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);


        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        params.width = getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        contentView.setLayoutParams(params);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);//设置点击外围可取消
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    private void downloadApk(String downloadUrl) {
        // Saves the APK under StaticDatas.baseSaveUrl/apk and starts installation when the
        // download completes. Progress, failure and cancel callbacks are left empty, so only the
        // start toast is visible.
        InstallUtils.with(this)
                //下载地址
                .setApkUrl(downloadUrl)
                //下载保存路径
                .setApkPath(StaticDatas.baseSaveUrl + "/apk")
                //下载回调
                .setCallBack(new InstallUtils.DownloadCallBack() {
                    @Override
                    public void onStart() {
                        Toast.makeText(MainActivity.this, "后台下载中~~", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(String path) {
                        InstallUtils.installAPK(MainActivity.this, path, new InstallUtils.InstallCallBack() {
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
                })
                .startDownload();
    }

    // Header refresh for PersonalActivity: 0 = icon path or URL, 1 = nickname.
    public void updateHeader(int type, String value) {
        if (type == 0) {
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(value, userIconView);
        } else if (type == 1) {
            userNameView.setText(value);
        }
    }

    private void newAppVersion() {
        // Sends the installed versionCode, or 0 if it could not be read, with the handler; case 20
        // of handlerMessage is where AppVersionData is read.
        IntefaceManager.sendAppVersion(getVersionCode(), handler);
    }
}
