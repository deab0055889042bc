/*
 * Displays one of two text resources chosen by the "name" extra. "yszc" selects the 隐私政策 title
 * with R.string.app_yszc, and any other value selects the 用户协议 title with R.string.app_yhxy.
 */
package com.brararen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AboutAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutagreement);
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        TextView titleView = (TextView)findViewById(R.id.title);
        TextView agreementView = (TextView)findViewById(R.id.tvAgreement);
        // The extra must be present: getStringExtra returns null for a missing one, and
        // name.equals then throws.
        if (name.equals("yszc")) {
            titleView.setText("隐私政策");
            agreementView.setText(R.string.app_yszc);
        } else {
            titleView.setText("用户协议");
            agreementView.setText(R.string.app_yhxy);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    public void backAction(View view) {
        finish();
    }
}
