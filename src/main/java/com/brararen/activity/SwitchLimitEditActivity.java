/*
 * Edits one setting of a single circuit channel, either one of five limits (voltage, current,
 * power, leakage current, temperature) or the line name, with the mode chosen by the "name" intent
 * extra. onCreate reads the ChannelData and extras, and initview shows the matching input panel.
 * saveAction runs check, then sends the change either through IntefaceManager (device online) or
 * through UDPManager (device reachable by UDP). Replies come back to handlerMessage through the
 * shared HandlerUtil handler. After a 3-second delay that method pushes the switch configuration,
 * sets StaticDatas.isRef and closes the screen.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.common.IntefaceManager;
import com.brararen.common.RealTimeUDP;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.model.ChannelData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;
import com.brararen.toole.UDPTooles;
import com.loopj.android.http.RequestParams;

public class SwitchLimitEditActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage{
    /**
     * Channel being edited, taken from the "ChannelData" extra; check and updateHttpTag write the
     * new limit or name into it before it is sent.
     */
    private ChannelData channelData = null;
    private String mac = "",name = "", value = "";
    private EditText edDyUpper,edDyLower,etValue,etLineName;
    /**
     * Caps computed by check on each save; they are kept only so the rejection toast can quote
     * them.
     */
    private int maxCurrent,maxPower;
    private Dialog loadingDialog;
    private HandlerUtil.HandlerMessage handler;

    /**
     * Codes 1 and 9 only schedule code 3 three seconds later, so the loading dialog stays up
     * during the wait. Code 3 dismisses the dialog, asks RealTimeUDP to resend the switch
     * configuration, toasts that the command is taking effect, sets StaticDatas.isRef and
     * finishes. Code 2 dismisses the dialog without closing the screen. Code 10 dismisses it and
     * reports the change failed.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                handler.sendEmptyMessageDelayed(3,3000);
                break;
            case 2:
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                break;
            case 3:
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                sendSwitch();
                Toast.makeText(this,"命令已提交，生效中. . .",Toast.LENGTH_SHORT).show();
                StaticDatas.isRef=true;
                this.finish();
                break;
            case 9:
                handler.sendEmptyMessageDelayed(3,3000);
                break;
            case 10:
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(this,"修改失败",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.switchlimitedit);
        // The handler is created before initview and before any save, because every send call
        // receives it as its reply target.
        handler = new HandlerUtil.HandlerMessage(this);
        try {
            // A failed cast or read is caught here, and the screen closes at once with a "no
            // real-time data" toast.
            channelData = (ChannelData) this.getIntent().getSerializableExtra("ChannelData");
        } catch (Exception e) {
            Toast.makeText(this,"未获取到实时数据！",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mac = this.getIntent().getStringExtra("mac");
        name = this.getIntent().getStringExtra("name");
        initview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed code 3, so sendSwitch and finish cannot run after the activity
        // is gone.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Exactly one of three panels is made visible. The voltage mode shows the upper and lower
     * fields, the line-name mode shows the name field, and every other name shows the single value
     * field with its unit.
     */
    protected void initview() {
        TextView titleTV = (TextView) this.findViewById(R.id.titleview);
        LinearLayout lineNamell = (LinearLayout) this.findViewById(R.id.lineName);
        etLineName = (EditText) this.findViewById(R.id.etLineName);
        LinearLayout dyll = (LinearLayout) this.findViewById(R.id.dy);
        edDyUpper = (EditText) this.findViewById(R.id.edDyUpper);
        edDyLower = (EditText) this.findViewById(R.id.edDyLower);
        LinearLayout llValue = (LinearLayout) this.findViewById(R.id.llValue);
        etValue = (EditText) this.findViewById(R.id.etValue);
        TextView tvUnit = (TextView) this.findViewById(R.id.valueUnit);
        titleTV.setText(name);
        if (name.equals("电压限额")){
            dyll.setVisibility(View.VISIBLE);
            lineNamell.setVisibility(View.GONE);
            llValue.setVisibility(View.GONE);
            edDyUpper.setText(channelData.getMxgy());
            edDyLower.setText(channelData.getMxqy());
            if (null!=channelData.getMxgy() && channelData.getMxgy().length()>0){
                edDyUpper.setSelection(channelData.getMxgy().length());
            }
        }else if (name.equals("线路名称")){
            dyll.setVisibility(View.GONE);
            lineNamell.setVisibility(View.VISIBLE);
            llValue.setVisibility(View.GONE);
            etLineName.setText(channelData.getName() );
            if (null!=channelData.getName() && channelData.getName().length()>0){
                etLineName.setSelection(channelData.getName().length());
            }
        } else {
            dyll.setVisibility(View.GONE);
            lineNamell.setVisibility(View.GONE);
            llValue.setVisibility(View.VISIBLE);
            // For the single-value modes the starting value and unit come from the "value" and
            // "unit" extras rather than from channelData.
            value = getIntent().getStringExtra("value");
            String unit = getIntent().getStringExtra("unit");
            tvUnit.setText(unit);
            try {
                if (null!=value && !value.equals("0")){
                    // The value is truncated to a whole number for display, e.g. "12.7" becomes
                    // "12". A null, "0" or unparsable value shows "0".
                    int valueInt = (int) Float.parseFloat(value);
                    etValue.setText(valueInt+"");
                }else{
                    etValue.setText("0");
                }
            } catch (Exception e) {
                etValue.setText("0");
            }
            if (null!=value && value.length()>0){
                etValue.setSelection(value.length());
            }
        }
    }

    /**
     * Nothing is sent unless check passes. The online HTTP path takes priority over UDP. A UDP
     * device with an empty IP gets no request and no loading dialog.
     */
    public void saveAction(View v) {
        if (check()) {
            if (StaticDatas.deviceData.isOnline()) {
                loadingDialog = Tooles.createLoadingDialog(this,"修改中，请稍等...");
                loadingDialog.show();
                updateHttpTag();
            } else if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length()>0) {//udp
                loadingDialog = Tooles.createLoadingDialog(this,"修改中，请稍等...");
                loadingDialog.show();
                updateUdpTag();
            }
        }
    }

    /**
     * Builds the request for the current mode. The current, power and line-name modes call
     * IntefaceManager.sendLimit with the updated channelData when StaticDatas.WanORLan is "LAN";
     * otherwise, and always for the voltage, leakage and temperature modes, a sendRemotectrl
     * command is posted. The handler receives the result either way.
     */
    private void updateHttpTag() {
        RequestParams params = new RequestParams();
        String vele = etValue.getText().toString();
        switch (name) {
            case "电压限额":
                String uppervale = edDyUpper.getText().toString();
                String lowervale = edDyLower.getText().toString();
                // The voltage, leakage and temperature commands identify the channel as "nodeNo"
                // and carry a fixed "type" code. The other commands use "value1" for the channel
                // id.
                params.put("cmd", "LIMIT_VOLTAGE");
                params.put("type", "0xC7");
                params.put("nodeNo", channelData.getInfoId());
                params.put("upper", uppervale);
                params.put("lower",lowervale);
                IntefaceManager.sendRemotectrl(this, params,handler);
                L.i("params===>"+params);
                break;
            case "电流限额":
                if (StaticDatas.WanORLan.equals("LAN") && null != StaticDatas.deviceData) {
                    channelData.setMxgl(vele);
                    IntefaceManager.sendLimit(channelData, handler);
                } else {
                    params.put("cmd", "LIMIT_CURRENT");
                    params.put("value1", channelData.getInfoId());
                    // The remote current command sends the amperes times 100, e.g. an entry of 16
                    // goes out as 1600. The power command sends the entry unchanged.
                    params.put("value5",Integer.parseInt(vele)*100);
                    IntefaceManager.sendRemotectrl(this, params, handler);

                }
                break;
            case "功率限额":
                if (StaticDatas.WanORLan.equals("LAN") && null != StaticDatas.deviceData) {
                    channelData.setMxgg(vele);
                    IntefaceManager.sendLimit(channelData, handler);
                } else {
                    params.put("cmd", "LIMIT_POWER");
                    params.put("value1",channelData.getInfoId());
                    params.put("value4",vele);
                    IntefaceManager.sendRemotectrl(this, params,handler);
                }
                break;
            case "线路名称":
                String lineName = etLineName.getText().toString().trim();
                if (StaticDatas.WanORLan.equals("LAN") && null != StaticDatas.deviceData) {
                    // The name is written into channelData in both branches; on LAN it travels
                    // inside the object passed to sendLimit.
                    channelData.setName(lineName);
                    IntefaceManager.sendLimit(channelData,handler);
                    L.i("电流限额----lineName===>"+lineName+"----"+channelData.getName());

                }else {
                    channelData.setName(lineName);
                    params.put("cmd", "SET_TITLE");
                    params.put("value1",channelData.getInfoId());
                    params.put("value2",lineName);
                    IntefaceManager.sendRemotectrl(this, params, handler);
                    L.i("线路名称params===>" + params);
                }
                break;
            case "漏电流限额":
                params.put("cmd", "LIMIT_LEAKAGE_CURRENT");
                params.put("type", "0xC9");
                params.put("nodeNo", channelData.getInfoId());
                params.put("upper", vele);
                IntefaceManager.sendRemotectrl(this, params,handler);
                break;
            case "温度限额":
                params.put("cmd", "LIMIT_TEMPERATURE");
                params.put("type", "0xCA");
                params.put("nodeNo", channelData.getInfoId());
                params.put("upper", vele);
                IntefaceManager.sendRemotectrl(this, params,handler);
                break;
        }
    }
    /**
     * udp更新
     */
    private void updateUdpTag() {
        // UDP path. Only the current, power and line-name modes are sent. The other three modes
        // show a "not supported on LAN" toast and close the loading dialog themselves, because no
        // reply will arrive to close it.
        String vele = etValue.getText().toString();
        int i;
        switch (name) {
            case "电压限额":
                Toast.makeText(SwitchLimitEditActivity.this,"电压限额暂不支持局域网设置参数功能！",Toast.LENGTH_SHORT).show();
                if (loadingDialog!=null) loadingDialog.dismiss();
                break;
            case "电流限额":
                // A trailing ampere character is stripped before parsing. If the text is not a
                // number, a limit of 1 is sent instead.
                String currentText = vele.replace("安","");
                if(currentText !=null && Tooles.isNumber(currentText)) {
                    i = Integer.parseInt(currentText);
                } else {
                    i=1;
                }
                UDPManager.getInstance().sendModifyCUR(channelData.getInfoId(), i, handler);
                break;
            case "功率限额":
                // The same rule applies to the watt suffix for power: non-numeric text falls back
                // to 1.
                String powerText = vele.replace("瓦","");
                if(powerText !=null && Tooles.isNumber(powerText)) {
                    i = Integer.parseInt(powerText);
                } else {
                    i=1;
                }
                UDPManager.getInstance().sendModifyPWR(channelData.getInfoId(), i,handler);
                break;
            case "线路名称":
                String lineName = etLineName.getText().toString().trim();
                UDPManager.getInstance().sendModifyName(channelData.getInfoId(), lineName,handler);
                break;
            case "漏电流限额":
                Toast.makeText(SwitchLimitEditActivity.this,"漏电流限额暂不支持局域网设置参数功能！",Toast.LENGTH_SHORT).show();
                if (loadingDialog!=null) loadingDialog.dismiss();
                break;
            case "温度限额":
                Toast.makeText(SwitchLimitEditActivity.this,"温度限额暂不支持局域网设置参数功能！",Toast.LENGTH_SHORT).show();
                if (loadingDialog!=null) loadingDialog.dismiss();
                break;
        }
    }

    /**
     * Called from handler code 3 after a successful change. It passes this activity to the
     * RealTimeUDP singleton before asking it to send the switch configuration.
     */
    private void sendSwitch() {
        RealTimeUDP realTimeUDP = RealTimeUDP.getInstance();
        realTimeUDP.context = this;
        realTimeUDP.sendSwitchConfig();
    }

    /**
     * Validates connectivity first and then the fields of the current mode. Passing power and
     * current values are also stored into channelData here, so the send methods that follow use
     * them. Any exception, such as a non-numeric entry or specification, is caught at the end and
     * reported as "input too large".
     */
    private boolean check() {
        try {
            if (Tooles.checkNetState(SwitchLimitEditActivity.this) == 0) {
                Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
                return false;
            } else if (StaticDatas.deviceData == null || (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP())) {
                String msg = (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0) ? StaticDatas.deviceData.getFailMessage() : "您连接的电箱不在线！";
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                return false;
            }
            if (name.equals("线路名称")) {
                String lineName = etLineName.getText().toString().trim();
                if (lineName != null && lineName.length() < 1) {
                    Toast.makeText(this, "请输入线路名称！", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }else if (name.equals("功率限额")) {
                String value = etValue.getText().toString();
                if (value != null && value.length() < 1) {
                    Toast.makeText(this, "请输入功率值！", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The power cap is voltage × converted specification current × 1.25, with voltage
                // 220, or 660 when the type is "380" or "180". For example, if toCurrentPower
                // returns 32 at 220 V, the cap is 7040 × 1.25 = 8800 W. Without a specification
                // the cap stays 0, which disables the upper-bound check.
                maxPower = 0;
                int voltage = 220;
                String fType = channelData.getType();
                if (fType != null) {
                    if (fType.equals("380") || fType.equals("180")) {
                        voltage = 660;
                    }
                }
                if (channelData.getSpecification() != null && channelData.getSpecification().length() > 0) {
                    int iMXGL = Integer.parseInt(channelData.getSpecification());
                    int chMacGL = UDPTooles.toCurrentPower(iMXGL);
                    double dMXGG = voltage * chMacGL;
                    maxPower = (int) (dMXGG * 1.25);
                }
                // Only the literal text "0" is rejected here; the upper bound is tested
                // afterwards.
                if (value.equals("0")) {
                    Toast.makeText(this, "功率值要大于0瓦！", Toast.LENGTH_LONG).show();
                    return false;
                }
                if ((value != null && Double.valueOf(value) > maxPower) && maxPower != 0) {
                    Toast.makeText(this, "超过" + channelData.getName() + "的最大功率额定值" + maxPower + "瓦了", Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    channelData.setMxgg(value);
                }
                //电流
            } else if (name.equals("电流限额")) {
                String value = etValue.getText().toString();
                L.i(name+"==>"+value);
                if (value != null && value.length() < 1) {
                    Toast.makeText(this, "请输入电流值！", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The current cap defaults to 135 A. With a specification it becomes
                // round(converted current × 1.5), e.g. 32 gives 48. A result below 1 falls back to
                // 135.
                maxCurrent = 135;
                if (channelData.getSpecification() != null && channelData.getSpecification().length() > 0) {
                    int iMXGL = Integer.parseInt(channelData.getSpecification());
                    int chMacGL = UDPTooles.toCurrentPower(iMXGL);
                    double dMXGL = chMacGL;
                    maxCurrent = (int)Math.round(dMXGL*1.5);
                    if (maxCurrent < 1){
                        maxCurrent = 135;
                    }
                }
                if (value!=null && value.length()==0){ value = "0";}
                if (value.equals("0")) {
                    Toast.makeText(this, "电流值要大于0安！", Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    if ((value != null && Double.parseDouble(value) > maxCurrent) && maxCurrent!=0) {
                        Toast.makeText(this, "超过" + channelData.getName() + "的最大电流额定值" + maxCurrent + "安了", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    channelData.setMxgl(value);
                }
            } else if (name.equals("电压限额")) {
                String uppervale = edDyUpper.getText().toString();
                String lowervale = edDyLower.getText().toString();
                if (uppervale != null && uppervale.length() < 1) {
                    Toast.makeText(this, "电压上限值不能为空!", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (lowervale != null && lowervale.length() < 1) {
                    Toast.makeText(this, "电压下限值不能为空!", Toast.LENGTH_SHORT).show();
                    return false;
                }else {
                    Double upper = Double.parseDouble(uppervale);
                    Double low = Double.parseDouble(lowervale);
                    if (upper < low){
                        Toast.makeText(this, "电压上限值不能小于下限值!", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            } else if (name.equals("漏电流限额")) {
                String value = etValue.getText().toString();
                if (value != null && value.length() < 1) {
                    Toast.makeText(this, "请输入漏电流值！", Toast.LENGTH_SHORT).show();
                    return false;
                }

                // Leakage and temperature entries are rejected only above 65535; no lower bound is
                // checked here.
                Double lowe = Double.valueOf(value);
                if(lowe > 65535){
                    Toast.makeText(this, "漏电流值不能大于65535!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else if (name.equals("温度限额")) {
                String value = etValue.getText().toString();
                if (value != null && value.length() < 1) {
                    Toast.makeText(this, "请输入温度值！", Toast.LENGTH_SHORT).show();
                    return false;
                }

                Double lowe = Double.valueOf(value);
                if(lowe > 65535){
                    Toast.makeText(this, "温度值不能大于65535!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Toast.makeText(this, "输入的数据过大！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Closes without sending anything; no handler messages have been queued on this path.
     */
    public void backAction(View v) {
        this.finish();
    }

}
