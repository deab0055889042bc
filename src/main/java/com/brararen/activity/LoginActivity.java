/*
 * Signs a user in with phone and password or through the UMeng share SDK's WEIXIN or QQ
 * authorization, then loads that user's devices and opens MainActivity. Network calls go through
 * IntefaceManager with this activity's handler, and replies come back as messages to
 * handlerMessage: case 3 handles the account reply, case 2 requests the device list and case 1
 * runs goHomeView. Login state is kept in StaticDatas static fields (userId, userDevices,
 * deviceData), which goHomeView fills from a cache file, the DevicesDB table and the AutoDeviceDB
 * record before switching screens.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.db.AutoDeviceDB;
import com.brararen.db.DevicesDB;
import com.brararen.model.DeviceData;
import com.brararen.model.UserPersonal;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class LoginActivity extends AppCompatActivity implements HandlerUtil.OnReceiveMessage {
    private EditText phoneInputBoxView;
    private EditText passwordInputBox;
    private CheckBox cbAgree;
    /**
     * Every IntefaceManager call here is given this handler; onDestroy clears its queue so pending
     * replies are dropped once the activity ends.
     */
    private HandlerUtil.HandlerMessage handler;
    /**
     * Loading dialog shared by both login paths; the third-party path may skip creating it when
     * the window lacks focus, so it can be null and is always null-checked.
     */
    private Dialog dialog;
    private UMShareAPI mShareAPI = null;

    @Override
    public void handlerMessage(Message msg) {
        // Message codes: 1 dismisses the dialog and runs goHomeView, 2 asks for the device list, 3
        // carries the login reply, 4 dismisses the dialog and shows a failure toast.
        switch (msg.what) {
            case 1: {
                if (dialog != null) {
                    dialog.dismiss();
                }
                goHomeView();
            }
            break;
            case 2: {
                IntefaceManager.sendUserDevices(handler, this);
            }
            break;
            case 3: {
                Bundle bundle = msg.getData();
                UserPersonal userPersonal = (UserPersonal) bundle.getSerializable("Data");
                // Code "0" marks success; a null object or any other code falls to the else
                // branch, which shows the server message or a default text.
                if (userPersonal != null && userPersonal.getCode().equals("0")) {
                    // An account flagged as canceling is not logged in directly; cancelDialog
                    // first asks the user whether to restore it.
                    if (!userPersonal.isCanceling()) {
                        // userId must be set before goHomeView, which stops on an empty id and
                        // uses it to name the cache file.
                        StaticDatas.userId = userPersonal.getUserId();
                        Tooles.saveLoginData(userPersonal.getUserId(), this);
                        handler.sendEmptyMessage(2);
                    } else {
                        cancelDialog(userPersonal.getUserId());
                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(this, (userPersonal != null && userPersonal.getMessage() != null) ? userPersonal.getMessage() : "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 4: {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(this, "撤销失败", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    /**
     * Confirm stores the id and asks IntefaceManager to recall the cancellation, passing the same
     * handler for the reply; the other button closes both this prompt and the loading dialog,
     * leaving the user on the login screen.
     */
    private void cancelDialog(final String userId) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("账号注销中，是否恢复?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认恢复",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        StaticDatas.userId = userId;
                        IntefaceManager.sendUserRecallCancel(userId, handler, LoginActivity.this);
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (LoginActivity.this.dialog != null) {
                            LoginActivity.this.dialog.dismiss();
                        }
                    }
                });

        builder.create().show();
    }

    /**
     * 第三方平台登录授权
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        // Authorization alone does not log in; a non-null result starts a second request for the
        // profile, answered in infoListener.
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null) {
                mShareAPI.getPlatformInfo(LoginActivity.this, platform, infoListener);
            }
        }

        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            L.i("-------第三方平台授权失败");
        }

        public void onCancel(SHARE_MEDIA platform, int action) {
            L.i("-------第三方平台授权关闭");
        }
    };
    /**
     * 获取第三方平台的用户信息
     */
    private UMAuthListener infoListener = new UMAuthListener() {
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null) {
                String platformType = "";
                String uid = "";
                String userName = "";
                String iconUrl = "";
                // Each platform names its fields differently; the codes 2 and 3 are what
                // sendThirdPartyLogin receives for WEIXIN and QQ. Any other platform leaves uid
                // empty, so no login is sent.
                if (platform == SHARE_MEDIA.WEIXIN) {
                    platformType = "2";
                    uid = data.get("openid");
                    userName = data.get("nickname");
                    iconUrl = data.get("headimgurl");
                } else if (platform == SHARE_MEDIA.QQ) {
                    platformType = "3";
                    uid = data.get("openid");
                    userName = data.get("screen_name");
                    iconUrl = data.get("profile_image_url");
                }

                if (uid != null && uid.length() > 0) {
                    // The dialog is created only when the window has focus, so otherwise dialog
                    // keeps its previous value, possibly null.
                    if (hasWindowFocus()) {
                        dialog = Tooles.createLoadingDialog(LoginActivity.this, "登录中...");
                        dialog.show();
                    }
                    // Null name or icon become empty strings so the argument array holds no nulls.
                    if (userName == null) {
                        userName = "";
                    }
                    if (iconUrl == null) {
                        iconUrl = "";
                    }
                    IntefaceManager.sendThirdPartyLogin(new String[]{platformType, uid, userName, iconUrl}, handler, LoginActivity.this);
                }

                L.i("------平台类型platformType=" + platformType);
                L.i("--------用户iduid=" + uid);
                L.i("------用户昵称userName=" + userName);
                L.i("------用户头像iconUrl=" + iconUrl);
                // only the keys are logged, the values may hold access tokens
                L.i("------用户信息user info:" + data.keySet().toString());
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            L.i("-------获取第三方平台用户信息失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            L.i("-------获取第三方平台用户信息关闭");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tooles.setWindowStatusBarColor(this, R.color.act_login);
        setContentView(R.layout.userlogin);
        // The handler must exist before any button starts a request, since each IntefaceManager
        // call below is given it.
        handler = new HandlerUtil.HandlerMessage(this);
        phoneInputBoxView = (EditText) findViewById(R.id.userlogin_ph);
        passwordInputBox = (EditText) findViewById(R.id.userlogin_pwd);
        cbAgree = (CheckBox) findViewById(R.id.cbAgree);
        mShareAPI = UMShareAPI.get(this);
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the UMeng SDK can finish the WEIXIN or QQ authorization and call
        // umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    public void backAction(View view) {
        finish();
    }

    public void forgetAction(View view) {
        Intent intent = new Intent(LoginActivity.this, VerCodeActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    public void yszcAction(View view) {
        Intent intent = new Intent(LoginActivity.this, AboutAgreementActivity.class);
        intent.putExtra("name", "yszc");
        startActivity(intent);
    }

    public void yhxyAction(View view) {
        Intent intent = new Intent(LoginActivity.this, AboutAgreementActivity.class);
        intent.putExtra("name", "yhxy");
        startActivity(intent);
    }

    public void loginAction(View view) {
        // The tag picks the method by its last character: 3 for phone and password, 1 for WEIXIN,
        // 2 for QQ; a tag ending in 5 passes the agreement check but does nothing. The agreement
        // box must be ticked first.
        String tag = (String) view.getTag();
        if (cbAgree.isChecked()) {

            if (tag.endsWith("3")) {
                if (check()) {
                    dialog = Tooles.createLoadingDialog(this, "登录中...");
                    dialog.show();
                    StaticDatas.StaticPhone = phoneInputBoxView.getText().toString();
                    IntefaceManager.sendUserLogin(new String[]{StaticDatas.StaticPhone, passwordInputBox.getText().toString()}, handler, this);
                }
            } else {
                SHARE_MEDIA platform = null;
                if (tag.endsWith("1")) {
                    platform = SHARE_MEDIA.WEIXIN;
                } else if (tag.endsWith("2")) {
                    platform = SHARE_MEDIA.QQ;
                }

                if (platform != null) {
                    mShareAPI.doOauthVerify(this, platform, umAuthListener);
                }
            }
        } else {
            Toast.makeText(LoginActivity.this, "请阅读并勾选协议", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks run in order phone, password, network, so only the first problem is reported; a
     * network state of 0 blocks the login.
     */
    private boolean check() {
        String ph = phoneInputBoxView.getText().toString();
        String pwd = passwordInputBox.getText().toString();
        int net = Tooles.checkNetState(LoginActivity.this);
        if (ph.length() == 0) {
            Toast.makeText(LoginActivity.this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (pwd.length() == 0) {
            Toast.makeText(LoginActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (net == 0) {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 用户数据处理
     */
    private void goHomeView() {
        // Without a user id there is no cache file to read and no account to open, so it stops
        // with a failure toast.
        if (StaticDatas.userId == null || StaticDatas.userId.length() == 0) {
            Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // Rebuilt from scratch so devices from an earlier login do not remain in the shared list.
        StaticDatas.userDevices.clear();
        //缓存设备数据
        String path = StaticDatas.baseSaveUrl + "/Cache/userdevices_" + StaticDatas.userId;
        // The cache file is per user, e.g. user 42 reads baseSaveUrl/Cache/userdevices_42; a read
        // error is swallowed and the list goes on without cached devices.
        File file = new File(path);
        if (file.exists()) {
            try {
                List<DeviceData> tempDeviceDatas = AnalyticalTooles.analyticalUserDevices(Tooles.readCacheFile(path), this);
                if (tempDeviceDatas != null) {
                    StaticDatas.userDevices.addAll(tempDeviceDatas);
                }
            } catch (IOException e) {

            }
        }

        DevicesDB db = new DevicesDB(this);
        db.open();
        List<DeviceData> offlineDevices = db.getDevices();
        db.close();

        // Local devices go to the front, so with 2 local and 3 cached devices the order is local1,
        // local2, cached1 to cached3, and index 0 is a local one.
        StaticDatas.userDevices.addAll(0, offlineDevices);

        // AutoDeviceDB holds the previously selected device; if it matches a listed device by
        // loginId, ignoring case, it is kept and refreshed with that device's password, name and
        // city, otherwise the first listed device becomes current and is inserted.
        if (StaticDatas.userDevices.size() > 0) {
            AutoDeviceDB autoDeviceDB = new AutoDeviceDB(this);
            autoDeviceDB.open();
            DeviceData temp = autoDeviceDB.getData();
            boolean isHave = false;
            if (temp != null) {
                for (DeviceData d : StaticDatas.userDevices) {
                    String deviceLoginId = d.getLoginId();
                    String tempLoginId = temp.getLoginId();
                    // Devices without a loginId are skipped so an empty id can never match.
                    if (deviceLoginId != null && deviceLoginId.length() > 0 && tempLoginId != null) {
                        if (deviceLoginId.toUpperCase().equals(tempLoginId.toUpperCase())) {
                            isHave = true;
                            temp.setPasswork(d.getPasswork());
                            temp.setName(d.getName());
                            temp.setCity(d.getCity());
                            break;
                        }
                    }
                }

                if (isHave) {
                    StaticDatas.deviceData = temp;
                } else {
                    StaticDatas.deviceData = StaticDatas.userDevices.get(0);
                    autoDeviceDB.insert(StaticDatas.userDevices.get(0));
                }
            } else {
                StaticDatas.deviceData = StaticDatas.userDevices.get(0);
                autoDeviceDB.insert(StaticDatas.userDevices.get(0));
            }
            autoDeviceDB.close();
            // Marks the chosen device as logged in before MainActivity starts.
            StaticDatas.deviceData.setLogin(true);
        } else { //没有设备
            // With no devices nothing is selected, and registerXGPush is called with an empty
            // string.
            Tooles.registerXGPush("", 1);
        }
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        // finish removes the login screen so back does not return to it.
        finish();

    }

    private void recallCancel(String userId) {
    }
}
