/*
 * Edits one field of the user's profile and returns it to the caller. The type extra (default 1)
 * picks the field: values 1 to 4 each set their own title and hint, and 4 also switches to phone
 * input, while the text extra pre-fills the box. sureAction validates, shows a loading dialog and
 * sends type and content through IntefaceManager; a reply with what 1 returns them with result
 * code 500 and closes the screen.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;

public class MyActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage{
    private TextView titleView;
    private EditText inputBoxView;
    private HandlerUtil.HandlerMessage handler;
    private Dialog dialog;

    /**
     * Field selector; a value outside 1 to 4 keeps the layout's title and hint and gets no
     * empty-input toast.
     */
    private int type=1;
    /**
     * Original value; check compares against it so an unchanged entry sends nothing.
     */
    private String  text;


    @Override
    public void handlerMessage(Message msg) {
        // The loading dialog is closed for any message, before the code is examined.
        if(dialog!=null){
            dialog.dismiss();
        }
        switch (msg.what) {
            case 1:{
                // The returned text is the box's current content, paired with the same type that
                // was sent.
                String content=inputBoxView.getText().toString();

                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("text", content);
                setResult(500, intent);

                finish();
            }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        type=intent.getIntExtra("type",1);
        text=intent.getStringExtra("text");
        
        setContentView(R.layout.edit_personal);
        handler = new HandlerUtil.HandlerMessage(this);
        titleView = (TextView) findViewById(R.id.title);
        inputBoxView=(EditText) findViewById(R.id.edit);

        if (type==1){
            titleView.setText("昵称");
            inputBoxView.setHint("请输入昵称");
        }else if(type==2){
            titleView.setText("姓名");
            inputBoxView.setHint("请输入姓名");
        }else if(type==3){
            titleView.setText("地址");
            inputBoxView.setHint("请输入地址");
        }else if(type==4){
            titleView.setText("联系电话");
            inputBoxView.setHint("请输入联系电话");
            inputBoxView.setInputType(InputType.TYPE_CLASS_PHONE);
        }


        // Setting text leaves the cursor at the start, so the selection moves it to the end, e.g.
        // to 5 for a five-character value.
        if(text!=null&&text.length()>0){
            inputBoxView.setText(text);
            Editable mEditText = inputBoxView.getText();
            inputBoxView.setSelection(mEditText.length());
        }
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    public void backAction(View view) {
        finish();
    }

    public void sureAction(View view) {
        if(check()){
            String content=inputBoxView.getText().toString();
            dialog = Tooles.createLoadingDialog(this, "请稍等...");
            dialog.show();
            IntefaceManager.sendModifyUserInfo(type,content, handler, this);
        }
    }

    private boolean check() {
        String content=inputBoxView.getText().toString();
        int net = Tooles.checkNetState(this);
        if (content.length() == 0) {

            if (type==1){
                Toast.makeText(MyActivity.this, "请输入昵称！", Toast.LENGTH_SHORT).show();
            }else if(type==2){
                Toast.makeText(MyActivity.this, "请输入姓名！", Toast.LENGTH_SHORT).show();
            }else if(type==3){
                Toast.makeText(MyActivity.this, "请输入地址！", Toast.LENGTH_SHORT).show();
            }else if(type==4){
                Toast.makeText(MyActivity.this, "请输入联系电话！", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        // An unchanged value returns false without a toast, so the button silently does nothing.
        if (text!=null&&text.equals(content)){
            return false;
        }
        // The network is checked last, so empty and unchanged input are rejected even when
        // offline.
        if (net == 0) {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
