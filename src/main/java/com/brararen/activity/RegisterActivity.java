/*
 * Runs the second step of sign-up for the phone number passed in the "phone" extra. The user
 * enters the SMS code and the password twice, then ticks the agreement box. codeAction asks for a
 * new code, and sureAction validates the form and sends the registration; both show a loading
 * dialog first. Server replies arrive through the HandlerUtil handler as Message codes in
 * handlerMessage. That method dismisses the dialog and may open the main screen, or ask whether to
 * register a new account or recover a deregistering one.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.model.UserPersonal;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.RSAUtils;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends AppCompatActivity implements HandlerUtil.OnReceiveMessage
{
    private TextView titleView;
    private TextView tigView;
    private TextView butTigView;
    private EditText codeInputBoxView;
    private EditText password1InputBoxView;
    private EditText password2InputBoxView;
    private CheckBox cbAgree;
    private Dialog dialog;

    /**
     * Delivers the results of IntefaceManager calls to handlerMessage. Its queued messages are
     * dropped in onDestroy.
     */
    private HandlerUtil.HandlerMessage handler;
    private String phone;
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        // May be null when the extra is absent; codeAction then does nothing.
        phone = getIntent().getStringExtra("phone");
        Tooles.setWindowStatusBarColor(this, R.color.act_theme1);
        setContentView(R.layout.register);
        handler = new HandlerUtil.HandlerMessage(this);
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.tigView = (TextView) this.findViewById(R.id.tig);
        this.butTigView = (TextView) this.findViewById(R.id.but);
        this.codeInputBoxView = (EditText) this.findViewById(R.id.code);
        this.password1InputBoxView = (EditText) this.findViewById(R.id.password1);
        this.password2InputBoxView = (EditText) this.findViewById(R.id.password2);
        this.cbAgree = (CheckBox) this.findViewById(R.id.cbAgree);
        titleView.setText("设置登录密码");
        tigView.setText("已经发生验证码至" + phone);
        butTigView.setText("注册");

        SysApplication.getInstance().addActivity(RegisterActivity.this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the shared code client and removes every pending handler message, so no reply is
        // handled after the screen is gone.
        StaticDatas.codeClient = null;
        handler.removeCallbacksAndMessages(null);

        SysApplication.getInstance().removeActivity(RegisterActivity.this);
    }

    public void backAction(View view)
    {
        this.finish();
    }

    public void codeAction(View view)
    {
        // Builds a map of phone, type "1" and curTime, serializes it to JSON with Gson, encrypts
        // it with RSAUtils.getEncryptPublicKey and sends it. curTime is the Tooles timestamp times
        // 1000 as a decimal string, so 5 becomes "5000".
        if(phone != null && phone.length() > 0)
        {
            dialog = Tooles.createLoadingDialog(this, "请稍等...");
            dialog.show();
            Map<String, String> m = new HashMap<String, String>();
            String date = Tooles.getDateTime();
            long time = Tooles.getTimeStamp0(date);
            String curTime = (time * 1000) + "";
            m.put("phone", phone);
            m.put("type", "1");
            m.put("curTime", curTime);
            IntefaceManager.sendIdentify(RSAUtils.getEncryptPublicKey(new Gson().toJson(m)), handler, this);
        }
    }

    public void yszcAction(View view) {
        Intent it = new Intent(this, AboutAgreementActivity.class);
        it.putExtra("name", "yszc");
        startActivity(it);
    }

    public void yhxyAction(View view) {
        Intent it = new Intent(this, AboutAgreementActivity.class);
        it.putExtra("name", "yhxy");
        startActivity(it);
    }

    /**
     * Sends phone, password and code, in that array order, only after check passes.
     */
    public void sureAction(View view)
    {
        if(this.check())
        {
            dialog = Tooles.createLoadingDialog(this, "请稍等...");
            dialog.show();
            String code = this.codeInputBoxView.getText().toString();
            String password = this.password1InputBoxView.getText().toString();
            IntefaceManager.sendRegUser(new String[]{phone, password, code}, handler, this);
        }
    }
    /**
     * Checks run in a fixed order, and the first failure shows its toast and stops, so the user
     * sees one problem at a time. The network and agreement checks come after all the field
     * checks.
     */
    private boolean check()
    {
        String code = this.codeInputBoxView.getText().toString();
        String password1 = this.password1InputBoxView.getText().toString();
        String password2 = this.password2InputBoxView.getText().toString();
        int netState = Tooles.checkNetState(this);
        if (code.length() == 0)
        {
            Toast.makeText(RegisterActivity.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (password1.length() == 0)
        {
            Toast.makeText(RegisterActivity.this, "请设置密码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(!checkPassword(password1))
        {
            Toast.makeText(RegisterActivity.this, "密码是要6-20位字母、数字组合！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (password2.length() == 0)
        {
            Toast.makeText(RegisterActivity.this, "请确认密码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (!password1.equals(password2))
        {
            Toast.makeText(RegisterActivity.this, "确认密码错误！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (phone.length() == 0)
        {
            Toast.makeText(RegisterActivity.this, "手机号码不正确！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (netState == 0)
        {
            Toast.makeText(RegisterActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(!cbAgree.isChecked())
        {
            Toast.makeText(RegisterActivity.this, "请阅读并勾选协议", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private boolean checkPassword(String password)
    {
        // Accepts 6 to 20 ASCII letters or digits and nothing else. "abc123" and "123456" pass;
        // "abc12" (too short) and "abc_123" (underscore) fail.
        Pattern p = Pattern.compile("^[A-Za-z0-9]{6,20}$");
        Matcher m = p.matcher(password);
        if(m.matches())
        {
            return true;
        }

        return false;
    }

    @Override
    public void handlerMessage(Message msg) {

        // Every case except 22 first dismisses the loading dialog. Case 4 opens MainActivity and
        // finishes this screen. Case 6 carries a UserPersonal under "Data", and a code of "0"
        // opens the choice dialog. Case 22 asks for the user's devices.
        switch (msg.what)
        {
            case 2:
            {
                if(dialog != null)
                {
                    dialog.dismiss();
                }

            }
            break;

            case 3: {
                if(dialog != null)
                {
                    dialog.dismiss();
                }
            }
            break;

            case 4:
            {
                if(dialog != null)
                {
                    dialog.dismiss();
                }
                Intent it = new Intent(this, MainActivity.class);
                startActivity(it);
                finish();
            }
            break;

            case 5: {
                if(dialog != null)
                {
                    dialog.dismiss();
                }
            }
            break;

            case 6:
            {
                if(dialog != null)
                {
                    dialog.dismiss();
                }
                UserPersonal data = (UserPersonal)msg.getData().getSerializable("Data");
                if(data != null)
                {
                    if(data.getCode().equals("0"))
                    {
                        registerDialog(data.getUserId());
                    }
                }
            }
            break;

            case 22:
            {
                IntefaceManager.sendUserDevices(handler, this);
            }
            break;
        }
    }

    /**
     * The positive button re-reads the password field and registers a new account. The negative
     * button stores userId in StaticDatas.userId and sends the recall request. Both buttons
     * replace the loading-dialog field, so the next handlerMessage reply dismisses the right one.
     * Inside each listener the parameter named dialog hides that field, which is why
     * RegisterActivity.this.dialog is used.
     */
    private void registerDialog(String userId)
    {

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("账号注销中，是否注册新账号?");
        builder.setTitle("提示");

        builder.setPositiveButton("注册新账号", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RegisterActivity.this.dialog = Tooles.createLoadingDialog(RegisterActivity.this, "请稍等...");
                RegisterActivity.this.dialog.show();

                String password = password1InputBoxView.getText().toString();
                IntefaceManager.sendRegAfterUser(phone, password, handler, RegisterActivity.this);
            }
        });
        builder.setNegativeButton("恢复账号", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RegisterActivity.this.dialog = Tooles.createLoadingDialog(RegisterActivity.this, "请稍等...");
                RegisterActivity.this.dialog.show();

                StaticDatas.userId = userId;
                IntefaceManager.sendUserRecallCancel(userId, handler, RegisterActivity.this);
            }
        });

        builder.create().show();
    }
}
