/*
 * Activity screen for adding an electric box by its 12-character id, password, name and city; the
 * id can be typed, scanned, read from an NFC tag or returned from a search screen. saveAction
 * validates the form with check(), builds a DeviceData and shows a loading dialog with a 20-second
 * timeout. It then logs in through the server, adds the device directly, or logs in over the LAN,
 * depending on what StaticDatas.deviceDatas knows about that id. Replies arrive in handlerMessage,
 * which on success calls saveDeviceData to store the device. State is shared with the rest of the
 * app through StaticDatas statics, and isAddEleBox stays true for this screen's lifetime.
 */
package com.brararen.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brararen.R;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.db.AutoDeviceDB;
import com.brararen.db.DevicesDB;
import com.brararen.model.DeviceData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.L;
import com.brararen.toole.NfcUtils;
import com.brararen.toole.Tooles;
import com.brararen.toole.UDPTooles;
import com.brararen.zxing.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddEleBoxActivity extends AppCompatActivity implements HandlerUtil.OnReceiveMessage {
    private EditText deviceIdInputBox;
    private EditText nameInputBox;
    private EditText passwordInputBox;
    private TextView cityView;
    private HandlerUtil.HandlerMessage handler;
    private DeviceData data;
    /**
     * Launch mode from the intent: 2 prefills the id from the "code" extra, 3 from the "mac"
     * extra, and any other value leaves the id empty.
     */
    private int type = 1;
    private String code = "";
    /**
     * Set when the screen is closing, so the delayed timeout in createLoadingDialog does not post
     * a failure message to a finished screen.
     */
    private boolean isDestroy = false;
    /**
     * Records which route was used, "WAN" for server login or "LAN" for direct login.
     * saveDeviceData copies it to StaticDatas when this is the user's first device.
     */
    private String WanORLan = "WAN";
    private Dialog dialog = null;
    private String addmac = "";

    @Override
    public void handlerMessage(Message msg) {
        // Message codes: 2 is a login failure, 3 asks to send the add-device request, 4 is the
        // timeout posted by createLoadingDialog, and 9 and 10 are successes. Case 10 differs from
        // 9 only in also inserting the device into the local DevicesDB.
        switch (msg.what) {
            case 2:
                if (dialog != null) dialog.dismiss();
                String error = "连接的电箱不在线或输入有误！";
                // A non-empty failure text on the shared device object replaces the generic
                // message.
                if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0) {
                    error = StaticDatas.deviceData.getFailMessage();
                }
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                // Uses the data field built by saveAction, so this message is only meaningful
                // after a save attempt.
                IntefaceManager.sendAddDevice(data, handler);
                break;
            case 4://超时
                if (dialog != null) dialog.dismiss();
                Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
                break;
            case 9:// success
                if (dialog != null) dialog.dismiss();
                saveDeviceData(1);
                break;
            case 10:
                if (dialog != null) dialog.dismiss();
                saveDeviceData(2);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tooles.setWindowStatusBarColor(this, R.color.act_theme1);
        StaticDatas.isAddEleBox = true;
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 1);
        if (type == 2) {
            code = intent.getStringExtra("code");
        } else if (type == 3) {
            addmac = intent.getStringExtra("mac");
        }
        setContentView(R.layout.add_electricbox);
        handler = new HandlerUtil.HandlerMessage(this);
        deviceIdInputBox = (EditText) findViewById(R.id.addelebox_deviceId);
        nameInputBox = (EditText) findViewById(R.id.addelebox_name);
        passwordInputBox = (EditText) findViewById(R.id.addelebox_pwd);
        cityView = (TextView) findViewById(R.id.city);
        if (code != null && code.length() > 0)
            deviceIdInputBox.setText(code);
        if (type == 3){
            if (addmac != null && addmac.length() > 0)
                deviceIdInputBox.setText(addmac);
        }
        SysApplication.getInstance().addActivity(this);
        if (StaticDatas.userId != null && StaticDatas.userId.length() > 0 && Tooles.hasNfc(this)) {
            L.i("StaticDatas.userId===>" + StaticDatas.userId);
            // Handles the intent that launched the screen, so a tag that opened the app fills the
            // id field straight away.
            onNewIntent(getIntent());
            new NfcUtils(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StaticDatas.isAddEleBox = false;
        isDestroy = true;
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Tooles.isSoftShowing(this)) {
            Tooles.hideKeyboard(this);
        }
        L.i("隐藏键盘====》" + Tooles.isSoftShowing(this));
        try {
            if (StaticDatas.userId != null && StaticDatas.userId.length() > 0) {
                // Any exception, including a null adapter when NFC was never set up, is swallowed,
                // so foreground dispatch is simply skipped.
                NfcUtils.mNfcAdapter.enableForegroundDispatch(this, NfcUtils.mPendingIntent, NfcUtils.mIntentFilter, NfcUtils.mTechList);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (StaticDatas.userId != null && StaticDatas.userId.length() > 0 && Tooles.hasNfc(this)) {
                String data = NfcUtils.readNFCFromTag(intent);
                // Texts of 2 characters or fewer are ignored silently. Longer texts lose their
                // first character, so a 13-character tag text like "xAABBCCDDEEFF" gives the id
                // "AABBCCDDEEFF".
                if (data.length() > 2) {
                    String id = data.substring(1, data.length());
                    if (id != null && Tooles.isMac(id)) {
                        deviceIdInputBox.setText(id);
                    } else {
                        Toast.makeText(this, "无法识别该NFC码！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner, search, city and AddEleBox2 screens all use request code 800, so the result
        // code tells them apart: 600 carries a scanned or searched "code", and 500 carries a
        // "city".
        if (requestCode == 800 && resultCode == 600) {
            String code = data.getStringExtra("code");
            L.i("Mantunsci_====>" + code.indexOf("Mantunsci_"));
            if (code != null && code.length() > 0) {
                // A code containing this fixed marker is handed to AddEleBox2Activity instead of
                // being used as an id. Any other non-empty code fills the id field.
                if (code.indexOf("Mantunsci_") != -1) {
                    Intent i = new Intent();
                    i.putExtra("code", code);
                    i.setClass(this, AddEleBox2Activity.class);
                    startActivityForResult(i, 800);
                } else if (code != null && code.length() > 0) {
                    deviceIdInputBox.setText(code);
                }
            }
        } else if (requestCode == 800 && resultCode == 500) {
            String city = data.getStringExtra("city");
            if (city != null && city.length() > 0) {
                cityView.setText(city);
            }
        }
    }

    public void backAction(View v) {
        isDestroy = true;
        finish();
    }

    public void homeAction(View v) {
        isDestroy = true;
        // Result 700, unlike backAction which sets no result, tells the calling screen that home
        // was chosen.
        setResult(700, new Intent());
        finish();
    }

    public void selectCityAction(View v) {
        Intent intent = new Intent();
        intent.setClass(this, CitySelectActivity.class);
        startActivityForResult(intent, 800);
    }

    public void scansAction(View view) {
        if (Tooles.setCAMERAPermission(this)) {
            Intent intent = new Intent();
            intent.setClass(this, CaptureActivity.class);
            startActivityForResult(intent, 800);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasA = checkSelfPermission(Manifest.permission.CAMERA);
                if (hasA != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.CAMERA}, 1);
                }
            }
        }
    }

    public void searchAction(View v) {
        Intent intent = new Intent();
        intent.setClass(this, SearchActivity.class);
        startActivityForResult(intent, 800);
    }

    public void saveAction(View v) {
        // The storage permission request is made at most once while StaticDatas.isStorage is true,
        // because the flag is then cleared. Validation still runs afterwards, whatever the user
        // answers.
        if (StaticDatas.isStorage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasA = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasA != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                StaticDatas.isStorage = false;
            }
        }
        if (check()) {
            String id = deviceIdInputBox.getText().toString().trim();
            String pwd = passwordInputBox.getText().toString().trim();
            String name = nameInputBox.getText().toString().trim();
            String city = cityView.getText().toString();
            if (name == null) name = "";
            if (city == null) city = "";
            data = new DeviceData();
            data.setLoginId(id);
            data.setPasswork(pwd);
            data.setName(name);
            data.setCity(city);
            // A new dialog replaces the field on each attempt, and its own 20-second timeout
            // starts when it is created.
            dialog = createLoadingDialog("保存中，请稍等...");
            dialog.show();

            DeviceData deviceData = StaticDatas.deviceDatas.get(id);
            // Without a known IP for this id, the device is logged in through the server. isfirst
            // is true when the user has no devices yet.
            if (deviceData == null || deviceData.getIp() == null || deviceData.getIp().length() == 0) {
                WanORLan = "WAN";
                boolean isfirst = StaticDatas.userDevices.size() == 0;
                IntefaceManager.sendServiceLogin(id, pwd, handler, true, isfirst);//从服务器登陆
            } else {
                if (deviceData.isUDP()) {
                    String strpwd = deviceData.getPasswork();
                    // The entry is rejected only when the stored password is non-empty, is not the
                    // fixed constant, and differs from the MD5 of the entered password. On this
                    // UDP path WanORLan keeps its previous value.
                    if (strpwd != null && strpwd.length() > 0 && !strpwd.equals("7A57A5A743894AE4") && !strpwd.equals(UDPTooles.md5(pwd))) {
                        dialog.dismiss();
                        Toast.makeText(this, "密码错误！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    IntefaceManager.sendAddDevice(data, handler);
                } else {
                    WanORLan = "LAN";
                    // A LAN login reuses the IP and port already discovered for this id.
                    data.setIp(deviceData.getIp());
                    data.setPort(deviceData.getPort());
                    boolean isfirst = StaticDatas.userDevices.size() == 0;
                    IntefaceManager.sendLogin(data, handler, true, isfirst);
                }
            }

        }
    }

    private boolean check() {
        String deviceId = deviceIdInputBox.getText().toString().trim();
        String pwd = passwordInputBox.getText().toString().trim();
        String name = nameInputBox.getText().toString().trim();
        String city = cityView.getText().toString();
        // The network state is read up front but checked only after the form fields. Checks run in
        // order, and the first failure shows its toast and returns false.
        int n = Tooles.checkNetState(this);
        if (deviceId.length() == 0) {
            Toast.makeText(this, "请输入设备号！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!checkDeviceId(deviceId)) {
            Toast.makeText(this, "设备号格式错误！", Toast.LENGTH_SHORT).show();
            return false;
        }
        DevicesDB db = new DevicesDB(this);
        db.open();
        // Rejects ids already stored locally. The database is closed on both branches before
        // continuing.
        if (db.checkDeviceId(deviceId)) {// 该电箱id已经添加过
            Toast.makeText(this, "该电箱已添加过！", Toast.LENGTH_SHORT).show();
            db.close();
            return false;
        }
        db.close();
        if (pwd.length() == 0) {
            Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (name.length() == 0) {
            Toast.makeText(this, "请给电箱取名！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (city.length() == 0) {
            Toast.makeText(this, "请选择安装城市！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (n == 0) {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Tooles.setPermission(this)) {
            Toast.makeText(this, "添加设备需要使用到本地存储权限，请打开存储权限！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean checkDeviceId(String id) {
        // Requires exactly 12 ASCII letters or digits: "A1B2C3D4E5F6" passes, while
        // "A1:B2:C3:D4:E5:F6" or an 11-character id fails.
        Matcher matcher = Pattern.compile("^[A-Za-z0-9]{12}$").matcher(id);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The parameter type shadows the launch-mode field: 2 (from message 10) also inserts into
     * DevicesDB, while 1 (from message 9) skips that. Both use the data field set by saveAction.
     */
    private void saveDeviceData(int type) {
        if (type == 2) {// 存进本地数据库
            DevicesDB db = new DevicesDB(this);
            db.open();
            db.insert(data);
            db.close();
        }
        // Only when the user had no devices does the new box become the current device, with its
        // login and online flags set.
        boolean b = StaticDatas.userDevices.size() == 0;
        if (b) {
            StaticDatas.WanORLan = WanORLan;
            StaticDatas.deviceData = data;
            StaticDatas.deviceData.setLogin(true);
            StaticDatas.deviceData.setOnline(true);

            AutoDeviceDB db2 = new AutoDeviceDB(this);//自动登录电箱
            db2.open();
            // Stored in AutoDeviceDB so that this device is the one logged in automatically.
            db2.insert(StaticDatas.deviceData);
            db2.close();

            if (StaticDatas.mainActivity != null) {
                // Sends message 6 to the main screen and calls its start() so it switches to the
                // new device; this is skipped when no main screen is registered.
                StaticDatas.mainActivity.handler.sendEmptyMessage(6);
                StaticDatas.mainActivity.start();
            }
            if (StaticDatas.deviceData != null){
                Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
            }
        }
        Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
        // Result 500 is returned on every successful save, whether or not the device became the
        // current one.
        setResult(500, new Intent());
        finish();
    }

    /**
     * 得到自定义的progressDialog
     *
     * @param msg 提示信息
     * @return 加载对话框
     */
    private Dialog createLoadingDialog(String msg) {
        // 首先得到整个View
        View view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
        // 获取整个布局
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
        // 页面中的LoadingView
        ImageView img = (ImageView) view.findViewById(R.id.img);
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
        // 加载动画
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        img.startAnimation(anim);
        tipTextView.setText(msg);// 设置加载信息
        Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        final Dialog finalloadingDialog = loadingDialog;
        // This timeout runs on its own Handler, so removeCallbacksAndMessages in onDestroy does
        // not cancel it. isDestroy stops it acting after the screen closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Success and failure replies dismiss the dialog, so after a reply this does
                // nothing. With no reply within 20000 ms, message 4 shows the save-failed toast.
                if (finalloadingDialog != null && finalloadingDialog.isShowing() && !isDestroy) {
                    finalloadingDialog.dismiss();
                    handler.sendEmptyMessage(4);
                }
            }
        }, 20000);
        return loadingDialog;
    }

}
