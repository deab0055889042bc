/*
 * Shows the user's electric boxes in a list, lets the user filter it, add, scan, edit or pick a
 * box, and logs in to the picked box. The list is requested through
 * IntefaceManager.sendUserDevices, and its reply, message 1, rebuilds the shared
 * StaticDatas.userDevices from a cache file and the DevicesDB table. A login started by a row tap
 * in itemClickAction answers with message 2, 3 or 4, and the outcome is published into
 * StaticDatas, saved to AutoDeviceDB and passed to the main activity. electricDevices is the list
 * the screen shows: it points at StaticDatas.userDevices or, while search text is present, at
 * searchDevices, and each reassignment is followed by notifyDataSetChanged.
 */
package com.brararen.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brararen.adapter.ElectricBoxAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.common.WiringPostTimer;
import com.brararen.db.AutoDeviceDB;
import com.brararen.db.DevicesDB;
import com.brararen.model.DeviceData;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.brararen.zxing.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 电箱列表页面
 *
 */
public class ElectricBoxActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

    // 自定义广播接受器
    private MyBroadcastReciver              myBroadcastRecive;
    // 选择项位置 默认位置0
    private int                             selectPosition  = 0;
    // 电箱列表
    public List<DeviceData>                 electricDevices = new ArrayList<DeviceData>();
    // 用于存放搜索到的设备列表
    private List<DeviceData>                searchDevices   = new ArrayList<DeviceData>();
    // 消息处理
    private HandlerUtil.HandlerMessage      handler;
    // 设备登录ID
    private String                          deviceId;
    // 密码
    private String                          password;
    /**
     * Device the current login attempt is for, set in itemClickAction; handlerMessage publishes
     * this object as StaticDatas.deviceData, so it must not change before message 2, 3 or 4
     * arrives.
     */
    public DeviceData                       _deviceData;
    // 适配器
    private ElectricBoxAdapter              adapter;
    // 广域网 或 局域网状态
    private String                          WanORLan        = "WAN";
    // 是否在搜索状态
    private boolean                         isSearch        = false;
    // 是否检测密码
    private boolean                         isPsCheck       = false;
    // 搜索输入框
    private EditText                        edSearch;
    /**
     * Loading dialog shown while a login runs; messages 2, 3 and 4 dismiss it, except when a
     * failed LAN login falls back to the server, where it stays open for the second try.
     */
    private Dialog                          dialog;
    // ListView
    private ListView                        listView;
    /**
     * Covers the list while the device list is fetched; initDatas shows it and message 1 hides it.
     */
    private RelativeLayout loadingBgView;

    /**
     * 自定义的广播接收器
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        /**
         * On the device-state broadcast, re-points electricDevices at the list for the current
         * mode (searchDevices while isSearch is true, otherwise StaticDatas.userDevices) and
         * redraws; nothing happens before the adapter exists.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.update.devicestate")) {
                if (adapter != null) {
                    if (isSearch) {
                        if (searchDevices != null) {
                            electricDevices = searchDevices;
                        }
                    } else {
                        if (StaticDatas.userDevices != null) {
                            electricDevices = StaticDatas.userDevices;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electricbox);
        // The handler must exist before initDatas, which hands it to the list request whose reply
        // comes back through handlerMessage.
        handler = new HandlerUtil.HandlerMessage(this);
        isPsCheck = Tooles.readSetupTip(this); // 读取用于判断是否使用出厂密码提示
        // initView must run before initDatas, because initDatas shows loadingBgView.
        initView();
        // false: the loading cover appears here only when no devices are known yet.
        initDatas(false);
        // 广播,自定义的广播message
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.update.devicestate");
        myBroadcastRecive = new MyBroadcastReciver();
        this.registerReceiver(myBroadcastRecive, filter);
        // Cleared while this screen is open; onDestroy sets it back to true.
        StaticDatas.isRealTimeUDP = false;
        // edSearch is only found here, after initDatas(false); that call does not touch edSearch
        // because isSearch is still false at this point.
        edSearch = (EditText) findViewById(R.id.ed_search);
        edSearch.addTextChangedListener(searchWatcher);
        SysApplication.getInstance().addActivity(this);
    }

    // 搜索输入框
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String str = s.toString();
            // Any non-empty text enters search mode and filters; an empty text leaves search mode
            // and shows the shared list again.
            if (str.length() > 0) {
                isSearch = true;
                initSearch(str);
            } else {
                isSearch = false;
                if (StaticDatas.userDevices != null) {
                    // In search mode electricDevices is the searchDevices object, so this clear
                    // empties the search results; when it already points at the shared list it is
                    // skipped, so StaticDatas.userDevices is not wiped.
                    if (electricDevices != StaticDatas.userDevices) {
                        electricDevices.clear();
                    }
                    electricDevices = StaticDatas.userDevices;
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Refills searchDevices with each entry of StaticDatas.userDevices whose login ID or name
     * contains str, ignoring case, and shows it. Example: str "ab" matches login ID "XAB01"
     * because both sides are lowercased. The list is reused, so the clear at the start empties the
     * current results; an exception, for example from a null login ID or name, ends the method
     * before electricDevices is reassigned.
     */
    private void initSearch(String str) {
        searchDevices.clear();
        try {
            for (int i = 0; i < StaticDatas.userDevices.size(); i++) {
                DeviceData data = StaticDatas.userDevices.get(i);
                String loginID = data.getLoginId();
                String name = data.getName();
                if (loginID.toLowerCase().indexOf(str.toLowerCase()) != -1
                        || name.toLowerCase().indexOf(str.toLowerCase()) != -1) {
                    searchDevices.add(StaticDatas.userDevices.get(i));
                }
            }
            electricDevices = searchDevices;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the flag that onCreate cleared.
        StaticDatas.isRealTimeUDP = true;

        if (myBroadcastRecive != null) {
            this.unregisterReceiver(myBroadcastRecive);
        }
        // Drops all pending messages so no reply reaches handlerMessage after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When StaticDatas.isAddBox is true the list is reloaded with the loading cover, and the
        // flag is reset so later resumes do not reload again.
        if (StaticDatas.isAddBox) {
            initDatas(true);
            StaticDatas.isAddBox = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child screen here is started with request code 800; the result code picks the
        // action: 500 reloads the list, 600 carries a scanned code, 700 closes this screen.
        if (requestCode == 800 && resultCode == 500) { // 刷新电箱列表
            initDatas(true);
        } else if (requestCode == 800 && resultCode == 600) { // 扫描结果
            String code = data.getStringExtra("code");
            // A missing or empty code does nothing.
            if (code != null && code.length() > 0) {
                // A code containing the fixed prefix opens AddEleBox2Activity; any other code
                // opens AddEleBoxActivity with type 2, while addEleBoxAction uses type 1. Both
                // report back through request code 800.
                if (code.indexOf("Mantunsci_") != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("code", code);
                    intent.setClass(this, AddEleBox2Activity.class);
                    startActivityForResult(intent, 800);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("type", 2);
                    intent.putExtra("code", code);
                    intent.setClass(this, AddEleBoxActivity.class);
                    startActivityForResult(intent, 800);
                }
            }

        } else if (requestCode == 800 && resultCode == 700) { // 退出
            finish();
        }
    }

    private void initView() {
        loadingBgView = (RelativeLayout) findViewById(R.id.loadingbg);
        listView = (ListView) findViewById(R.id.elebox_list);
        if (StaticDatas.userDevices != null) {
            // Assigns the same list object, not a copy, so later changes to
            // StaticDatas.userDevices are what the screen shows.
            electricDevices = StaticDatas.userDevices;
        }
        adapter = new ElectricBoxAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * is forces the loading cover even when devices are already known. Search mode is left first:
     * the search list is cleared, electricDevices points back at the shared list and the text box
     * is emptied; setText("") also runs afterTextChanged, which takes the same non-search path.
     * The reply arrives as message 1.
     */
    private void initDatas(boolean is) {
        if (StaticDatas.userDevices.size() == 0 || is) {
            loadingBgView.setVisibility(View.VISIBLE);
        }
        if (isSearch) {
            if (StaticDatas.userDevices != null) {
                electricDevices.clear();
                electricDevices = StaticDatas.userDevices;
                edSearch.setText("");
                isSearch = false;
            }
        }
        IntefaceManager.sendUserDevices(handler, this);
    }

    /**
     * Handles the list reply (1), login results (2: connected but the box is offline, 3:
     * connected, 4: failed) and message 110. Cases 2, 3 and the final branch of 4 end alike:
     * _deviceData becomes StaticDatas.deviceData with its login and online flags, is inserted into
     * AutoDeviceDB, the main activity gets message 6 and start(), and Tooles.registerXGPush
     * receives the login ID with 0.
     */
    @Override
    public void handlerMessage(Message msg) {
        String failMessage;
        // Default toast text; cases 2 and 4 keep it only for a device marked UDP, other devices
        // get the failure text.
        String showMessage = "局域网在线";
        switch (msg.what) {
            // 获取电箱列表
            case 1:
                updateUserDevices();
                loadingBgView.setVisibility(View.GONE);
                break;
            // 连接设备，设备离线
            case 2:
                if (dialog != null) {
                    dialog.dismiss();
                }

                // The failure text is read from StaticDatas.deviceData before that field is
                // replaced by _deviceData below; reversing the order would read the chosen
                // device's own earlier message instead.
                if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0) {
                    failMessage = StaticDatas.deviceData.getFailMessage();
                } else {
                    failMessage = "连接失败！";
                }
                StaticDatas.WanORLan = WanORLan;
                StaticDatas.deviceData = _deviceData;
                StaticDatas.deviceData.setLogin(true);
                StaticDatas.deviceData.setOnline(false);
                StaticDatas.deviceData.setFailMessage(failMessage);

                // For a UDP device the toast keeps the default text, and message 110 is posted
                // unless the first three characters of the login ID equal "187"; substring(0, 3)
                // needs a login ID of at least three characters.
                if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
                    String xgTemp = _deviceData.getLoginId().substring(0, 3);
                    if (xgTemp.equals("187")) {

                    } else {
                        handler.sendEmptyMessage(110);
                    }
                } else {
                    showMessage = failMessage;
                }
                Toast.makeText(this, showMessage, Toast.LENGTH_SHORT).show();
                if (isSearch) {
                    if (searchDevices != null) {
                        electricDevices = searchDevices;
                    }
                } else {
                    if (StaticDatas.userDevices != null) {
                        electricDevices = StaticDatas.userDevices;
                    }
                }
                adapter.notifyDataSetChanged();
                // Scrolls back to the row that was tapped, recorded in itemClickAction.
                listView.setSelection(selectPosition);

                // Each insert opens and closes its own AutoDeviceDB connection.
                AutoDeviceDB autoDeviceDB = new AutoDeviceDB(this);
                autoDeviceDB.open();
                autoDeviceDB.insert(StaticDatas.deviceData);
                autoDeviceDB.close();
                if (StaticDatas.mainActivity != null) {
                    StaticDatas.mainActivity.handler.sendEmptyMessage(6);
                    StaticDatas.mainActivity.start();
                }
                if (StaticDatas.deviceData != null) {
                    Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
                }
                break;
            // 连接成功
            case 3:
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(this, "连接成功！", Toast.LENGTH_SHORT).show();
                StaticDatas.WanORLan = WanORLan;
                StaticDatas.deviceData = _deviceData;
                StaticDatas.deviceData.setLogin(true);
                StaticDatas.deviceData.setOnline(true);
                L.i("3333===>" + _deviceData.toString());
                if (isSearch) {
                    if (searchDevices != null) {
                        electricDevices = searchDevices;
                    }
                } else {
                    if (StaticDatas.userDevices != null) {
                        electricDevices = StaticDatas.userDevices;
                    }
                }
                adapter.notifyDataSetChanged();
                listView.setSelection(selectPosition);
                // The password-change tip appears only when the setting read in onCreate allows it
                // and the stored password equals "admin".
                if (isPsCheck && _deviceData != null && _deviceData.getPasswork() != null && _deviceData.getPasswork().equals("admin")) {
                    tipDialog();
                }

                AutoDeviceDB autoDeviceDB1 = new AutoDeviceDB(this);
                autoDeviceDB1.open();
                autoDeviceDB1.insert(StaticDatas.deviceData);
                autoDeviceDB1.close();
                if (StaticDatas.mainActivity != null) {
                    StaticDatas.mainActivity.handler.sendEmptyMessage(6);
                    StaticDatas.mainActivity.start();
                }
                if (StaticDatas.deviceData != null) {
                    Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
                }
                break;
            // 连接失败
            case 4:
                // A failed LAN login is retried once through the server: WanORLan becomes WAN
                // first, so a second failure takes the else branch. Example: LAN login fails,
                // message 4 with LAN, server login sent; that fails too, message 4 with WAN,
                // device published as offline.
                if (WanORLan != null && WanORLan.equals("LAN")) {
                    WanORLan = "WAN";
                    deviceId = _deviceData.getLoginId();
                    password = _deviceData.getPasswork();
                    IntefaceManager.sendServiceLogin(deviceId, password, handler, false, true);
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
                        String xgTemp = _deviceData.getLoginId().substring(0, 3);
                        if (xgTemp.equals("187")) {

                        } else {
                            handler.sendEmptyMessage(110);
                        }
                    } else {
                        // A non-UDP device shows the failure text, which is also stored as its
                        // fail message below.
                        showMessage = "连接失败";
                    }
                    Toast.makeText(this, showMessage, Toast.LENGTH_SHORT).show();
                    StaticDatas.WanORLan = WanORLan;
                    StaticDatas.deviceData = _deviceData;
                    StaticDatas.deviceData.setLogin(true);
                    StaticDatas.deviceData.setOnline(false);
                    StaticDatas.deviceData.setFailMessage(showMessage);
                    L.i("4444===>" + _deviceData.toString());

                    if (isSearch) {
                        if (searchDevices != null) {
                            electricDevices = searchDevices;
                        }
                    } else {
                        if (StaticDatas.userDevices != null) {
                            electricDevices = StaticDatas.userDevices;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    listView.setSelection(selectPosition);

                    AutoDeviceDB autoDeviceDB2 = new AutoDeviceDB(this);
                    autoDeviceDB2.open();
                    autoDeviceDB2.insert(StaticDatas.deviceData);
                    autoDeviceDB2.close();
                    if (StaticDatas.mainActivity != null) {
                        StaticDatas.mainActivity.handler.sendEmptyMessage(6);
                        StaticDatas.mainActivity.start();
                    }
                    if (StaticDatas.deviceData != null) {
                        Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
                    }
                }
                break;
            case 110:
                // Posted by cases 2 and 4 for UDP devices; calls WiringPostTimer.getInstance with
                // this activity.
                WiringPostTimer.getInstance(this);
                break;
        }
    }

    /**
     * 更新电箱信息
     */
    private void updateUserDevices() {
        // The shared list is rebuilt in place as the cache-file entries with the DevicesDB rows
        // inserted in front. Example: the cache gives [C1, C2] and the table gives [D1]; the
        // result is [D1, C1, C2].
        StaticDatas.userDevices.clear();
        // 获取本地的缓存列表
        String folderPath = StaticDatas.baseSaveUrl + "/Cache/userdevices_" + StaticDatas.userId;
        File file = new File(folderPath);
        // A missing or unreadable cache file leaves only the table rows; an IOException is
        // ignored.
        if (file.exists()) {
            try {
                String result = Tooles.readCacheFile(folderPath);
                L.i("已添加的设备列表：" + result);
                List<DeviceData> list = AnalyticalTooles.analyticalUserDevices(result, this);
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
        // When a device is published, checks that its login ID, compared upper-case, is still in
        // the rebuilt list. If not, or if the list is empty, it is deleted from AutoDeviceDB, the
        // main activity is stopped and sent message 6, StaticDatas.deviceData is cleared and
        // registerXGPush gets an empty ID with 1.
        if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
            String loginID = StaticDatas.deviceData.getLoginId();
            boolean isContain = false;
            if (StaticDatas.userDevices.size() > 0) {
                for (DeviceData data : StaticDatas.userDevices) {
                    String LoginID = data.getLoginId();
                    if (LoginID != null && LoginID.length() > 0) {
                        if (LoginID.toUpperCase().equals(loginID.toUpperCase())) {
                            isContain = true;
                            break;
                        }
                    }
                }
                if (!isContain) {
                    AutoDeviceDB autoDeviceDB = new AutoDeviceDB(this);
                    autoDeviceDB.open();
                    autoDeviceDB.delete(loginID);
                    autoDeviceDB.close();
                    if (StaticDatas.mainActivity != null) {
                        StaticDatas.mainActivity.stop(true);
                        StaticDatas.mainActivity.handler.sendEmptyMessage(6);
                    }
                    StaticDatas.deviceData = null;
                    Tooles.registerXGPush("", 1);
                }
            } else {
                AutoDeviceDB autoDeviceDB = new AutoDeviceDB(this);
                autoDeviceDB.open();
                autoDeviceDB.delete(loginID);
                autoDeviceDB.close();
                if (StaticDatas.mainActivity != null) {
                    StaticDatas.mainActivity.stop(true);
                    StaticDatas.mainActivity.handler.sendEmptyMessage(6);
                }
                StaticDatas.deviceData = null;
                Tooles.registerXGPush("", 1);
            }
        }
        // Re-points the shown list for the current mode before redrawing.
        if (isSearch) {
            if (searchDevices != null) {
                electricDevices = searchDevices;
            }
        } else {
            if (StaticDatas.userDevices != null) {
                electricDevices = StaticDatas.userDevices;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 返回按钮
     *
     * @param v
     */
    public void backAction(View v) {
        finish();
    }

    /**
     * 扫描电箱
     *
     * @param v
     */
    public void scansAction(View v) {

        // When Tooles.setCAMERAPermission returns true the scanner opens with request code 800,
        // whose result 600 onActivityResult handles; otherwise, from Android 6.0 on, camera
        // permission is requested with request code 1 if not yet granted.
        if (Tooles.setCAMERAPermission(this)) {
            Intent intent = new Intent();
            intent.setClass(this, CaptureActivity.class);
            startActivityForResult(intent, 800);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.CAMERA}, 1);
                }
            }
        }
    }

    /**
     * 添加电箱
     *
     * @param v
     */
    public void addEleBoxAction(View v) {
        // type 1 marks manual adding; a scanned code is sent with type 2 instead.
        Intent intent = new Intent();
        intent.putExtra("type", 1);
        intent.setClass(this, AddEleBoxActivity.class);
        startActivityForResult(intent, 800);
    }

    /**
     * 修改密码
     *
     * @param v
     */
    public void changePasswordAction(View v) {
        // Opens only while a device is published in StaticDatas.deviceData; otherwise a toast asks
        // the user to connect first.
        if (StaticDatas.deviceData == null) {
            Toast.makeText(this, "请连接电箱后，再操作！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 是否使用出厂密码弹框,
     */
    private void tipDialog() {
        // Built only while a device is published; the positive button opens
        // ChangePasswordActivity, the negative one just closes the dialog.
        if (StaticDatas.deviceData != null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("检测出当前电箱的密码是出厂密码，使用出厂密码可能存在安全风险,建议及时更改!");
            builder.setTitle("提示");
            builder.setPositiveButton("立即更改", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(ElectricBoxActivity.this, ChangePasswordActivity.class);
                    ElectricBoxActivity.this.startActivity(intent);
                }
            });

            builder.setNegativeButton("以后再说", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

    }

    /**
     * 电箱网络设置
     */
    public void networkAction(View v) {
        if (StaticDatas.deviceData == null) {
            Toast.makeText(this, "请连接电箱后，再操作！", Toast.LENGTH_SHORT).show();
        } else {
            // Wi-Fi settings open for a LAN connection or a UDP device; a device reached through
            // the server gets a toast instead, naming its current SSID when one is known.
            if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
                Intent intent = new Intent(this, WifisActivity.class);
                startActivity(intent);
            } else {
                if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
                    Intent intent = new Intent(this, WifisActivity.class);
                    startActivity(intent);
                } else {
                    String showStr = "";
                    if (StaticDatas.deviceData != null && StaticDatas.deviceData.getSsID() != null && StaticDatas.deviceData.getSsID().length() > 0) {
                        showStr = "此电箱当前连接的网络是" + StaticDatas.deviceData.getSsID() + "，如果想修改网络请在局域网内使用！";
                    } else {
                        showStr = "请在局域网内使用！";
                    }
                    Toast.makeText(this, showStr, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 编辑电箱
     *
     * @param v
     */
    public void editAction(View v) {
        // The view's tag must hold an Integer position; it indexes electricDevices, so in search
        // mode it refers to the filtered list. The DeviceData is passed as a Serializable extra.
        int position = (Integer) v.getTag();
        if (electricDevices != null && position < electricDevices.size()) {
            DeviceData data = electricDevices.get(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("DeviceData", data);
            intent.putExtras(bundle);
            intent.setClass(this, EditEleBoxActivity.class);
            startActivityForResult(intent, 800);
        }
    }

    /**
     * 选择电箱登录
     *
     * @param v
     */
    public void itemClickAction(View v) {
        // The tag position indexes electricDevices in search mode and StaticDatas.userDevices
        // otherwise.
        int position = (Integer) v.getTag();
        if (isSearch) {
            if (electricDevices != null && position < electricDevices.size()) {
                DeviceData data = electricDevices.get(position);
                // Tapping the device that is already published does nothing; login IDs are
                // compared upper-case.
                if (data != null && data.getLoginId() != null && data.getLoginId().length() > 0 && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && data.getLoginId().toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase())) {

                } else {
                    if (data != null) {
                        _deviceData = data;
                        selectPosition = position;
                        // The upper-cased ID is both the ID sent to the server login and the key
                        // looked up in StaticDatas.deviceDatas below.
                        deviceId = data.getLoginId().toUpperCase();
                        password = data.getPasswork();
                        // Only the values 0, 1 and 2 are handled; any non-zero value stops the
                        // main activity before a new login, and 0 only shows a toast.
                        int status = Tooles.checkNetState(this);// 查看手机网络状况
                        if (status != 0) {
                            if (StaticDatas.mainActivity != null) {
                                StaticDatas.mainActivity.stop(false);
                            }
                        }
                        if (status == 0) {
                            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (status == 1) {
                            dialog = Tooles.createLoadingDialog(this, "连接中，请稍等...");
                            dialog.show();
                            WanORLan = "WAN";
                            IntefaceManager.sendServiceLogin(deviceId, password, handler, false, true);
                        } else if (status == 2) {
                            dialog = Tooles.createLoadingDialog(this, "连接中，请稍等...");
                            dialog.show();
                            DeviceData temp = StaticDatas.deviceDatas.get(deviceId);
                            // A discovered entry with an address and no UDP flag means a direct
                            // login: its IP and port are copied into _deviceData and a LAN login
                            // is sent; if that fails, message 4 retries through the server.
                            if (temp != null && temp.getIp() != null && temp.getIp().length() > 0 && !temp.isUDP()) {// LAN
                                WanORLan = "LAN";
                                _deviceData.setIp(temp.getIp());
                                _deviceData.setPort(temp.getPort());
                                IntefaceManager.sendLogin(_deviceData, handler, false, true);
                            } else {// WAN
                                // A UDP entry with an address still logs in through the server,
                                // but _deviceData takes its IP, port, SSID and UDP flag, which
                                // messages 2 and 4 and networkAction read. These setters change
                                // the list entry itself, because _deviceData is that object.
                                if (temp != null && temp.getIp() != null) {
                                    if (temp.getIp().length() > 0 && temp.isUDP()) {
                                        _deviceData.setIp(temp.getIp());
                                        _deviceData.setPort(temp.getPort());
                                        _deviceData.setSsID(temp.getSsID());
                                        _deviceData.setUDP(true);
                                    }
                                }
                                WanORLan = "WAN";
                                IntefaceManager.sendServiceLogin(deviceId, password, handler, false, true);
                            }
                        }
                    }
                }
            }
        } else {
            // Same steps as the search branch, with the position indexing StaticDatas.userDevices.
            if (StaticDatas.userDevices != null && position < StaticDatas.userDevices.size()) {
                DeviceData data = StaticDatas.userDevices.get(position);
                if (data != null && data.getLoginId() != null && data.getLoginId().length() > 0 && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && data.getLoginId().toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase())) {

                } else {
                    if (data != null) {
                        _deviceData = data;
                        selectPosition = position;
                        deviceId = data.getLoginId().toUpperCase();
                        password = data.getPasswork();
                        // Non-zero status stops the main activity first, as in the search branch.
                        int status = Tooles.checkNetState(this);// 查看手机网络状况
                        if (status != 0) {
                            if (StaticDatas.mainActivity != null) {
                                StaticDatas.mainActivity.stop(false);
                            }
                        }
                        if (status == 0) {
                            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (status == 1) {
                            dialog = Tooles.createLoadingDialog(this, "连接中，请稍等...");
                            dialog.show();
                            WanORLan = "WAN";
                            IntefaceManager.sendServiceLogin(deviceId, password, handler, false, true);
                        } else if (status == 2) {
                            dialog = Tooles.createLoadingDialog(this, "连接中，请稍等...");
                            dialog.show();
                            DeviceData temp = StaticDatas.deviceDatas.get(deviceId);
                            // Same rule as above: an address without the UDP flag gives a direct
                            // LAN login.
                            if (temp != null && temp.getIp() != null && temp.getIp().length() > 0 && !temp.isUDP()) {// LAN
                                WanORLan = "LAN";
                                _deviceData.setIp(temp.getIp());
                                _deviceData.setPort(temp.getPort());
                                IntefaceManager.sendLogin(_deviceData, handler, false, true);
                            } else {// WAN
                                if (temp != null && temp.getIp() != null) {
                                    if (temp.getIp().length() > 0 && temp.isUDP()) {
                                        _deviceData.setIp(temp.getIp());
                                        _deviceData.setPort(temp.getPort());
                                        _deviceData.setSsID(temp.getSsID());
                                        _deviceData.setUDP(true);
                                    }
                                }
                                WanORLan = "WAN";
                                // Server login; its result comes back as message 2, 3 or 4.
                                IntefaceManager.sendServiceLogin(deviceId, password, handler, false, true);
                            }
                        }
                    }
                }
            }
        }
    }
}
