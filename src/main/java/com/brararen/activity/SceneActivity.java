/*
 * Hosts three child activities as tabs of a TabHost, with a RadioGroup acting as the visible tab
 * bar. initTabs adds the tabs in a fixed order, so the radio listener's indices 0, 1 and 2 map to
 * AKeySwitchActivity, ExecuteActivity and IntelligentActivity. The same listener updates the title
 * text and highlights the underline view of the chosen tab. mTabHost must be set before initTabs
 * and the listener use it, which onCreate ensures by assigning it first.
 */
package com.brararen.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.brararen.toole.Tooles;
import com.brararen.view.DevicesView;

public class SceneActivity extends TabActivity {
    private TextView title;
    private View v1_line,v2_line,v3_line;
    private TabHost mTabHost;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene);
        Tooles.setWindowStatusBarColor1(this,R.color.act_theme1);
        mTabHost = getTabHost();
        initTabs();
        initview();
    }

    // 初始化TAB
    private void initTabs(){
        // Each tab's content is a separate activity started from these intents, not a view in this
        // layout.
        Intent tab1 = new Intent().setClass(this, AKeySwitchActivity.class);
        Intent tab2 = new Intent().setClass(this, ExecuteActivity.class);
        Intent tab3 = new Intent().setClass(this, IntelligentActivity.class);

        mTabHost.addTab(mTabHost
                .newTabSpec("").setIndicator("一键开关").setContent(tab1));
        mTabHost.addTab(mTabHost
                .newTabSpec("").setIndicator("场景控制").setContent(tab2));
        mTabHost.addTab(mTabHost
                .newTabSpec("").setIndicator("智能编排").setContent(tab3));
    }

    // 初始化属性
    private void initview(){
        RadioGroup tab_rg_menu = (RadioGroup) findViewById(R.id.rg_tab);
        tab_rg_menu.setOnCheckedChangeListener(checkedChangeListener);
        title = (TextView)findViewById(R.id.title);
        v1_line = (View) findViewById(R.id.v1_line);
        v2_line = (View) findViewById(R.id.v2_line);
        v3_line = (View) findViewById(R.id.v3_line);
    }

    // 点击事件
    RadioGroup.OnCheckedChangeListener checkedChangeListener=new RadioGroup.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                case R.id.rb_tab1:
                    mTabHost.setCurrentTab(0);
                    // The chosen tab's underline gets the accent colour and the other two are
                    // reset to light grey, so exactly one line stands out; the other two cases
                    // follow the same pattern.
                    v1_line.setBackgroundColor(0xffff7050);
                    v2_line.setBackgroundColor(0xfff0f0f0);
                    v3_line.setBackgroundColor(0xfff0f0f0);
                    title.setText("一键开关");
                    break;
                case R.id.rb_tab2:
                    mTabHost.setCurrentTab(1);
                    v2_line.setBackgroundColor(0xffff7050);
                    v1_line.setBackgroundColor(0xfff0f0f0);
                    v3_line.setBackgroundColor(0xfff0f0f0);
                    title.setText("场景控制");
                    break;
                case R.id.rb_tab3:
                    mTabHost.setCurrentTab(2);
                    v3_line.setBackgroundColor(0xffff7050);
                    v1_line.setBackgroundColor(0xfff0f0f0);
                    v2_line.setBackgroundColor(0xfff0f0f0);
                    title.setText("智能编排");
                    break;
            }
        }
    };

    public void selectDeviceAction(View v){
        ImageView mIcon = (ImageView)findViewById(R.id.selecticon);
        // Builds a DevicesView from the clicked view and the selecticon image and shows it; the
        // icon is looked up on each click rather than kept in a field.
        DevicesView view = new DevicesView(SceneActivity.this,v,mIcon);
        view.show();
    }

    public void backAction(View v){
        finish();
    }
}
