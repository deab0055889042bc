/*
 * Start screen shown while no device is open. It holds a slide menu, account or third-party login,
 * an exit prompt and a hidden tap gesture that opens server settings. Third-party login runs as a
 * chain of callbacks. loginAction calls doOauthVerify, umAuthListener asks for the profile, and
 * infoListener calls sendThirdPartyLogin. The reply arrives as message 3, which stores the user id
 * and posts 2. Message 2 fetches the user's devices, and message 1 calls goHomeView, which fills
 * StaticDatas.userDevices, picks StaticDatas.deviceData and opens MainActivity. isStopService
 * decides whether SearchDeviceService is stopped when this screen is destroyed.
 */
package com.brararen.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brararen.R;
import com.brararen.adapter.LeftMenuAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.db.AutoDeviceDB;
import com.brararen.db.DevicesDB;
import com.brararen.interfaces.Callback;
import com.brararen.model.DeviceData;
import com.brararen.model.UserPersonal;
import com.brararen.services.SearchDeviceService;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.brararen.view.SlideMenu;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class NoDeviceActivity extends AppCompatActivity implements Callback, HandlerUtil.OnReceiveMessage {

    private SlideMenu menuView;
    private ListView listView;
    private TextView userNameView;
    private Dialog dialog;
    private HandlerUtil.HandlerMessage handler;
    private UMShareAPI mShareAPI = null;
    /**
     * Stays true unless the screen hands off to MainActivity or the exit prompt has already
     * stopped the service, so onDestroy stops the service at most once and only when it is still
     * needed.
     */
    private boolean isStopService = true;

    private int code = 0;

    /**
     * Codes 1 to 3 form the login chain described above, and code 4 reports a failed account
     * restore. The loading dialog opened by infoListener stays up from 3 through 2 until 1 or an
     * error closes it.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                }
                goHomeView();
                break;
            case 2:
                IntefaceManager.sendUserDevices(handler, this);
                break;
            case 3://登录返回
                UserPersonal personal = (UserPersonal) msg.getData().getSerializable("Data");
                // Code "0" means the login succeeded. If the account is being cancelled, the user
                // is offered a restore instead of loading devices.
                if (personal != null && personal.getCode().equals("0")) {
                    if (!personal.isCanceling()) {
                        StaticDatas.userId = personal.getUserId();
                        Tooles.saveLoginData(personal.getUserId(), this);
                        handler.sendEmptyMessage(2);
                    } else {
                        cancelDialog(personal.getUserId());
                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(NoDeviceActivity.this,
                            personal != null && personal.getMessage() != null ? personal.getMessage() : "登录失败",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(NoDeviceActivity.this, "撤销失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tooles.setWindowStatusBarColor(this, R.color.act_nodevice_theme1);
        setContentView(R.layout.nodevice);

        handler = new HandlerUtil.HandlerMessage(this);
        // Storage permission is requested at most once per run, because isStorage is cleared after
        // asking, and only on API 23+ when write access is missing.
        if (StaticDatas.isStorage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                StaticDatas.isStorage = false;
            }
        }
        menuView = (SlideMenu) findViewById(R.id.slideMenu);
        menuView.setCallMessage(this);
        listView = (ListView) findViewById(R.id.leftmenu_list);
        userNameView = (TextView) findViewById(R.id.user_name);
        userNameView.setText("登录/注册");

        LeftMenuAdapter adapter = new LeftMenuAdapter(this);
        listView.setAdapter(adapter);

        mShareAPI = UMShareAPI.get(this);

        SysApplication.getInstance().addActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each granted entry (a result other than PERMISSION_DENIED) sets the base save path and
        // makes sure its Cache folder exists. With both permissions granted this runs twice, but
        // the exists check means mkdirs runs only once.
        if (requestCode == 1) {
            code++;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != -1) {
                    StaticDatas.baseSaveUrl = Tooles.getBaseSaveUrl(this);
                    File dir = new File(StaticDatas.baseSaveUrl + "/Cache/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The server IP is re-read on every resume, so a value changed in IPSettingActivity
        // applies as soon as the user returns.
        StaticDatas.ServerIP = Tooles.readServerIP(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the running check throws, the service is stopped anyway.
        if (isStopService) {
            try {
                if (Tooles.isServiceRunning(NoDeviceActivity.this, "com.brararen.services.SearchDeviceService")) {
                    stopService(new Intent(NoDeviceActivity.this, SearchDeviceService.class));
                }
            } catch (Exception e) {
                stopService(new Intent(NoDeviceActivity.this, SearchDeviceService.class));
            }
        }

        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on to UMShareAPI is what lets it deliver the OAuth callbacks to
        // umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event (repeat count 0) opens the exit prompt. The method returns
        // true for every key, so no key event reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dialog();
        }
        return true;
    }

    private void dialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(
                NoDeviceActivity.this);
        builder.setMessage("确定要退出应用吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The service is stopped and the flag cleared before exit, so onDestroy
                        // does not try to stop it again.
                        if (isStopService) {
                            try {
                                if (Tooles.isServiceRunning(NoDeviceActivity.this, "com.brararen.services.SearchDeviceService")) {
                                    stopService(new Intent(NoDeviceActivity.this, SearchDeviceService.class));
                                }
                            } catch (Exception e) {
                                stopService(new Intent(NoDeviceActivity.this, SearchDeviceService.class));
                            }
                            isStopService = false;
                        }
                        SysApplication.getInstance().exit();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 侧边栏显示
     *
     * @param v
     */
    public void menuAction(View v) {
        menuView.toggleMenu();
    }

    /**
     * 登录界面
     *
     * @param v
     */
    public void loginAction(View v) {
        // A tag ending in "3" opens the account login screen, "1" starts WeChat OAuth and "2"
        // starts QQ OAuth. Any other ending does nothing.
        String tag = (String) v.getTag();
        if (tag.endsWith("3")) {
            Intent toLoginAct = new Intent(this, LoginActivity.class);
            startActivity(toLoginAct);
        } else {
            SHARE_MEDIA platformType = null;
            if (tag.endsWith("1")) {
                platformType = SHARE_MEDIA.WEIXIN;
            } else if (tag.endsWith("2")) {
                platformType = SHARE_MEDIA.QQ;
            }
            if (platformType != null) {
                mShareAPI.doOauthVerify(NoDeviceActivity.this, platformType, umAuthListener);
            }
        }

    }

    /**
     * 注册页面
     *
     * @param v
     */
    public void registAction(View v) {
        Intent toRegistAct = new Intent(this, VerCodeActivity.class);
        toRegistAct.putExtra("type", 1);
        startActivity(toRegistAct);
    }

    public void headerAction(View v) {
        menuView.closeMenu();
    }

    /**
     * 侧边菜单点击
     *
     * @param v
     */
    public void menuClickAction(View v) {
        // The tag must be an Integer menu index. Index 0 closes the menu, 1 to 6 open a screen
        // each, and other values are ignored.
        int index = (Integer) v.getTag();

        switch (index) {
            case 0:
                menuView.closeMenu();
                break;
            case 1:
                startActivity(new Intent(this, InstallationActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case 3:
                startActivity(new Intent(this, AppPasswordActivity.class));
                break;
            case 4:
                startActivity(new Intent(this, ProblemsActivity.class));
                break;
            case 5:
                startActivity(new Intent(this, SetupActivity.class));
                break;
            case 6:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    /**
     * 取消操作
     */
    private void cancelDialog(final String userId) {
        // Restoring sends userId to the server and reports failure as message 4. Cancelling also
        // closes the loading dialog that was left open by the login chain.
        CustomDialog.Builder builder = new CustomDialog.Builder(
                NoDeviceActivity.this);
        builder.setMessage("账号注销中，是否恢复?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认恢复",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        IntefaceManager.sendUserRecallCancel(userId, handler, NoDeviceActivity.this);
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (NoDeviceActivity.this.dialog != null) {
                            NoDeviceActivity.this.dialog.dismiss();
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * A successful authorisation only moves on to fetching the platform profile. Errors and
     * cancels are just logged, and no loading dialog has been shown at that point.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            if (map != null) {
                L.i("-------第三方平台授权信息：" + map.toString());
                mShareAPI.getPlatformInfo(NoDeviceActivity.this, share_media, infoListener);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            L.i("-------第三方平台授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            L.i("-------第三方平台授权关闭");
        }
    };

    private UMAuthListener infoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The field names differ by platform. Type "2" stands for WeChat and "3" for QQ. A
            // null name or icon URL is sent as empty, and a missing openid stops the login. The
            // loading dialog is created only while this window has focus, which is why
            // handlerMessage checks it for null.
            if (map != null) {
                L.i("-------第三方平台用户信息：" + map.toString());
                String userId = "", name = "", iconUrl = "", type = "";
                if (share_media == SHARE_MEDIA.WEIXIN) {
                    userId = map.get("openid");
                    name = map.get("nickname");
                    iconUrl = map.get("headimgurl");
                    type = "2";
                } else if (share_media == SHARE_MEDIA.QQ) {
                    userId = map.get("openid");
                    name = map.get("screen_name");
                    iconUrl = map.get("profile_image_url");
                    type = "3";
                }
                if (userId != null && userId.length() > 0) {
                    if (NoDeviceActivity.this.hasWindowFocus()) {
                        dialog = Tooles.createLoadingDialog(NoDeviceActivity.this, "登录中...");
                        dialog.show();
                    }
                    IntefaceManager.sendThirdPartyLogin(new String[]{type, userId, (name == null ? "" : name), (iconUrl == null ? "" : iconUrl)},
                            handler, NoDeviceActivity.this);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            L.e("-------获取第三方平台用户信息失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            L.e("-------获取第三方平台用户信息关闭");
        }
    };

    /**
     * mHits holds the times of the last six taps, oldest first. time is the allowed span for them.
     */
    private long[] mHits = new long[6];
    private int time = 500;

    /**
     * 服务器指向
     *
     * @param v
     */
    public void ServerPointing(View v) {
        // Each tap shifts the history left and adds 500 ms to the window. From a fresh state, time
        // has reached 3500 ms by the sixth tap, so six taps within 3.5 s open the screen. The
        // array starts filled with zeros, so fewer than six taps never match. time is reset only
        // on success, so every extra tap widens the window by another 500 ms.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        time += 500;
        if (mHits[0] >= mHits[mHits.length - 1] - time) {
            time = 500;
            mHits = new long[6];

            startActivity(new Intent(this, IPSettingActivity.class));
        }
    }

    @Override
    public void getOpenClose(String state) {
        // The status bar colour follows the slide menu: theme2 while it is open, theme1 otherwise.
        if (state.equals("open")) {
            Tooles.setWindowStatusBarColor(this, R.color.act_nodevice_theme2);
        } else {
            Tooles.setWindowStatusBarColor(this, R.color.act_nodevice_theme1);
        }
    }

    private void goHomeView() {
        if (StaticDatas.userId != null && StaticDatas.userId.length() != 0) {
            // The device list is rebuilt from the cached server list for this user, with locally
            // stored devices inserted ahead at index 0. If the cache file cannot be read, the
            // cache is skipped.
            StaticDatas.userDevices.clear();
            String path = StaticDatas.baseSaveUrl + "/Cache/userdevices_" + StaticDatas.userId;
            File file = new File(path);
            if (file.exists()) {
                try {
                    List<DeviceData> list = AnalyticalTooles.analyticalUserDevices(Tooles.readCacheFile(path), this);
                    if (list != null) {
                        StaticDatas.userDevices.addAll(list);
                    }
                } catch (IOException e) {
                }

            }
            DevicesDB db = new DevicesDB(this);
            db.open();
            List<DeviceData> list = db.getDevices();
            db.close();
            StaticDatas.userDevices.addAll(0, list);
            // The saved automatic device is matched by login id, ignoring case, so "ab12" matches
            // "AB12". On a match it takes the password, name and city from the list. If there is
            // no saved device or no match, the first list entry is saved and used.
            if (StaticDatas.userDevices.size() > 0) {
                AutoDeviceDB auto = new AutoDeviceDB(this);
                auto.open();
                DeviceData au = auto.getData();
                boolean isHave = false;
                if (au != null) {
                    for (DeviceData device : StaticDatas.userDevices) {
                        String defaultId = device.getLoginId();
                        String automatic = au.getLoginId();
                        if (defaultId != null && defaultId.length() > 0
                                && automatic != null && defaultId.toUpperCase().equals(automatic.toUpperCase())) {
                            isHave = true;
                            au.setPasswork(device.getPasswork());
                            au.setName(device.getName());
                            au.setCity(device.getCity());
                            break;
                        }
                    }
                    if (!isHave) {
                        DeviceData data = StaticDatas.userDevices.get(0);
                        auto.insert(data);
                        StaticDatas.deviceData = data;
                    } else {
                        StaticDatas.deviceData = au;
                    }
                } else {
                    DeviceData data = StaticDatas.userDevices.get(0);
                    auto.insert(data);
                    StaticDatas.deviceData = data;
                }
                auto.close();
                // The login flag is set only when some device exists. With an empty list,
                // deviceData is left unchanged and MainActivity still opens.
                StaticDatas.deviceData.setLogin(true);
            }
            // The search service is left running for MainActivity.
            isStopService = false;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            Toast.makeText(NoDeviceActivity.this, "登录失败", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
