/*
 * Shows the electric box usage guide as a list from UseBoxAdapter and opens a screen for the
 * tapped row. The first row opens the installation screen; every other row opens the S3 settings
 * screen and passes its row index.
 */
package com.brararen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brararen.adapter.UseBoxAdapter;

public class UseElectricBoxActivity extends BaseActivity {
    private ListView lvUseBox;
    private UseBoxAdapter ubAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.left_useelectricbox);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText("电箱使用说明");
        initView();
    }

    private void initView() {
        lvUseBox = (ListView) findViewById(R.id.lv_useBox);
        ubAdapter = new UseBoxAdapter(this);
        lvUseBox.setAdapter(ubAdapter);
        lvUseBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 goes to InstallationActivity. Rows 1 and up pass their index as
                // "position", so S3SettingActivity receives values starting at 1.
                if (position != 0) {
                    Intent intent = new Intent(UseElectricBoxActivity.this, S3SettingActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UseElectricBoxActivity.this, InstallationActivity.class);
                    startActivity(intent);
                }
            }
        });

    }


    public void backAction(View view) {
        finish();
    }

}
