/*
 * Takes a user name and password, checks that neither is empty, and sends them through
 * IntefaceManager.sendAccountLogin while a loading dialog is shown. The reply reaches
 * handlerMessage, which closes the dialog. Message 1 stores the typed password in
 * StaticDatas.accountData and opens AccountTabActivity, and message 2 shows a failure toast.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;

public class AccountLoginActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {
    private EditText userInputBox, passwordInputBox;
    private Dialog dialog;
    private HandlerUtil.HandlerMessage handler;

    @Override
    public void handlerMessage(Message msg) {
        // The dialog is closed for every reply, including codes the switch ignores.
        if (dialog != null) {
            dialog.dismiss();
        }
        switch (msg.what) {
            case 1:
                // The password is read from the field when the reply arrives, then the field is
                // cleared after AccountTabActivity is started.
                String password = passwordInputBox.getText().toString();
                StaticDatas.accountData.setPassword(password);
                Intent intent = new Intent(AccountLoginActivity.this, AccountTabActivity.class);
                startActivity(intent);
                passwordInputBox.setText("");
                Toast.makeText(AccountLoginActivity.this, "登陆成功！", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(AccountLoginActivity.this, "登陆失败！", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        handler = new HandlerUtil.HandlerMessage(this);
        userInputBox = ((EditText) findViewById(R.id.user));
        passwordInputBox = ((EditText) findViewById(R.id.pw));
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued login reply so it cannot act after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    public void backAction(View view) {
        finish();
    }

    /**
     * No request is sent and no dialog is shown unless check passes.
     */
    public void saveAction(View view) {
        if (!check())
            return;
        dialog = Tooles.createLoadingDialog(AccountLoginActivity.this, "请稍等...");
        dialog.show();
        IntefaceManager.sendAccountLogin(userInputBox.getText().toString(), passwordInputBox.getText().toString(),handler,this);
    }

    /**
     * Returns false and shows a toast for the first empty field, user name first; the text is not
     * trimmed, so whitespace counts as input.
     */
    private boolean check() {
        String username = userInputBox.getText().toString();
        String password = passwordInputBox.getText().toString();
        if (username.length() == 0) {
            Toast.makeText(AccountLoginActivity.this, "请输入用户名！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (password.length() == 0) {
            Toast.makeText(AccountLoginActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
