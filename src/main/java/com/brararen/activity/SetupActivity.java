/*
 * Shows a saved tip setting as the selected state of the check button, and on each tap flips the
 * tapped view's selection and saves the new value through Tooles.
 */
package com.brararen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.brararen.toole.Tooles;

/**
 * 设置页：切换并保存提示开关
 */
public class SetupActivity extends BaseActivity{
    private boolean isCheck = false;
    private ImageButton ibCheck;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);
        init();
    }

    private void init(){
        isCheck = Tooles.readSetupTip(this);
        ibCheck = (ImageButton) findViewById(R.id.check);
        ibCheck.setSelected(isCheck);
    }

    public void selectAction(View v){
        // Reads the state from the view itself, so isCheck keeps the value loaded at start.
        boolean tag = v.isSelected();
        tag = !tag;
        v.setSelected(tag);
        Tooles.saveSetupTip(tag,this);
    }

    public void backAction(View v){
        finish();
    }
}
