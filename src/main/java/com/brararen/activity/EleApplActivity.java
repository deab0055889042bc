/*
 * Shows the appliance grid from the shared StaticDatas.eleApplData, opens AddEleApplActivity for a
 * tapped item, and deletes an item after the user confirms. The data may arrive after the screen
 * opens, so a broadcast receiver creates or refreshes the adapter when it does. Deleting runs from
 * deleteAction through a confirmation dialog to deleteEleAppl, which shows a loading dialog and
 * sends the request with the handler. Results come back through handlerMessage, which closes that
 * dialog. onCreate registers the receiver and the activity, and onDestroy undoes both and clears
 * pending handler work.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brararen.R;
import com.brararen.adapter.EleApplAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.model.EleApplRecData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.brararen.view.DevicesView;

/**
 * 家电管理界面
 */

public class EleApplActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only gets broadcasts while the
     * activity exists.
     */
    private MyBroadcastReciver myBroadcastRecive;
    private GridView listView;
    /**
     * Stays null until eleApplData is available, so every use of it checks for null first.
     */
    private EleApplAdapter adapter;
    private RelativeLayout loadingBgView;
    private HandlerUtil.HandlerMessage handler;
    /**
     * Loading dialog created by deleteEleAppl; handlerMessage dismisses it once the delete reply
     * arrives.
     */
    private Dialog dialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eleapplview);
        handler = new HandlerUtil.HandlerMessage(this);

        loadingBgView = (RelativeLayout) findViewById(R.id.eleappl_loadingbg);
        listView = (GridView) findViewById(R.id.eleappl_list);
        // If the data is already loaded, hide the loading background and bind the grid now;
        // otherwise the receiver does this when "cn.update.electricapp" arrives.
        if (StaticDatas.eleApplData != null) {
            loadingBgView.setVisibility(View.GONE);
            adapter = new EleApplAdapter(EleApplActivity.this);
            listView.setAdapter(adapter);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.update.electricapp");
        intentFilter.addAction("cn.update.selectDevice");
        myBroadcastRecive = new MyBroadcastReciver();
        registerReceiver(myBroadcastRecive, intentFilter);
        SysApplication.getInstance().addActivity(this);
    }

    /**
     * Receives the reply that sendDeleteDevice sends to the handler. what 1 waits 3000 ms, then
     * closes the dialog, shows the success toast and refreshes the grid. what 2 only closes the
     * dialog. Any other value is ignored.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Posting on the same handler means onDestroy's removeCallbacksAndMessages drops
                // this runnable if the screen closes within the 3 seconds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(EleApplActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }, 3000);
                break;
            case 2:
                if (dialog != null)
                    dialog.dismiss();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myBroadcastRecive != null)
            unregisterReceiver(myBroadcastRecive);
        // A null token removes every pending message and runnable, including the delayed success
        // step.
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
         public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cn.update.electricapp")) {
                if (StaticDatas.eleApplData != null) {
                    // On the first arrival of data this hides the loading view and creates the
                    // adapter; later arrivals only refresh it.
                    if (adapter == null) {
                        loadingBgView.setVisibility(View.GONE);
                        adapter = new EleApplAdapter(EleApplActivity.this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (action.equals("cn.update.selectDevice")) {
                // A device change refreshes the grid and scrolls back to the top. It has no effect
                // before the adapter exists.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    listView.smoothScrollToPosition(0);
                }
            }
        }
    }

    /**
     * 返回处理
     *
     * @param view
     */
    public void backAction(View view) {
        finish();
    }

    /**
     * 选择设备
     *
     * @param view
     */
    public void selectDeviceAction(View view) {
        ImageView selectIcon = (ImageView) findViewById(R.id.selecticon);
        // The clicked view and the selecticon image are both passed so the picker can work with
        // them.
        DevicesView devicesView = new DevicesView(this, view, selectIcon);
        devicesView.show();
    }

    /**
     * 家电item点击事件
     *
     * @param view
     */
    public void itemClickAction(View view) {
        // The view's tag must hold an Integer position, or the cast fails.
        int position = (Integer) view.getTag();
        // An in-range position opens the editor for that item. Anything else, or null data, sends
        // -1, so with three items a position of 3 passes -1.
        if (StaticDatas.eleApplData != null
                && position > -1 && position < StaticDatas.eleApplData.getDatas().size()) {
            Intent intent = new Intent(this, AddEleApplActivity.class);
            intent.putExtra("selectPosition", position);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AddEleApplActivity.class);
            intent.putExtra("selectPosition", -1);
            startActivity(intent);
        }
    }

    /**
     * 删除事件
     *
     * @param view
     */
    public void deleteAction(View view) {
        final int position = (Integer) view.getTag();
        // A position out of range, or null data, does nothing and shows no dialog.
        if (StaticDatas.eleApplData != null
                && position > -1 && position < StaticDatas.eleApplData.getDatas().size()) {
            String message = "您确定要删除" + StaticDatas.eleApplData.getDatas().get(position).getName() + "？";
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(message);
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The confirmation dialog is closed first, so only deleteEleAppl's loading
                    // dialog stays on screen.
                    dialog.dismiss();
                    deleteEleAppl(position);
                }
            });
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    private void deleteEleAppl(int position) {
        int state = Tooles.checkNetState(this);
        // The code treats a state of 0 as having no network.
        if (state != 0) {
            // The request is sent only when device data exists and reports online.
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
                dialog = Tooles.createLoadingDialog(this, "删除中，请稍等...");
                dialog.show();
                // The item's autoid identifies it to the server, and the reply is posted to this
                // activity's handler.
                IntefaceManager.sendDeleteDevice(this, StaticDatas.eleApplData.getDatas().get(position).getAutoid(), handler);
            } else {
                String message = StaticDatas.deviceData != null ? StaticDatas.deviceData.getFailMessage() : null;
                // A null or empty fail message falls back to the fixed offline text.
                if (message == null || message.length() <= 0) {
                    message = "您连接的电箱不在线！";
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
        }
    }
}
