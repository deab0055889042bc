/*
 * Turns JSON text from the device box and the cloud services into the app's model objects, and for
 * several responses also updates shared state. Most methods look for a key such as "code": or
 * "data":[ in the raw string with indexOf before parsing it with org.json. Each optional field is
 * read through has() with a default, so a missing field never drops a record. Parse failures are
 * caught and swallowed, so callers get a default, partly filled or null result instead of an
 * exception. Several methods also write into StaticDatas and into local wiring, control-switch and
 * device tables.
 */
package com.brararen.toole;

import android.content.Context;

import com.brararen.common.StaticDatas;
import com.brararen.db.ControlSwitchsDB;
import com.brararen.db.DevicesDB;
import com.brararen.db.WiringDB;
import com.brararen.model.AccountAlarmData;
import com.brararen.model.AccountInforData;
import com.brararen.model.AccountLoginData;
import com.brararen.model.ActionData;
import com.brararen.model.AlarmData;
import com.brararen.model.AlarmRecData;
import com.brararen.model.AppVersionData;
import com.brararen.model.ChannelData;
import com.brararen.model.CombineScenData;
import com.brararen.model.CombineScenDetailData;
import com.brararen.model.ConditionData;
import com.brararen.model.DeviceData;
import com.brararen.model.EleApplData;
import com.brararen.model.EleApplRecData;
import com.brararen.model.ElectricityData;
import com.brararen.model.ElectricityRecData;
import com.brararen.model.LeakData;
import com.brararen.model.MyChartData;
import com.brararen.model.RealTimeData;
import com.brararen.model.TimerData;
import com.brararen.model.TimerRecData;
import com.brararen.model.UptownAlarmData;
import com.brararen.model.UserData;
import com.brararen.model.UserPersonal;
import com.brararen.model.WeatherData;
import com.brararen.model.WifiData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于数据解析
 */
public class AnalyticalTooles {

    /**
     * 解析登陆返回的数据
     */
    public static boolean analyticalLoginData(String result, boolean isSave, boolean isObj, boolean isView, int resultCode) {
        // Returns true only when the HTTP code is 200, the body is non-empty, it contains a "code"
        // key and that code is "0". Every other path returns false and may leave a user-facing
        // text in StaticDatas.deviceData through setFailMessage. isView decides whether transport
        // and missing-code failures write that text. isSave picks the fallback wording for an
        // empty server message. isObj selects between two slightly different branches for a
        // non-zero code.
        boolean ret = false;
        String failMsg = "连接失败";
        // A non-200 status fails before the body is looked at. The generic connection-failed text
        // is stored only when isView is true, so calls with isView false leave any earlier message
        // in place.
        if (resultCode != 200) {
            if (StaticDatas.deviceData != null) {
                if (isView) {
                    StaticDatas.deviceData.setFailMessage(failMsg);
                }
            }
            return ret;
        }
        if (StaticDatas.deviceData != null) {
            // Once the HTTP status is good, the stored message is reset to null so a failure text
            // from an earlier call does not carry into this one; later branches may set a new one.
            StaticDatas.deviceData.setFailMessage(null);
        }
        //判断返回是否有内容
        if (!result.equals("")) {
            if (isObj) {
                // The key is searched for in the raw text before parsing. A body that lacks a code
                // key is treated like a transport failure and never reaches the parser.
                if (result.indexOf("\"code\":") == -1) {
                    if (StaticDatas.deviceData != null) {
                        if (isView) {
                            StaticDatas.deviceData.setFailMessage(failMsg);
                        }
                    }
                    return ret;
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        String message = "";
                        // getString coerces a numeric code, so both "code":0 and "code":"0"
                        // compare equal to "0" below. If the "code": text only appears inside a
                        // nested object, getString throws and the catch turns that into false.
                        String code = jsonObj.getString("code");
                        if (code != null && !code.equals("0")) {
                            if (StaticDatas.deviceData != null) {
                                // The message key is also looked for in the raw text. Without it,
                                // the generic connection-failed text is used as the message.
                                if (result.indexOf("\"message\":") != -1) {
                                    message = jsonObj.getString("message");
                                } else {
                                    message = failMsg;
                                }
                                // An empty server message is replaced by the save-failed text when
                                // isSave is true, and by the connection-failed text otherwise, so
                                // a blank failure text is never stored. In this branch the message
                                // is stored even when isView is false.
                                if (message == null || message.length() == 0) {
                                    if (isSave) {
                                        message = "保存失败";
                                    } else {
                                        message = failMsg;
                                    }
                                }
                                if (StaticDatas.deviceData != null) {
                                    StaticDatas.deviceData.setFailMessage(message);
                                }
                            }
                            return ret;
                        }
                    } catch (JSONException e) {
                        return ret;
                    }
                }
            } else {
                // The missing-code case here behaves like the object branch: the generic text is
                // stored only when isView is true.
                if (result.indexOf("\"code\":") == -1) {
                    if (StaticDatas.deviceData != null) {
                        if (isView) {
                            StaticDatas.deviceData.setFailMessage(failMsg);
                        }
                    }
                    return ret;
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        String code = jsonObj.getString("code");
                        // Unlike the object branch, a non-zero code sets a message only when the
                        // body carries a message key. That message is stored without the isView
                        // gate and without an empty-text fallback, so an empty server message is
                        // stored as it came.
                        if (code == null || !code.equals("0")) {
                            if (result.indexOf("\"message\":") != -1) {
                                String message = jsonObj.getString("message");
                                // Any message containing the offline wording is replaced by a
                                // fixed text saying the connected box is offline, whatever else
                                // the server wrote around it.
                                if (message != null && message.indexOf("不在线") != -1) {
                                    message = "您连接的电箱不在线";
                                }
                                if (StaticDatas.deviceData != null) {
                                    StaticDatas.deviceData.setFailMessage(message);
                                }
                            }
                            return ret;
                        }
                    } catch (JSONException e) {
                        return ret;
                    }
                }

            }
            // Reached only when the code equals "0" in whichever branch ran, so true always means
            // a recognised success response with a non-empty body.
            ret = true;
        }
        return ret;
    }

    /**
     * 解析实时数据
     */
    public static RealTimeData analyticalRealTimeData(String result, Context context) {
        // Builds one RealTimeData snapshot from either of two response shapes. One is a body with
        // a "data" array of channels using camel-case keys. The other has a "distributbox" object
        // whose "Breakers" object holds channels with upper-case keys. Each channel becomes a
        // ChannelData. When the channel belongs to the logged-in box, the method also syncs the
        // wiring table, the control-switch table and the StaticDatas channel maps.
        RealTimeData data = new RealTimeData();
        //定义数据库对象
        ControlSwitchsDB controlSwitchsDB = new ControlSwitchsDB(context);
        // Both tables are opened before the try starts, so the finally block can close them on
        // every exit, including an exception thrown while reading a field.
        controlSwitchsDB.open();
        WiringDB wiringDB = new WiringDB(context);
        wiringDB.open();
        try {

        // result must be non-null, since length is called on it. verId works as a progress marker:
        // it becomes "ok" once the response is recognised, then " " once channel parsing starts.
        // Text that matches neither shape leaves verId untouched.
        if (result.length() > 0 && result.indexOf("\"code\":") != -1) {
            data.setVerId("ok");
        }

        if (!result.equals("")) {
            //解析多路数据
            if (result.indexOf("\"data\":[") != -1) {
                // Both blocks on this path catch only JSONException. A runtime exception from a
                // field, such as a failed number conversion, is not caught here; it leaves the
                // method once the finally block has closed the tables.
                try {
                    data.setVerId("ok");
                    JSONObject jsonObject = new JSONObject(result);
                    // deviceinfo has its own try block because getJSONObject throws when the key
                    // is missing. The empty catch lets the channel array below still be parsed
                    // when device information is absent. The device time set here may later be
                    // replaced by a newer per-channel updateTime.
                    JSONObject jsonObjDeviceinfo = jsonObject.getJSONObject("deviceinfo");
                    if (jsonObjDeviceinfo != null) {
                        //设备时间
                        String device_time = "";
                        if (jsonObjDeviceinfo.has("datetime")) device_time = jsonObjDeviceinfo.getString("datetime");
                        //时区
                        String timezone_id = "";
                        if (jsonObjDeviceinfo.has("timezoneId")) timezone_id = jsonObjDeviceinfo.getString("timezoneId");
                        //设备状态
                        String panel_status = "";
                        if (jsonObjDeviceinfo.has("panelState")) panel_status = jsonObjDeviceinfo.getString("panelState");
                        //设置显示的时间
                        data.setDateTime(device_time);
                        //设置时区
                        data.setTimezoneId(timezone_id);
                        //设置状态
                        data.setPanelState(panel_status);
                    }
                } catch (JSONException e) {

                }
                //解析每一路数据
                try {
                    // The root is parsed again because the earlier JSONObject was scoped to the
                    // previous try block. verId becomes " " before the array is read, so it marks
                    // that channel parsing began even if it fails part way.
                    data.setVerId(" ");
                    JSONObject jsonObj = new JSONObject(result);
                    JSONArray jsonObjs = jsonObj.getJSONArray("data");
                    L.i("jsonObjs：" + jsonObjs);
                    if (jsonObjs != null) {
                        for (int i = 0; i < jsonObjs.length(); i++) {
                            //临时保存一路数据
                            JSONObject json = jsonObjs.getJSONObject(i);
                            // Every measurement starts as "0" and is stored as the text of a
                            // double, so a value of 220 in the response becomes "220.0" on the
                            // channel. aW is read into a_p, which feeds the single-phase power
                            // setter.
                            String a_a = "0";
                            if (json.has("aA")) a_a = "" + json.getDouble("aA");
                            String a_ld = "0";
                            if (json.has("aLd")) a_ld = "" + json.getDouble("aLd");
                            String a_t = "0";
                            if (json.has("aT")) a_t = "" + json.getDouble("aT");
                            String a_v = "0";
                            if (json.has("aV")) a_v = "" + json.getDouble("aV");
                            String a_p = "0";
                            if (json.has("aW")) a_p = "" + json.getDouble("aW");

                            String power = "0";
                            if (json.has("power")) power = "" + json.getDouble("power");
                            String mxdw = "0";
                            // These limit fields go through getInt, which truncates a fractional
                            // value, so 85.9 becomes "85". Only mxgl below is rounded instead of
                            // truncated.
                            if (json.has("mxdw")) mxdw = "" + json.getInt("mxdw");
                            String mxgg = "0";
                            if (json.has("mxgg")) mxgg = "" + json.getInt("mxgg");

                            //mxgl可能为小数，取整
                            String mxglStr = "0";
                            if (json.has("mxgl")) {
                                mxglStr = json.getString("mxgl");
                            }
                            // mxgl is read as text and rounded with Float.parseFloat and
                            // Math.round, so "12.5" becomes "13" and "12.4" becomes "12". A
                            // non-numeric text throws NumberFormatException, which the
                            // JSONException handler does not catch.
                            if (mxglStr != null && mxglStr.length() > 0) {
                                mxglStr = "" + Math.round(Float.parseFloat(mxglStr));
                            }
                            String mxgw = "0";
                            if (json.has("mxgw")) mxgw = "" + json.getInt("mxgw");
                            String mxgy = "0";
                            if (json.has("mxgy")) mxgy = "" + json.getInt("mxgy");
                            String mxld = "0";
                            if (json.has("mxld")) mxld = "" + json.getInt("mxld");
                            String mxqy = "0";
                            if (json.has("mxqy")) mxqy = "" + json.getInt("mxqy");

                            //其它配置参数
                            //设备逻辑地址
                            String addr = "";
                            // addr stays empty when the key is missing. An empty addr or empty
                            // title keeps the channel out of the snapshot's channel list and out
                            // of the shared maps below. Such a channel can still reach the
                            // total-road list and the line slot.
                            if (json.has("addr")) addr = "" + json.getInt("addr");
                            //设备型号
                            String model = "";
                            if (json.has("model")) model = json.getString("model");
                            //电箱版本号
                            String version = "";
                            if (json.has("version")) version = json.getString("version");
                            //通道的名称
                            String title = "";
                            if (json.has("title")) title = json.getString("title");
                            //设备图标
                            String iconUrl = "";
                            if (json.has("iconUrl")) iconUrl = json.getString("iconUrl");
                            //规格
                            String specification = "";
                            if (json.has("specification")) specification = json.getString("specification");
                            //报警
                            String alarm = "";
                            if (json.has("alarm")) alarm = "" + json.getInt("alarm");
                            //使能控制
                            boolean enablenetctrl = true;
                            // The network-control flag defaults to true. getBoolean also accepts
                            // the strings "true" and "false" in any letter case, but any other
                            // type throws.
                            if (json.has("enablenetctrl")) enablenetctrl = json.getBoolean("enablenetctrl");
                            //总路Id
                            String totalchannelid = "";
                            // totalChannelId may arrive as text or number and is normalised to
                            // text; a JSON null is neither and leaves it empty. "-1" marks a total
                            // line, which sets deadLine and the snapshot's line data below. Any
                            // other non-empty value is recorded in the wiring table.
                            if (json.has("totalChannelId")) {
                                if (json.get("totalChannelId") != null) {
                                    if (json.get("totalChannelId") instanceof String) {
                                        totalchannelid = json.getString("totalChannelId");
                                    } else if (json.get("totalChannelId") instanceof Number) {
                                        totalchannelid = "" + json.getInt("totalChannelId");
                                    }
                                }
                            }

                            //合闸状态
                            boolean oc = true;
                            // oc defaults to true and can be overridden twice below, first by
                            // Tooles.channelState and then by the line-type rule. Because
                            // getBoolean rejects numbers, a numeric oc throws and ends parsing of
                            // all remaining channels.
                            if (json.has("oc")) oc = json.getBoolean("oc");

                            //是否本地锁
                            boolean localLock = false;
                            // The lock flag accepts text, number or boolean. Text "0" and number 0
                            // mean false, and any other text or number means true, so the text
                            // "false" also yields true. A JSON null or any other type leaves the
                            // flag false.
                            if (json.has("localLock") && json.get("localLock") != null) {
                                if (json.get("localLock") instanceof String) {
                                    String localLocks = json.getString("localLock");
                                    if (localLocks != null && localLocks.equals("0")) {
                                        localLock = false;
                                    } else {
                                        localLock = true;
                                    }
                                } else {
                                    if (json.get("localLock") instanceof Number) {
                                        int open = json.getInt("localLock");
                                        if (open == 0) {
                                            localLock = false;
                                        } else {
                                            localLock = true;
                                        }
                                    } else {
                                        if (json.get("localLock") instanceof Boolean) {
                                            localLock = json.getBoolean("localLock");
                                        } else {
                                            localLock = false;
                                        }
                                    }
                                }
                            }

                            //是否异常解锁
                            boolean abnormalUnlockEnable = false;
                            // Read with the same tolerant rules as the local lock. The result is
                            // stored in both abnormalUnlockEnable and lockFlag of the channel.
                            if (json.has("abnormalUnlockEnable") && json.get("abnormalUnlockEnable") != null) {
                                if (json.get("abnormalUnlockEnable") instanceof String) {
                                    String isuntmp = json.getString("abnormalUnlockEnable");
                                    if (isuntmp != null && isuntmp.equals("0")) {
                                        abnormalUnlockEnable = false;
                                    } else {
                                        abnormalUnlockEnable = true;
                                    }
                                } else {
                                    if (json.get("abnormalUnlockEnable") instanceof Number) {
                                        int open = json.getInt("abnormalUnlockEnable");
                                        if (open == 0) {
                                            abnormalUnlockEnable = false;
                                        } else {
                                            abnormalUnlockEnable = true;
                                        }
                                    } else {
                                        if (json.get("abnormalUnlockEnable") instanceof Boolean) {
                                            abnormalUnlockEnable = json.getBoolean("abnormalUnlockEnable");
                                        } else {
                                            abnormalUnlockEnable = false;
                                        }
                                    }
                                }
                            }

                            //设备id号，mac
                            String deviceid = "";
                            if (json.has("mac")) deviceid = json.getString("mac");

                            //通道的有效性
                            boolean validity = true;
                            if (json.has("validity")) validity = json.getBoolean("validity");

                            //默认是漏电保护功能
                            int islde = 1;
                            // Leakage protection is stored as 1 or 0 and defaults to 1. Only text
                            // "0", number 0 or boolean false give 0. A JSON null or an unknown
                            // type keeps 1, unlike the lock flags above, where unknown types give
                            // false.
                            if (json.has("leakageFlag") && json.get("leakageFlag") != null) {
                                if (json.get("leakageFlag") instanceof String) {
                                    String isliushi = json.getString("leakageFlag");
                                    if (isliushi == null) {
                                        islde = 1;
                                    } else {
                                        if (!isliushi.equals("0")) {
                                            islde = 1;
                                        } else {
                                            islde = 0;
                                        }
                                    }
                                } else {
                                    if (json.get("leakageFlag") instanceof Number) {
                                        int open = json.getInt("leakageFlag");
                                        if (open == 0) {
                                            islde = 0;
                                        } else {
                                            islde = 1;
                                        }
                                    } else {
                                        if (json.get("leakageFlag") instanceof Boolean) {
                                            boolean localLockTmp = json.getBoolean("leakageFlag");
                                            if (localLockTmp == false) {
                                                islde = 0;
                                            } else {
                                                islde = 1;
                                            }
                                        } else {
                                            islde = 1;
                                        }
                                    }
                                }
                            }

                            //默认显示控制按钮
                            int isCtl = 1;
                            // The control-button flag follows the same 1/0 rule as leakageFlag and
                            // defaults to 1. The button is shown unless the device sends an
                            // explicit zero or false.
                            if (json.has("control") && json.get("control") != null) {
                                if (json.get("control") instanceof String) {
                                    String isctl = json.getString("control");
                                    if (isctl == null) {
                                        isCtl = 1;
                                    } else {
                                        if (!isctl.equals("0")) {
                                            isCtl = 1;
                                        } else {
                                            isCtl = 0;
                                        }
                                    }
                                } else {
                                    if (json.get("control") instanceof Number) {
                                        int open = json.getInt("control");
                                        if (open == 0) {
                                            isCtl = 0;
                                        } else {
                                            isCtl = 1;
                                        }
                                    } else {
                                        if (json.get("control") instanceof Boolean) {
                                            boolean localLockTmp = json.getBoolean("control");
                                            if (localLockTmp == false) {
                                                isCtl = 0;
                                            } else {
                                                isCtl = 1;
                                            }
                                        } else {
                                            isCtl = 1;
                                        }
                                    }
                                }
                            }

                            //默认显示名称
                            int isName = 1;
                            // visibility uses the same 1/0 rule, stored through setVisibility, and
                            // defaults to shown.
                            if (json.has("visibility") && json.get("visibility") != null) {
                                if (json.get("visibility") instanceof String) {
                                    String isNames = json.getString("visibility");
                                    if (isNames == null) {
                                        isName = 1;
                                    } else {
                                        if (!isNames.equals("0")) {
                                            isName = 1;
                                        } else {
                                            isName = 0;
                                        }
                                    }
                                } else {
                                    if (json.get("visibility") instanceof Number) {
                                        int open = json.getInt("visibility");
                                        if (open == 0) {
                                            isName = 0;
                                        } else {
                                            isName = 1;
                                        }
                                    } else {
                                        if (json.get("visibility") instanceof Boolean) {
                                            boolean localLockTmp = json.getBoolean("visibility");
                                            if (localLockTmp == false) {
                                                isName = 0;
                                            } else {
                                                isName = 1;
                                            }
                                        } else {
                                            isName = 1;
                                        }
                                    }
                                }
                            }

                            //用电防护，默认关闭
                            int ale = 0;
                            // elecProtect is read into ale with a default of 0 and stored through
                            // setAutoClose. The box-style path fills that same setter from its
                            // autoClose key.
                            if (json.has("elecProtect") && json.get("elecProtect") != null) {
                                if (json.get("elecProtect") instanceof String) {
                                    String isel = json.getString("elecProtect");
                                    if (isel != null && isel.equals("0")) {
                                        ale = 0;
                                    } else {
                                        ale = 1;
                                    }
                                } else {
                                    if (json.get("elecProtect") instanceof Number) {
                                        int open = json.getInt("elecProtect");
                                        if (open == 0) {
                                            ale = 0;
                                        } else {
                                            ale = 1;
                                        }
                                    } else {
                                        if (json.get("elecProtect") instanceof Boolean) {
                                            ale = json.getBoolean("elecProtect") ? 1 : 0;
                                        } else {
                                            ale = 0;
                                        }
                                    }
                                }
                            }

                            //是否远程锁
                            boolean remoteLock = false;
                            // Remote lock uses the same true/false coercion as the local lock,
                            // with false as the default.
                            if (json.has("remoteLock") && json.get("remoteLock") != null) {
                                if (json.get("remoteLock") instanceof String) {
                                    String isre = json.getString("remoteLock");
                                    if (isre != null && isre.equals("0")) {
                                        remoteLock = false;
                                    } else {
                                        remoteLock = true;
                                    }
                                } else {
                                    if (json.get("remoteLock") instanceof Number) {
                                        int open = json.getInt("remoteLock");
                                        if (open == 0) {
                                            remoteLock = false;
                                        } else {
                                            remoteLock = true;
                                        }
                                    } else {
                                        if (json.get("remoteLock") instanceof Boolean) {
                                            remoteLock = json.getBoolean("remoteLock");
                                        } else {
                                            remoteLock = false;
                                        }
                                    }
                                }
                            }

                            //功率因数
                            String A_PF = "";
                            // The power factor defaults to an empty string rather than "0". A
                            // channel without aPF therefore gets an empty aPF and an empty cosine
                            // value.
                            if (json.has("aPF")) {
                                A_PF = "" + json.getDouble("aPF");
                            }
                            //updateTime
                            String updateTime = "";
                            // The snapshot keeps the newest time across deviceinfo and all
                            // channels. An empty current time takes updateTime directly. Otherwise
                            // both texts are parsed and updateTime replaces the current one only
                            // when strictly later. If either text fails to parse, updateTime is
                            // taken anyway, so a malformed stamp can overwrite a valid one.
                            if (json.has("updateTime")) updateTime = json.getString("updateTime");
                            //更新数据显示时间
                            if (updateTime != null && updateTime.length() > 0) {
                                //获取最新时间
                                if (data.getDateTime() == null || data.getDateTime().length() <= 0) {
                                    data.setDateTime(updateTime);
                                } else {
                                    try {
                                        // A new SimpleDateFormat is built per channel. Both stamps
                                        // must follow the year-month-day hour:minute:second
                                        // pattern for the comparison to run at all.
                                        SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date device = simpleformat.parse(updateTime);
                                        Date now = simpleformat.parse(data.getDateTime());
                                        if (now.compareTo(device) < 0) {
                                            data.setDateTime(updateTime);
                                        }
                                    } catch (Exception e) {
                                        data.setDateTime(updateTime);
                                    }
                                }
                            }

                            //lineType
                            String lineType = "220";
                            // lineType defaults to "220". "380" and "180" add the three-phase
                            // fields below, and "120" or "180" later force the closed-state flag
                            // to true.
                            if (json.has("lineType")) lineType = json.getString("lineType");

                            //解析其他三相参数
                            ChannelData channel = new ChannelData();
                            // For three-phase types every B, C and N value defaults to "0". The
                            // phase setters take the A-phase values read above. Then each
                            // g-prefixed key that is present overwrites a_a, a_ld, a_t, a_v, a_p
                            // or A_PF. So the single-phase setters further down get the g values,
                            // while aV, aA, aT, aW and aPF keep phase A. Moving the overwrite
                            // earlier would lose phase A.
                            if (lineType != null && (lineType.equals("380") || lineType.equals("180"))) {
                                String b_v = "0";
                                String b_a = "0";
                                String b_t = "0";
                                String b_p = "0";
                                String b_cosinp = "0";
                                if (json.has("bA")) b_a = "" + json.getDouble("bA");
                                if (json.has("bT")) b_t = "" + json.getDouble("bT");
                                if (json.has("bV")) b_v = "" + json.getDouble("bV");
                                if (json.has("bW")) b_p = "" + json.getDouble("bW");
                                if (json.has("bPF")) b_cosinp = "" + json.getDouble("bPF");

                                String cA = "0";
                                String cT = "0";
                                String cV = "0";
                                String cW = "0";
                                String cPF = "0";
                                if (json.has("cA")) cA = "" + json.getDouble("cA");
                                if (json.has("cT")) cT = "" + json.getDouble("cT");
                                if (json.has("cV")) cV = "" + json.getDouble("cV");
                                if (json.has("cW")) cW = "" + json.getDouble("cW");
                                if (json.has("cPF")) cPF = "" + json.getDouble("cPF");

                                String nA = "0";
                                String nT = "0";
                                if (json.has("nA")) nA = "" + json.getDouble("nA");
                                if (json.has("nT")) nT = "" + json.getDouble("nT");

                                //设置三项数据
                                channel.setaV("" + a_v);
                                channel.setaA("" + a_a);
                                channel.setaT("" + a_t);
                                channel.setaW("" + a_p);
                                channel.setaPF(A_PF);

                                channel.setbV("" + b_v);
                                channel.setbA("" + b_a);
                                channel.setbT("" + b_t);
                                channel.setbW("" + b_p);
                                channel.setbPF("" + b_cosinp);

                                channel.setcV("" + cV);
                                channel.setcA("" + cA);
                                channel.setcT("" + cT);
                                channel.setcW("" + cW);
                                channel.setcPF("" + cPF);

                                channel.setnA("" + nA);
                                channel.setnT("" + nT);

                                //g 通道的值
                                if (json.has("gA")) a_a = "" + json.getDouble("gA");
                                if (json.has("gLd")) a_ld = "" + json.getDouble("gLd");
                                if (json.has("gT")) a_t = "" + json.getDouble("gT");
                                if (json.has("gV")) a_v = "" + json.getDouble("gV");
                                if (json.has("gW")) a_p = "" + json.getDouble("gW");
                                if (json.has("gPF")) A_PF = "" + json.getDouble("gPF");
                            }

                            // A non-empty text from Tooles.channelState for this addr overrides
                            // the device's own oc value: "true" gives true, and any other
                            // non-empty text gives false.
                            String tempstate = Tooles.channelState(addr);
                            if (tempstate != null && tempstate.length() > 0) {
                                oc = (tempstate.equals("true") ? true : false);
                            }

                            // The specification loses every "A" and "a", so "63A" becomes "63";
                            // other letters stay.
                            if (specification != null && specification.length() > 0) {
                                specification = specification.replace("A", "").replace("a", "");
                            }

                            //线路类型为120或180时，默认为开状态
                            if (lineType != null && lineType.equals("120") || lineType.equals("180")) {
                                // This runs after the channelState override, so for line types
                                // "120" and "180" oc ends up true whatever the device or the state
                                // text said.
                                oc = true;
                            }
                            //设置小路的配置
                            channel.setType(lineType);
                            channel.setModel(model);
                            channel.setVer(version);
                            channel.setInfoId(addr);
                            channel.setName(title);
                            channel.setAbnormalUnlockEnable(abnormalUnlockEnable);
                            // On this path the lock flag comes from abnormalUnlockEnable. The
                            // box-style path instead stores the value computed by
                            // Tooles.getLockFlag.
                            channel.setLockFlag(abnormalUnlockEnable);
                            channel.setLocalLock(localLock);
                            channel.setEnablectrl(enablenetctrl);
                            channel.setAutoClose(ale);
                            channel.setRemoteLock(remoteLock);
                            channel.setLeakageFlag(islde);
                            channel.setValidity(validity);
                            channel.setOc(oc);
                            channel.setAlarm(alarm);
                            channel.setSpecification(specification);
                            channel.setA_v("" + a_v);
                            channel.setA_a("" + a_a);
                            channel.setA_t("" + a_t);
                            channel.setA_ld("" + a_ld);
                            channel.setA_p("" + a_p);
                            channel.setPower("" + power);
                            channel.setMxgy("" + mxgy);
                            channel.setMxqy("" + mxqy);
                            channel.setMxgw("" + mxgw);
                            channel.setMxdw("" + mxdw);
                            channel.setMxld("" + mxld);
                            channel.setMxgl("" + mxglStr);
                            channel.setMxgg("" + mxgg);
                            channel.setIconUrl(iconUrl);
                            channel.setControl(isCtl);
                            channel.setVisibility(isName);
                            // deadLine is only ever set to true here, for the "-1" total-line
                            // marker. Other channels keep whatever value ChannelData starts with.
                            if (totalchannelid != null && totalchannelid.equals("-1")) {
                                channel.setDeadLine(true);
                            }
                            channel.setTotalChannelId(totalchannelid);
                            channel.setA_cosinp("" + A_PF);
                            Tooles.getLockFlag(channel, 0, 0);
                            //保存设备ID，保存总路两路电箱设备名称，id和加入提醒
                            if (addr != null && addr.length() > 0 && title != null && title.length() > 0) {
                                //是否相同的电箱
                                String ba = StaticDatas.deviceData.getLoginId().toUpperCase();
                                // StaticDatas.deviceData must hold a login id whenever channels
                                // carry an addr and title, since getLoginId is called on it here.
                                // The comparison ignores letter case, so the lower-case and
                                // upper-case forms of the same id match.
                                String bb = "";
                                if (deviceid != null) {
                                    bb = deviceid;
                                }
                                boolean isTrue = false;
                                // An empty mac counts as the logged-in box. Responses whose
                                // channels carry no mac therefore always update the shared maps
                                // and tables.
                                if (bb.length() == 0) {
                                    isTrue = true;
                                } else {
                                    if (ba.equals(bb.toUpperCase())) {
                                        isTrue = true;
                                    } else {
                                        isTrue = false;
                                    }
                                }
                                if (isTrue) {

                                    //保存总路id至本地表
                                    if (totalchannelid != null && totalchannelid.length() > 0) {
                                        // The wiring table mirrors totalChannelId per addr. A
                                        // non-empty value is inserted when no row exists and
                                        // updated only when it differs. An empty value deletes the
                                        // row, so a channel that stops reporting a total id loses
                                        // its stored link.
                                        String old_totalchannelid = wiringDB.getTotalChannelId(addr);
                                        if (old_totalchannelid != null && old_totalchannelid.length() > 0) {
                                            if (!totalchannelid.equals(old_totalchannelid)) {
                                                wiringDB.update(addr, totalchannelid);
                                            }
                                        } else {
                                            wiringDB.insert(addr, totalchannelid);
                                        }
                                    } else {
                                        wiringDB.delete(addr);
                                    }
                                    //更新下总路和添加
                                    if (StaticDatas.mainActivity != null) {
                                        // updateTotalChannelElectricity runs once for each
                                        // matching channel, right after that channel's wiring row
                                        // has been written.
                                        StaticDatas.mainActivity.updateTotalChannelElectricity();
                                    }

                                    //保存通道名称和通道信息
                                    StaticDatas.nodeDatas.put(addr, title);
                                    // Both shared maps are keyed by addr, so a later channel with
                                    // the same addr replaces an earlier one in each map.
                                    StaticDatas.channelDatas.put(addr, channel);

                                    // Only addrs that already exist in the control-switch table
                                    // are refreshed with the new channel data; no row is inserted
                                    // here.
                                    if (controlSwitchsDB.check(addr)) {
                                        controlSwitchsDB.updateDevice(channel);
                                    }
                                }
                                //设置通道数据
                                data.setData(channel);
                                // The channel joins the snapshot even when its mac names another
                                // box; only the shared maps and tables are limited to the
                                // logged-in box. deviceId is set for each named channel, so the
                                // snapshot ends with the mac of the last one.
                                data.setDeviceId(deviceid);
                            }

                            //保存当前通道值
                            if (model != null && model.contains("JZK2L100")) {
                                // Channels whose model contains this marker go into the total-road
                                // list regardless of the addr, title and box checks above.
                                data.setTotalRoadData(channel);
                            }
                            // setLineData is called for each channel whose total id is "-1",
                            // whether or not it passed the addr and title check.
                            if (totalchannelid != null) {
                                //当为总路时，单独设置
                                if (totalchannelid.equals("-1")) {
                                    data.setLineData(channel);
                                }
                            }
                        }
                        // On this path only the total-road list is sorted, by infoId through
                        // Tooles.compareIds. The channel list keeps the order of the response
                        // array.
                        if (data.getTotalRoadDatas().size() > 1) {
                            Collections.sort(data.getTotalRoadDatas(), new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    ChannelData data1 = (ChannelData) o1;
                                    ChannelData data2 = (ChannelData) o2;
                                    String id1 = data1.getInfoId();
                                    String id2 = data2.getInfoId();
                                    return Tooles.compareIds(id1, id2);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {

                }
            } else if (result.length() > 0 && result.indexOf("\"distributbox\":{") != -1) {

                // Box-style path: server information first, then each breaker inside
                // distributbox.Breakers. verId becomes "ok" before parsing, so a recognised but
                // unparsable body still shows it was matched.
                try {
                    data.setVerId("ok");
                    JSONObject jsonObject = new JSONObject(result);
                    // serverinfo is optional in the same way as deviceinfo. A missing object ends
                    // only this try block, and the snapshot then has no box mac. The box check
                    // below treats a missing mac as a match.
                    JSONObject serverinfoObj = jsonObject.getJSONObject("serverinfo");
                    if (serverinfoObj != null) {

                        //当前电箱的mac
                        String deviceid = "";
                        if (serverinfoObj.has("mac")) deviceid = serverinfoObj.getString("mac");
                        //ssid
                        String ssid = "";
                        if (serverinfoObj.has("ssid")) ssid = serverinfoObj.getString("ssid");
                        //硬件
                        String hardware = "";
                        if (serverinfoObj.has("hardware")) hardware = serverinfoObj.getString("hardware");
                        //版本号
                        String version = "";
                        if (serverinfoObj.has("version")) version = serverinfoObj.getString("version");
                        String device_time = "";
                        if (serverinfoObj.has("datetime")) device_time = serverinfoObj.getString("datetime");
                        //时区
                        String timezone_id = "";
                        if (serverinfoObj.has("timezoneId")) timezone_id = serverinfoObj.getString("timezoneId");
                        //服务器类型
                        String serverProtocol = "";
                        if (serverinfoObj.has("ServerProtocol")) serverProtocol = serverinfoObj.getString("ServerProtocol");
                        //设备状态
                        String panel_status = "";
                        if (serverinfoObj.has("panelState")) panel_status = serverinfoObj.getString("panelState");

                        //设置数据
                        data.setDeviceId(deviceid);
                        // The box mac stored here is what each breaker is compared against later.
                        // The array path compares each channel's own mac instead.
                        data.setSsID(ssid);
                        data.setHardware(hardware);
                        data.setVersion(version);
                        data.setDateTime(device_time);
                        data.setTimezoneId(timezone_id);
                        data.setServerProtocol(serverProtocol);
                        data.setPanelState(panel_status);
                    }
                } catch (JSONException e) {

                }
                //解析每一路数据
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject distributboxObj = jsonObject.getJSONObject("distributbox");
                    if (distributboxObj != null) {
                        // Breakers is an object whose values are the breakers, not an array.
                        // Entries are visited through its key iterator, and the lists are sorted
                        // by infoId afterwards.
                        JSONObject BreakersObj = distributboxObj.getJSONObject("Breakers");
                        if (BreakersObj != null) {

                            // verId turns to " " only once a Breakers object exists; a box
                            // response without one keeps "ok".
                            data.setVerId(" ");
                            Iterator iterator = BreakersObj.keys();
                            while (iterator.hasNext()) {
                                // Every value under Breakers must be an object. A non-object value
                                // throws, which stops the loop for all later breakers and also
                                // skips the sorting below.
                                JSONObject json = BreakersObj.getJSONObject((String) iterator.next());

                                // Defaults match the array path, but mxdw is read with getDouble
                                // here, giving text such as "30.0" where the array path gives
                                // "30". mxgw and mxgy are kept as int and turned into text only
                                // when stored.
                                String a_v = "0", a_a = "0", a_t = "0", a_ld = "0", a_p = "0";
                                String power = "0", mxdw = "0", mxgg = "0";
                                int mxgw = 0, mxgy = 0;

                                if (json.has("A_A")) {
                                    a_a = "" + json.getDouble("A_A");
                                }
                                if (json.has("A_LD")) {
                                    a_ld = "" + json.getDouble("A_LD");
                                }
                                if (json.has("A_T")) {
                                    a_t = "" + json.getDouble("A_T");
                                }
                                if (json.has("A_V")) {
                                    a_v = "" + json.getDouble("A_V");
                                }
                                if (json.has("A_WP")) {
                                    a_p = "" + json.getDouble("A_WP");
                                }
                                if (json.has("power")) {
                                    power = "" + json.getDouble("power");
                                }
                                if (json.has("MXDW")) {
                                    mxdw = "" + json.getDouble("MXDW");
                                }
                                if (json.has("MXGG")) {
                                    mxgg = "" + json.getInt("MXGG");
                                }
                                //MXGL可能为小数，取整
                                String mxglStr = "0";
                                if (json.has("MXGL")) {
                                    mxglStr = json.getString("MXGL");
                                }
                                if (mxglStr != null && mxglStr.length() > 0) {
                                    mxglStr = "" + Math.round(Float.parseFloat(mxglStr));
                                }
                                if (json.has("MXGW")) {
                                    mxgw = json.getInt("MXGW");
                                }
                                if (json.has("MXGY")) {
                                    mxgy = json.getInt("MXGY");
                                }

                                String mxldStr = "0";
                                if (json.has("MXLD")) {
                                    mxldStr = "" + json.getInt("MXLD");
                                }
                                String mxqyStr = "0";
                                if (json.has("MXQY")) {
                                    mxqyStr = json.getInt("MXQY") + "";
                                }

                                //其它配置参数
                                String _devicetype = "";
                                String _title = "";
                                String _version = "";
                                if (json.has("model")) {
                                    _devicetype = json.getString("model");
                                }
                                if (json.has("title")) {
                                    _title = json.getString("title");
                                }
                                if (json.has("version")) {
                                    _version = json.getString("version");
                                }

                                //默认显示控制按钮
                                int isCtl = 1;
                                if (json.has("control") && json.get("control") != null) {
                                    if (json.get("control") instanceof String) {
                                        String isctl = json.getString("control");
                                        if (isctl == null) {
                                            isCtl = 1;
                                        } else {
                                            if (!isctl.equals("0")) {
                                                isCtl = 1;
                                            } else {
                                                isCtl = 0;
                                            }
                                        }
                                    } else {
                                        if (json.get("control") instanceof Number) {
                                            int open = json.getInt("control");
                                            if (open == 0) {
                                                isCtl = 0;
                                            } else {
                                                isCtl = 1;
                                            }
                                        } else {
                                            if (json.get("control") instanceof Boolean) {
                                                boolean localLockTmp = json.getBoolean("control");
                                                if (localLockTmp == false) {
                                                    isCtl = 0;
                                                } else {
                                                    isCtl = 1;
                                                }
                                            } else {
                                                isCtl = 1;
                                            }
                                        }
                                    }

                                }

                                //是否远程锁
                                boolean remoteLock = false;
                                if (json.has("remoteLock") && json.get("remoteLock") != null) {
                                    if (json.get("remoteLock") instanceof String) {
                                        String isre = json.getString("remoteLock");
                                        if (isre != null && isre.equals("0")) {
                                            remoteLock = false;
                                        } else {
                                            remoteLock = true;
                                        }
                                    } else {
                                        if (json.get("remoteLock") instanceof Number) {
                                            int open = json.getInt("remoteLock");
                                            if (open == 0) {
                                                remoteLock = false;
                                            } else {
                                                remoteLock = true;
                                            }
                                        } else {
                                            if (json.get("remoteLock") instanceof Boolean) {
                                                remoteLock = json.getBoolean("remoteLock");
                                            } else {
                                                remoteLock = false;
                                            }
                                        }
                                    }
                                }

                                //是否本地锁
                                boolean localLock = false;
                                if (json.has("localLock") && json.get("localLock") != null) {
                                    if (json.get("localLock") instanceof String) {
                                        String localLocks = json.getString("localLock");
                                        if (localLocks != null && localLocks.equals("0")) {
                                            localLock = false;
                                        } else {
                                            localLock = true;
                                        }
                                    } else {
                                        if (json.get("localLock") instanceof Number) {
                                            int open = json.getInt("localLock");
                                            if (open == 0) {
                                                localLock = false;
                                            } else {
                                                localLock = true;
                                            }
                                        } else {
                                            if (json.get("localLock") instanceof Boolean) {
                                                localLock = json.getBoolean("localLock");
                                            } else {
                                                localLock = false;
                                            }
                                        }
                                    }
                                }

                                //默认显示名称
                                int isName = 1;
                                if (json.has("visibility") && json.get("visibility") != null) {
                                    if (json.get("visibility") instanceof String) {
                                        String isNames = json.getString("visibility");
                                        if (isNames == null) {
                                            isName = 1;
                                        } else {
                                            if (!isNames.equals("0")) {
                                                isName = 1;
                                            } else {
                                                isName = 0;
                                            }
                                        }
                                    } else {
                                        if (json.get("visibility") instanceof Number) {
                                            int open = json.getInt("visibility");
                                            if (open == 0) {
                                                isName = 0;
                                            } else {
                                                isName = 1;
                                            }
                                        } else {
                                            if (json.get("visibility") instanceof Boolean) {
                                                boolean localLockTmp = json.getBoolean("visibility");
                                                if (localLockTmp == false) {
                                                    isName = 0;
                                                } else {
                                                    isName = 1;
                                                }
                                            } else {
                                                isName = 1;
                                            }
                                        }
                                    }
                                }

                                //version2
                                int version2 = 0;
                                // version2 may be text or number. Text is used only when
                                // Tooles.isInteger accepts it; otherwise version2 stays 0 and the
                                // bit decoding below is skipped.
                                if (json.has("version2") && json.get("version2") != null) {
                                    if (json.get("version2") instanceof String) {
                                        String v2 = json.getString("version2");
                                        if (Tooles.isInteger(v2)) {
                                            version2 = Integer.parseInt(v2);
                                        }
                                    } else {
                                        if (json.get("version2") instanceof Number) {
                                            version2 = json.getInt("version2");
                                        }
                                    }
                                }

                                //默认带漏电保护
                                int islde = 1;
                                // Bit decoding applies only when version2 exceeds 255 and its low
                                // byte is neither 200 nor 103. For example, 357 has low byte 101
                                // and is decoded, while 359 has low byte 103 and is not. No value
                                // up to 255 is decoded. The helper's text for width 32 is read at
                                // index 10 for leakage and index 9 for model, each parsed as one
                                // digit.
                                int versionLow = version2 & 0x00FF;
                                if (version2 > 255 && versionLow != 200 && versionLow != 103) {
                                    String temp = UDPTooles.getBinaryByDecimal(version2, 32);
                                    int leakBit = Integer.parseInt("" + temp.charAt(10));
                                    int modelBit = Integer.parseInt("" + temp.charAt(9));
                                    //0：不带漏电保护，1：带漏电保护
                                    islde = leakBit;

                                    //型号
                                    if (modelBit == 1) {
                                        // The model text from the response is replaced by one of
                                        // two fixed codes chosen by the model bit. The first code
                                        // is the marker the total-road check further down looks
                                        // for.
                                        _devicetype = "JZK2L100";
                                    } else {
                                        _devicetype = "JFK2L103";
                                    }
                                }

                                //model2
                                int model2 = 0;
                                // model2 follows the same text-or-number rule and defaults to 0.
                                // It is only passed to Tooles.getLockFlag together with version2.
                                if (json.has("model2") && json.get("model2") != null) {
                                    if (json.get("model2") instanceof String) {
                                        String v2 = json.getString("model2");
                                        if (Tooles.isInteger(v2)) {
                                            model2 = Integer.valueOf(v2);
                                        }
                                    } else {
                                        if (json.get("model2") instanceof Number) {
                                            model2 = json.getInt("model2");
                                        }
                                    }
                                }

                                //控制合闸状态
                                boolean oc = true;
                                // OpenClose is read with getBoolean, so, unlike the tolerant flags
                                // above, a numeric value throws JSONException. That ends parsing
                                // of the remaining breakers.
                                if (json.has("OpenClose")) oc = json.getBoolean("OpenClose");

                                //设置使能端
                                boolean enablenetctrl = true;
                                if (json.has("EnableNetCtrl")) enablenetctrl = json.getBoolean("EnableNetCtrl");

                                //是否告警了
                                String alarmStr = "";
                                // Alarm is read as an int and stored as its text. Without the key
                                // the alarm stays empty rather than "0".
                                if (json.has("Alarm")) {
                                    int alarm = json.getInt("Alarm");
                                    alarmStr = "" + alarm;
                                }

                                //设备规格
                                String _specification = "";
                                if (json.has("specification")) _specification = json.getString("specification");

                                //逻辑地址
                                String addr = "";
                                // addr comes from getInt, so a numeric text such as "3" is also
                                // accepted; a missing key leaves it empty, which keeps the breaker
                                // out of the shared maps.
                                if (json.has("addr")) addr = "" + json.getInt("addr");

                                //自动关闭
                                int ale = 0;
                                // autoClose uses the same 0/1 coercion as elecProtect on the array
                                // path and feeds the same setter.
                                if (json.has("autoClose") && json.get("autoClose") != null) {
                                    if (json.get("autoClose") instanceof String) {
                                        String isel = json.getString("autoClose");
                                        if (isel != null && isel.equals("0")) {
                                            ale = 0;
                                        } else {
                                            ale = 1;
                                        }
                                    } else {
                                        if (json.get("autoClose") instanceof Number) {
                                            int open = json.getInt("autoClose");
                                            if (open == 0) {
                                                ale = 0;
                                            } else {
                                                ale = 1;
                                            }
                                        } else {
                                            if (json.get("autoClose") instanceof Boolean) {
                                                ale = json.getBoolean("autoClose") ? 1 : 0;
                                            } else {
                                                ale = 0;
                                            }
                                        }
                                    }
                                }

                                //总路Id
                                String totalchannelid = "";
                                if (json.has("totalChannelId")) {
                                    if (json.get("totalChannelId") != null) {
                                        if (json.get("totalChannelId") instanceof String) {
                                            totalchannelid = json.getString("totalChannelId");
                                        } else if (json.get("totalChannelId") instanceof Number) {
                                            totalchannelid = "" + json.getInt("totalChannelId");
                                        }
                                    }
                                }

                                //功率因数
                                String A_PF = "";
                                if (json.has("A_PF")) A_PF = "" + json.getDouble("A_PF");
                                String lineType = "220";

                                //临时保存一路数据
                                ChannelData channel = new ChannelData();
                                // lineType is read after the ChannelData is created but before any
                                // field is set on it. The three-phase handling and the G override
                                // match the array path, with keys spelled like B_A, C_WP and G_PF.
                                if (json.has("lineType")) lineType = json.getString("lineType");
                                if (lineType != null && (lineType.equals("380") || lineType.equals("180"))) {
                                    String a_v_B = "0", a_a_B = "0", a_t_B = "0", a_p_B = "0";
                                    String b_cosinp = "0", a_v_c = "0", a_a_c = "0", a_t_c = "0", a_p_c = "0";
                                    String c_cosinp = "0", a_a_n = "0", a_t_n = "0";
                                    if (json.has("B_A")) a_a_B = "" + json.getDouble("B_A");
                                    if (json.has("B_T")) a_t_B = "" + json.getDouble("B_T");
                                    if (json.has("B_V")) a_v_B = "" + json.getDouble("B_V");
                                    if (json.has("B_WP")) a_p_B = "" + json.getDouble("B_WP");
                                    if (json.has("B_PF")) b_cosinp = "" + json.getDouble("B_PF");

                                    if (json.has("C_A")) a_a_c = "" + json.getDouble("C_A");
                                    if (json.has("C_T")) a_t_c = "" + json.getDouble("C_T");
                                    if (json.has("C_V")) a_v_c = "" + json.getDouble("C_V");
                                    if (json.has("C_WP")) a_p_c = "" + json.getDouble("C_WP");
                                    if (json.has("C_PF")) c_cosinp = "" + json.getDouble("C_PF");

                                    if (json.has("N_A")) a_a_n = "" + json.getDouble("N_A");
                                    if (json.has("N_T")) a_t_n = "" + json.getDouble("N_T");

                                    //设置三项数据
                                    channel.setaV("" + a_v);
                                    channel.setaA("" + a_a);
                                    channel.setaT("" + a_t);
                                    channel.setaW("" + a_p);
                                    channel.setaPF(A_PF);

                                    channel.setbV("" + a_v_B);
                                    channel.setbA("" + a_a_B);
                                    channel.setbT("" + a_t_B);
                                    channel.setbW("" + a_p_B);
                                    channel.setbPF("" + b_cosinp);

                                    channel.setcV("" + a_v_c);
                                    channel.setcA("" + a_a_c);
                                    channel.setcT("" + a_t_c);
                                    channel.setcW("" + a_p_c);
                                    channel.setcPF("" + c_cosinp);

                                    channel.setnA("" + a_a_n);
                                    channel.setnT("" + a_t_n);

                                    //g 通道的值
                                    if (json.has("G_A")) a_a = "" + json.getDouble("G_A");
                                    if (json.has("G_LD")) a_ld = "" + json.getDouble("G_LD");
                                    if (json.has("G_T")) a_t = "" + json.getDouble("G_T");
                                    if (json.has("G_V")) a_v = "" + json.getDouble("G_V");
                                    if (json.has("G_WP")) a_p = "" + json.getDouble("G_WP");
                                    if (json.has("G_PF")) A_PF = "" + json.getDouble("G_PF");
                                }

                                // Same channelState override, specification trimming and
                                // forced-closed rule for "120" and "180" as the array path,
                                // applied in the same order.
                                String tempstate = Tooles.channelState(addr);
                                if (tempstate != null && tempstate.length() > 0) {
                                    oc = (tempstate.equals("true") ? true : false);
                                }

                                if (_specification != null && _specification.length() > 0) {
                                    _specification = _specification.replace("A", "").replace("a", "");
                                }

                                //线路类型为120或180时，默认为开状态
                                if (lineType != null && lineType.equals("120") || lineType.equals("180")) {
                                    oc = true;
                                }

                                //设置参数
                                channel.setLocalLock(localLock);
                                channel.setRemoteLock(remoteLock);
                                channel.setType(lineType);
                                channel.setAlarm(alarmStr);
                                channel.setVer(_version);
                                channel.setModel(_devicetype);
                                channel.setInfoId(addr);
                                channel.setName(_title);
                                channel.setOc(oc);
                                channel.setSpecification(_specification);
                                channel.setEnablectrl(enablenetctrl);
                                channel.setA_v("" + a_v);
                                channel.setA_a("" + a_a);
                                channel.setA_t("" + a_t);
                                channel.setA_ld("" + a_ld);
                                channel.setA_p("" + a_p);
                                channel.setPower("" + power);
                                channel.setMxgy("" + mxgy);
                                channel.setMxqy("" + mxqyStr);
                                channel.setMxgw("" + mxgw);
                                channel.setMxdw("" + mxdw);
                                channel.setMxld("" + mxldStr);
                                channel.setMxgl("" + mxglStr);
                                channel.setMxgg("" + mxgg);
                                channel.setLeakageFlag(islde);
                                channel.setControl(isCtl);
                                channel.setVisibility(isName);
                                channel.setAutoClose(ale);
                                if (totalchannelid != null && totalchannelid.equals("-1")) {
                                    channel.setDeadLine(true);
                                }
                                channel.setTotalChannelId(totalchannelid);
                                channel.setA_cosinp("" + A_PF);
                                // Here the lock flag is the value Tooles.getLockFlag returns for
                                // this channel plus model2 and version2. It is called after all
                                // other setters, so it receives the fully filled channel.
                                channel.setLockFlag(Tooles.getLockFlag(channel, model2, version2));
                                //保存设备ID，保存总路两路电箱设备名称，id和加入提醒
                                if (addr != null && addr.length() > 0 && _title != null && _title.length() > 0) {
                                    //是否相同的电箱
                                    String ba = StaticDatas.deviceData.getLoginId().toUpperCase();
                                    String bb = "";
                                    // The box check compares the login id with the snapshot's box
                                    // mac from serverinfo, which is the same for every breaker. A
                                    // missing or empty box mac makes every named breaker count as
                                    // belonging to the logged-in box.
                                    if (data.getDeviceId() != null) {
                                        bb = data.getDeviceId();
                                    }
                                    boolean isTrue = false;
                                    if (bb.length() == 0) {
                                        isTrue = true;
                                    } else {
                                        if (ba.equals(bb.toUpperCase())) {
                                            isTrue = true;
                                        } else {
                                            isTrue = false;
                                        }
                                    }

                                    if (isTrue) {
                                        //保存总路id至本地表
                                        if (totalchannelid != null && totalchannelid.length() > 0) {
                                            // Same wiring-table sync as the array path: insert
                                            // when absent, update when changed, delete when the
                                            // total id is empty.
                                            String old_totalchannelid = wiringDB.getTotalChannelId(addr);
                                            if (old_totalchannelid != null && old_totalchannelid.length() > 0) {
                                                if (!totalchannelid.equals(old_totalchannelid)) {
                                                    wiringDB.update(addr, totalchannelid);
                                                }
                                            } else {
                                                wiringDB.insert(addr, totalchannelid);
                                            }
                                        } else {
                                            wiringDB.delete(addr);
                                        }

                                        //更新下总路和添加
                                        if (StaticDatas.mainActivity != null) {
                                            StaticDatas.mainActivity.updateTotalChannelElectricity();
                                        }
                                        //保存通道名称和通道信息
                                        StaticDatas.nodeDatas.put(addr, _title);
                                        StaticDatas.channelDatas.put(addr, channel);

                                        //更新已保存的通道
                                        if (controlSwitchsDB.check(addr)) {
                                            controlSwitchsDB.updateDevice(channel);
                                        }
                                    }
                                    //设置通道数据
                                    data.setData(channel);
                                }

                                //保存当前通道值
                                if (_devicetype != null && _devicetype.contains("JZK2L100")) {
                                    // Uses _devicetype, which the version2 decoding may have
                                    // replaced, so for decoded values the model bit decides
                                    // total-road membership.
                                    data.setTotalRoadData(channel);
                                }
                                //当为总路时，单独设置
                                if (totalchannelid != null && totalchannelid.equals("-1")) {
                                    data.setLineData(channel);
                                }
                            }
                            // Both lists are sorted by infoId through Tooles.compareIds, so their
                            // order does not depend on how the Breakers keys were iterated.
                            if (data.getDatas().size() > 1) {
                                Collections.sort(data.getDatas(), new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        ChannelData data1 = (ChannelData) o1;
                                        ChannelData data2 = (ChannelData) o2;
                                        String id1 = data1.getInfoId();
                                        String id2 = data2.getInfoId();
                                        return Tooles.compareIds(id1, id2);
                                    }
                                });
                            }
                            if (data.getTotalRoadDatas().size() > 1) {
                                Collections.sort(data.getTotalRoadDatas(), new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        ChannelData data1 = (ChannelData) o1;
                                        ChannelData data2 = (ChannelData) o2;
                                        String id1 = data1.getInfoId();
                                        String id2 = data2.getInfoId();
                                        return Tooles.compareIds(id1, id2);
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }

        } finally {
            // Reached on every path, so both tables are closed even when an exception escapes.
            controlSwitchsDB.close();
            wiringDB.close();
        }
        // The snapshot is returned even after a parse failure, holding whatever channels were read
        // before it; verId shows which stage was reached.
        return data;
    }

    /**
     * 解析设备运行状态数据
     */
    public static EleApplData analyticalEleApplData(String result) {

        // Some responses arrive as a bare array. Every "[{" becomes {"data":[{ and every "}]"
        // becomes }]}, so [{"a":1}] turns into {"data":[{"a":1}]}. All occurrences are replaced,
        // nested ones included. The rewrite is skipped when a data array of objects is already
        // present.
        if (result != null && result.contains("[{") && !result.contains("\"data\":[{")) {
            result = result.replace("[{", "{\"data\":[{").replace("}]", "}]}");
        }

        EleApplData data = new EleApplData();
        // result must be non-null because contains is called on it. verId becomes " " for any text
        // holding both bracket characters, even if parsing fails later.
        if (result.contains("[") && result.contains("]")) {
            data.setVerId(" ");
        }
        if (!result.equals("")) {
            if (result.indexOf("\"data\":[") != -1) {
                try {
                    data.setVerId(" ");

                    //重置用电器设备状态数据
                    StaticDatas.channelEleAppDatas.clear();

                    // The shared per-channel map is cleared just before parsing, so after a failed
                    // parse it holds only the records read up to the failure.
                    JSONObject jsonObjs = new JSONObject(result);
                    JSONArray jsonObjDatas = jsonObjs.getJSONArray("data");
                    if (jsonObjDatas != null) {
                        for (int i = 0; i < jsonObjDatas.length(); i++) {
                            //临时保存一路数据
                            JSONObject json = jsonObjDatas.getJSONObject(i);

                            //自增id
                            String autoid = "";
                            if (json.has("autoid")) autoid = "" + json.getLong("autoid");
                            //通道名称
                            String channel = "";
                            // channel comes from getInt and becomes the integer's text. It keys
                            // both the record and the shared map.
                            if (json.has("channel")) channel = "" + json.getInt("channel");
                            //类型
                            String type = "";
                            if (json.has("type")) type = json.getString("type");
                            //状态名称
                            String name = "";
                            if (json.has("name")) name = json.getString("name");
                            //当前状态
                            String status = "";
                            if (json.has("status")) status = json.getString("status");
                            //功率
                            String power = "";
                            // Power values are truncated toward zero by the int cast, so 1500.8 is
                            // stored as "1500"; a missing value stays empty.
                            if (json.has("power")) power = "" + (int) json.getDouble("power");
                            //待机功率
                            String sleeppower = "";
                            if (json.has("sleeppower")) sleeppower = "" + (int) json.getDouble("sleeppower");

                            EleApplRecData eleapplrecdata = new EleApplRecData();
                            eleapplrecdata.setAutoid(autoid);
                            eleapplrecdata.setChannel(channel);
                            eleapplrecdata.setType(type);
                            eleapplrecdata.setName(name);
                            eleapplrecdata.setPower(power);
                            eleapplrecdata.setSleeppower(sleeppower);
                            eleapplrecdata.setStatus(status);
                            data.setData(eleapplrecdata);

                            //保存子设备状态数据
                            if (channel != null) {
                                // channel is never null at this point, so every record is grouped;
                                // records without a channel key all land under the empty-string
                                // key. The first record of a channel creates its list, and later
                                // records are appended in response order.
                                List<EleApplRecData> eleappdatas = StaticDatas.channelEleAppDatas.get(channel);
                                if (eleappdatas == null) {
                                    eleappdatas = new ArrayList<EleApplRecData>();
                                    eleappdatas.add(eleapplrecdata);
                                    StaticDatas.channelEleAppDatas.put(channel, eleappdatas);//保存新来的数组
                                } else {
                                    eleappdatas.add(eleapplrecdata);
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        // Returns the data object in every case. The catch of Exception means any failure,
        // including a bad number, simply stops the loop.
        return data;
    }

    /**
     * 解析报警记录数据
     */
    public static AlarmData analyticalAlarmData(String result) {

        // Same bare-array rewrite as the other list parsers, applied before the null-sensitive
        // checks below.
        if (result != null && result.contains("[{") && !result.contains("\"data\":[{")) {
            result = result.replace("[{", "{\"data\":[{").replace("}]", "}]}");
        }

        AlarmData data = new AlarmData();
        if (result.contains("[") && result.contains("]")) {
            data.setVerId(" ");
        }
        if (!result.equals("")) {
            if (result.indexOf("\"data\":[") != -1) {
                try {
                    data.setVerId(" ");

                    //重置用电器设备状态数据
                    StaticDatas.eleAppStateDatas.clear();

                    // The shared node-state map was cleared just above, so each call rebuilds it
                    // from this response alone.
                    JSONObject jsonObjs = new JSONObject(result);
                    JSONArray jsonObjDatas = jsonObjs.getJSONArray("data");
                    if (jsonObjDatas != null) {
                        for (int i = 0; i < jsonObjDatas.length(); i++) {
                            //临时保存一路数据
                            JSONObject json = jsonObjDatas.getJSONObject(i);

                            //自增id
                            String autoid = "";
                            // autoid is read with getLong and kept as text. Like every field here
                            // it defaults to an empty string.
                            if (json.has("autoid")) autoid = "" + json.getLong("autoid");
                            //时间
                            String datetime = "";
                            if (json.has("datetime")) datetime = json.getString("datetime");
                            //通道名称
                            String node = "";
                            if (json.has("node")) node = json.getString("node");
                            //类型
                            String type = "";
                            if (json.has("type")) type = json.getString("type");
                            //告警内容
                            String info = "";
                            if (json.has("info")) info = json.getString("info");
                            //是否读取
                            String isread = "";
                            if (json.has("isread")) isread = json.getString("isread");
                            //处理时间
                            String process = "";
                            if (json.has("process")) process = json.getString("process");
                            //mac
                            String mac_1 = "";
                            // The mac is kept on the record but takes no part in the duplicate
                            // check or the node-state map.
                            if (json.has("mac")) mac_1 = json.getString("mac");

                            AlarmRecData eleapplrecdata = new AlarmRecData();
                            eleapplrecdata.setAutoid(autoid);
                            eleapplrecdata.setDatetime(datetime);
                            eleapplrecdata.setNode(node);
                            eleapplrecdata.setType(type);
                            eleapplrecdata.setInfo(info);
                            // parseBoolean gives true only for "true" in any letter case, so "1",
                            // an empty string or a missing isread all mean unread.
                            eleapplrecdata.setIsread(Boolean.parseBoolean(isread));
                            eleapplrecdata.setProcess(process);
                            eleapplrecdata.setMac(mac_1);

                            // Records typed as information are status changes; their text is
                            // normalised so running words map to the open character and stop words
                            // to the close one. Order matters: "中" is removed first and "停止运行" is
                            // handled before "运行". So "停止运行中" becomes "关", and "空调运行中" becomes
                            // "空调开".
                            if (type != null && type.equals("信息")) {//信息内容
                                if (info != null && info.length() > 0) {
                                    info = info.replace("中", "").replace("停止运行", "关").replace("已停机", "关")
                                            .replace("已关闭", "关").replace("停止", "关").replace("关闭", "关")
                                            .replace("停机", "关").replace("运行", "开");
                                    //更新操作信息
                                    eleapplrecdata.setInfo(info);
                                }

                                //设备信息
                                int stateCount = data.getStateDatas().size();
                                // A record is skipped when node, type, info and datetime all equal
                                // those of the last stored state, so only back-to-back duplicates
                                // are removed. New records are stored while fewer than 31 are
                                // held, so the list can reach 31 entries.
                                if (stateCount > 0) {
                                    AlarmRecData beCache = data.getStateDatas().get(stateCount - 1);
                                    String node_t = beCache.getNode();
                                    String type_t = beCache.getType();
                                    String info_t = beCache.getInfo();
                                    String datetime_t = beCache.getDatetime();

                                    if (!node_t.equals(node) || !type_t.equals(type) || !info_t.equals(info)
                                            || !datetime_t.equals(datetime)) {
                                        if (stateCount < 31) {
                                            data.setStateData(eleapplrecdata);
                                        }
                                    }
                                } else {
                                    data.setStateData(eleapplrecdata);
                                }

                                //保存子设备最新状态数据，用来计算设备运行状态数
                                if (node != null && node.length() > 0 && info != null && info.length() > 0) {
                                    //定义消除的关键词
                                    info = info.replace("开", "").replace("关", "").replace("运行中", "")
                                            .replace("待机中", "").replace("已停机", "").replace("停止运行", "")
                                            .replace("停止中", "").replace("关闭中", "").replace("运行", "")
                                            .replace("待机", "").replace("停止", "").replace("关闭", "")
                                            .replace("停机", "");

                                    //保存子设备状态数据
                                    HashMap<String, AlarmRecData> eleappstatedatas = StaticDatas.eleAppStateDatas.get(node);
                                    // The open and close words are stripped from the normalised
                                    // text to get a device key, so "空调开" and "空调关" both become
                                    // "空调". Each node then keeps one record per key, the newest by
                                    // datetime. The stored record still carries the normalised
                                    // info including the open or close word.
                                    if (eleappstatedatas == null) {
                                        eleappstatedatas = new HashMap<String, AlarmRecData>();
                                        eleappstatedatas.put(info, eleapplrecdata);
                                        StaticDatas.eleAppStateDatas.put(node, eleappstatedatas);//保存新来的数组
                                    } else {
                                        AlarmRecData statedata = eleappstatedatas.get(info);
                                        if (statedata == null) {
                                            eleappstatedatas.put(info, eleapplrecdata);
                                        } else {
                                            //保存新的状态数据
                                            String statetime = statedata.getDatetime();
                                            // Only a strictly later datetime replaces the stored
                                            // record, and when either stamp is empty the first
                                            // record seen is kept. A stamp that fails to parse
                                            // throws ParseException; the outer catch then stops
                                            // the whole loop.
                                            if (datetime != null && datetime.length() > 0 && statetime != null && statetime.length() > 0) {
                                                SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date istime = simpleformat.parse(datetime);
                                                Date ltime = simpleformat.parse(statetime);
                                                if (istime.after(ltime)) {
                                                    eleappstatedatas.put(info, eleapplrecdata);
                                                }
                                            }
                                        }
                                    }
                                }

                            } else {//报警内容
                                // Records of any other type are alarms. Those whose text is
                                // exactly the communication-alarm text are dropped, and the rest
                                // follow the same back-to-back duplicate rule and 31-entry limit
                                // as the states.
                                if (info != null && !info.equals("通讯告警")) {
                                    int alarmCount = data.getAlarmDatas().size();
                                    if (alarmCount > 0) {
                                        AlarmRecData beCache = data.getAlarmDatas().get(alarmCount - 1);
                                        String node_t = beCache.getNode();
                                        String type_t = beCache.getType();
                                        String info_t = beCache.getInfo();
                                        String datetime_t = beCache.getDatetime();

                                        if (!node_t.equals(node) || !type_t.equals(type) || !info_t.equals(info)
                                                || !datetime_t.equals(datetime)) {
                                            if (alarmCount < 31) {
                                                data.setAlarmData(eleapplrecdata);
                                            }
                                        }
                                    } else {
                                        data.setAlarmData(eleapplrecdata);
                                    }
                                }
                            }

                            // The loop stops early in three cases: both lists reach 30; alarms
                            // reach 30 and the raw text has no "type":"信息" record; or states reach
                            // 30 and it has no "type":"警告" record. The raw-text search needs that
                            // exact spelling with no space after the colon. Otherwise that early
                            // stop never fires.
                            int stateCount = data.getStateDatas().size();
                            int alarmCount = data.getAlarmDatas().size();
                            if (stateCount == 30 && alarmCount == 30) {//报警记录和状态记录已经够30条了
                                break;
                            } else if ((result.indexOf("\"type\":\"信息\"") == -1) && (alarmCount == 30)) {//当没有状态记录时，报警记录已经够30条了
                                break;
                            } else if ((result.indexOf("\"type\":\"警告\"") == -1 && stateCount == 30)) {//当没有报警记录时，状态记录已经够30条了
                                break;
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        //按时间排序状态
        if (data.getStateDatas().size() > 1) {
            // States are sorted newest first by parsed datetime. A stamp that cannot be parsed
            // makes the comparison return 0, so that pair counts as equal.
            Collections.sort(data.getStateDatas(), new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    try {
                        AlarmRecData data1 = (AlarmRecData) o1;
                        AlarmRecData data2 = (AlarmRecData) o2;
                        String time1 = data1.getDatetime();
                        String time2 = data2.getDatetime();

                        SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date onDate1 = simpleformat.parse(time1);
                        Date onDate2 = simpleformat.parse(time2);
                        //日期降序
                        return onDate2.compareTo(onDate1);
                    } catch (Exception e) {
                        return 0;
                    }
                }
            });
        }

        //按时间排序告警
        if (data.getAlarmDatas().size() > 1) {
            // Alarms are sorted the same way. This happens after the duplicate check, which
            // compared records in response order.
            Collections.sort(data.getAlarmDatas(), new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    try {
                        AlarmRecData data1 = (AlarmRecData) o1;
                        AlarmRecData data2 = (AlarmRecData) o2;
                        String time1 = data1.getDatetime();
                        String time2 = data2.getDatetime();

                        SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date onDate1 = simpleformat.parse(time1);
                        Date onDate2 = simpleformat.parse(time2);
                        //日期降序
                        return onDate2.compareTo(onDate1);
                    } catch (Exception e) {
                        return 0;
                    }
                }
            });
        }

        return data;
    }

    /**
     * 解析定时记录数据
     */
    public static TimerData analyticalTimerData(String result) {

        if (result != null && result.contains("[{") && !result.contains("\"data\":[{")) {
            result = result.replace("[{", "{\"data\":[{").replace("}]", "}]}");
        }

        // Timer records are collected in response order with no filtering or duplicate check;
        // every field except autoid is taken through getString.
        TimerData data = new TimerData();
        if (result.contains("[") && result.contains("]")) {
            data.setVerId(" ");
        }
        if (!result.equals("")) {
            if (result.indexOf("\"data\":[") != -1) {
                try {
                    data.setVerId(" ");
                    JSONObject jsonObjs = new JSONObject(result);
                    JSONArray jsonObjDatas = jsonObjs.getJSONArray("data");
                    if (jsonObjDatas != null) {
                        for (int i = 0; i < jsonObjDatas.length(); i++) {
                            //临时保存一路数据
                            JSONObject json = jsonObjDatas.getJSONObject(i);

                            //自增id
                            String autoid = "";
                            if (json.has("autoid")) autoid = "" + json.getLong("autoid");
                            //通道
                            String channel = "";
                            if (json.has("channel")) channel = json.getString("channel");
                            String weekday = "";
                            if (json.has("weekday")) weekday = json.getString("weekday");
                            //时间
                            String time = "";
                            if (json.has("time")) time = json.getString("time");
                            String status = "";
                            if (json.has("status")) status = json.getString("status");

                            //处理空格问题
                            if (channel != null) channel = channel.replace(" ", "");
                            // Spaces are removed from channel. weekday loses every "null", space
                            // and comma, so "1, 3,5" becomes "135" and "null" becomes an empty
                            // string.
                            if (weekday != null) weekday = weekday.replace("null", "").replace(" ", "").replace(",", "");

                            TimerRecData timerrecdata = new TimerRecData();
                            timerrecdata.setAutoid(autoid);
                            timerrecdata.setChannel(channel);
                            timerrecdata.setWeekday(weekday);
                            timerrecdata.setTime(time);
                            timerrecdata.setStatus(status);
                            data.setData(timerrecdata);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        return data;
    }

    /**
     * 解析用电量
     */
    public static ElectricityData analyticalElectricityData(String result) {

        if (result != null && result.contains("[{") && !result.contains("\"data\":[{")) {
            result = result.replace("[{", "{\"data\":[{").replace("}]", "}]}");
        }

        ElectricityData data = new ElectricityData();
        if (result.contains("[") && result.contains("]")) {
            data.setVerId(" ");
        }
        if (!result.equals("")) {
            if (result.indexOf("\"data\":[") != -1) {
                try {
                    data.setVerId(" ");
                    JSONObject jsonObjs = new JSONObject(result);
                    JSONArray jsonObjDatas = jsonObjs.getJSONArray("data");
                    if (jsonObjDatas != null) {
                        for (int i = 0; i < jsonObjDatas.length(); i++) {
                            //临时保存一路数据
                            JSONObject json = jsonObjDatas.getJSONObject(i);

                            //通道
                            String channel = "";
                            if (json.has("channel")) channel = json.getString("channel");
                            String last_electricity = "";
                            if (json.has("lastmonth")) last_electricity = json.getString("lastmonth");
                            String curmonth_electricity = "";
                            if (json.has("curmonth")) curmonth_electricity = json.getString("curmonth");
                            String curyear_electricity = "";
                            if (json.has("curyear")) curyear_electricity = json.getString("curyear");

                            // Entries with no channel are dropped. The map is keyed by channel, so
                            // a repeated channel keeps only its last entry. The three amounts stay
                            // as text, with getString coercing numbers.
                            if (channel != null && channel.length() > 0) {
                                //保存数据
                                ElectricityRecData electricityrecdata = new ElectricityRecData();
                                electricityrecdata.setChannel(channel);
                                electricityrecdata.setLast_electricity(last_electricity);
                                electricityrecdata.setCurmonth_electricity(curmonth_electricity);
                                electricityrecdata.setCuryear_electricity(curyear_electricity);
                                data.getDatas().put(channel, electricityrecdata);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        return data;
    }

    /**
     * 返回JSON操作结果
     */
    public static String analyticalCMD(String result) {
        // Returns null on success and the server message when the code is non-zero and the message
        // non-empty. Otherwise it returns the failure text, including for unparsable input or a
        // body without a code key.
        String ret = "失败";
        if (result != null && result.length() > 0 && result.indexOf("\"code\":") != -1) {
            try {
                JSONObject jsonObjs = new JSONObject(result);
                String code = "";
                String message = "";
                // The code may be numeric or text. A number is turned into the text of its int
                // value, and a text value is used as sent.
                if (jsonObjs.get("code") != null && jsonObjs.get("code") instanceof Number) {
                    code = "" + jsonObjs.getInt("code");
                } else {
                    code = jsonObjs.getString("code");
                }
                if (jsonObjs.has("message")) message = jsonObjs.getString("message");

                // A code of "0" returns null even when the body also carries a message.
                if (code != null && code.equals("0")) {
                    ret = null;
                } else {
                    if (code != null && !code.equals("0")) {
                        if (message.length() > 0) {
                            ret = message;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * 解析漏电
     */
    public static LeakData analyticalLeak(String result) {

        if (result != null && result.contains("[{") && !result.contains("\"data\":[{")) {
            result = result.replace("[{", "{\"data\":[{").replace("}]", "}]}");
        }

        LeakData leakdata = new LeakData();
        // Each item is a name/value pair. Items missing either part are ignored, and names other
        // than the three below are skipped.
        if (result != null && result.length() > 0 && result.indexOf("\"data\":[") != -1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonObjDatas = jsonObject.getJSONArray("data");
                if (jsonObjDatas != null) {
                    for (int i = 0; i < jsonObjDatas.length(); i++) {
                        //临时保存一路数据
                        JSONObject json = jsonObjDatas.getJSONObject(i);

                        String name = "";
                        if (json.has("name")) name = json.getString("name");
                        String value = "";
                        if (json.has("value")) value = json.getString("value");

                        if (name != null && name.length() > 0 && value != null && value.length() > 0) {
                            if (name.equals("LEAKCHECK")) {//漏电开关状态
                                // parseBoolean turns the switch state on only for "true" in any
                                // letter case.
                                leakdata.setState(Boolean.parseBoolean(value));
                            } else if (name.equals("LEAKCHECKDATE")) {//漏电自检时间
                                // The self-check value is split on commas. The first part is
                                // always stored as the date; hour and minutes are set only with
                                // exactly three parts and the last two non-empty. "a,08,30" gives
                                // hour "08" and minutes "30". "a,,30" keeps only the date. "a,08,"
                                // splits into two parts because Java drops trailing empty strings.
                                String[] times = value.split(",");
                                String date_t = times[0];
                                if (times.length == 3) {
                                    if (times[1].length() > 0 && times[2].length() > 0) {
                                        String hour = times[1];
                                        String minutes = times[2];
                                        leakdata.setHour(hour);
                                        leakdata.setMinutes(minutes);
                                    }
                                }
                                leakdata.setDate(date_t);
                            } else if (name.equals("LASTLEAKCHECKDATE")) {//漏电上次检测时间
                                leakdata.setDatetime(value);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        return leakdata;
    }

    /**
     * 解析天气数据
     */
    public static WeatherData analyticalWeatherData(String result) {
        // result must be non-null. Returns null for empty text, a missing data object or any
        // missing required key, since getString and getJSONArray throw and the catch falls through
        // to the final null.
        if (!result.equals("")) {//判断返回结果不等于空
            try {
                JSONObject obj = new JSONObject(result);
                JSONObject obj1 = obj.getJSONObject("data");
                if (obj1 != null) {
                    // wendu, city and forecast are required. The forecast list may be empty, and
                    // only its first entry is used.
                    String temp = obj1.getString("wendu");//温度
                    String city = obj1.getString("city");//城市
                    JSONArray forecast = obj1.getJSONArray("forecast");
                    String fengxiang = "", fengli = "", wendu_height = "", wendu_low = "", fengli_type = "", time = "";
                    String _wendu = "";
                    if (forecast != null && forecast.length() > 0) {
                        JSONObject obj2_1 = forecast.getJSONObject(0);
                        L.i("obj===>" + obj2_1);
                        fengxiang = obj2_1.getString("fengxiang");//0.风向
                        fengli = obj2_1.getString("fengli");//1.风级
                        wendu_height = obj2_1.getString("high");//2.最高温度
                        wendu_low = obj2_1.getString("low");//3.最低温度
                        //4.天气讯息
                        fengli_type = obj2_1.getString("type");
                        //5.当前时间
                        time = obj2_1.getString("date");

                        if (fengxiang == null) fengxiang = "";
                        if (fengli == null) fengli = "";
                        // "微风级" is shortened to "微风". When a wind direction exists it is put
                        // before the force with a space, so an empty force still gives the
                        // direction followed by a space.
                        if (fengli.length() > 0) fengli = fengli.replace("微风级", "微风");
                        if (fengxiang.length() > 0) fengli = fengxiang + " " + fengli;

                        if (wendu_height == null) wendu_height = "";
                        // The prefixes "高温 " and "低温 ", including the space, are removed. The
                        // range is built as high~low only when both ends are non-empty, for
                        // example "30℃~20℃".
                        if (wendu_height.length() > 0) wendu_height = wendu_height.replace("高温 ", "");

                        if (wendu_low == null) wendu_low = "";
                        if (wendu_low.length() > 0) wendu_low = wendu_low.replace("低温 ", "");

                        if (wendu_height.length() > 0 && wendu_low.length() > 0) {
                            _wendu = wendu_height + "~" + wendu_low;
                        }

                        if (fengli_type == null) fengli_type = "";

                        if (time == null) time = "";
                        if (time.length() > 0) {
                            // The current year and month from the system clock are placed before
                            // the forecast date using the pattern year年month月, and a space is
                            // added after 日. So "5日星期一" becomes "<year>年<month>月5日 星期一".
                            SimpleDateFormat sf = new SimpleDateFormat("yyyy年M月");
                            time = sf.format(new Date()) + time;
                            time = time.replace("日", "日 ");
                        }
                    }

                    if (temp == null) temp = "";
                    // The current temperature gets "度" appended only when it is non-empty.
                    if (temp.length() > 0) temp = temp + "度";
                    if (city == null) city = "";

                    //设置数据
                    WeatherData data = new WeatherData();
                    data.setCity(city);
                    data.setWendu(temp);
                    data.setWendus(_wendu);
                    data.setType(fengli_type);
                    data.setFeng(fengli);
                    data.setDate(time);
                    return data;
                }
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * 解析天气数据
     */
    public static WeatherData analyticalWeatherData1(String result) {
        // result must be non-null. Returns null for empty text, a status other than 200, an empty
        // data object or a failure before the WeatherData is created. Once created, a later
        // missing key leaves it non-null but unfilled, because every setter runs at the end.
        if (result.length() == 0) return null; //判断返回结果不等于空
        WeatherData data = null;
        try {
            JSONObject obj = new JSONObject(result);
            // getInt throws when status is absent, so a body without it returns null.
            int status = obj.getInt("status");
            JSONObject obj1 = obj.getJSONObject("data");
            if (status == 200 && obj1 != null && obj1.length() > 0) {//获取天气成功
                data = new WeatherData();

                JSONObject obj0 = null;
                if (obj.has("cityInfo")) obj0 = obj.getJSONObject("cityInfo");
                JSONArray forecast = null;
                if (obj1.has("forecast")) forecast = obj1.getJSONArray("forecast");

                //城市
                String city = "";
                // cityInfo is optional and leaves city empty when missing; when present, its city
                // key is required.
                if (obj0 != null && obj0.length() > 0) {
                    city = obj0.getString("city");
                    if (city == null) city = "";
                }

                //温度
                String temp = obj1.getString("wendu");
                if (temp == null) temp = "";

                //注意事项
                obj1.getString("ganmao");

                // The ganmao read above discards its value, but a missing ganmao key still throws
                // and leaves the WeatherData empty.
                String _wendu = "", fengli_type = "", time = "";
                if (forecast != null && forecast.length() > 0) {
                    // Every forecast entry is parsed, though only the first fills the result. A
                    // missing high, low, type or week in any later entry still throws and leaves
                    // the result empty.
                    for (int i = 0; i < forecast.length(); i++) {
                        JSONObject json = forecast.getJSONObject(i);
                        String wendu_height_t = json.getString("high");//2.最高温度
                        String wendu_low_t = json.getString("low");//3.最低温度
                        String fengli_type_t = json.getString("type");//4.当前天气类型
                        String time_t = json.getString("week");//5.当前是星期几

                        if (wendu_height_t == null) wendu_height_t = "";
                        if (wendu_height_t.length() > 0) {
                            // "高温 " and the degree sign are stripped, and the sign is added back
                            // once after the range. So "高温 30℃" and "低温 20℃" give "30 ~ 20℃".
                            wendu_height_t = wendu_height_t.replace("高温 ", "").replace("℃", "");
                        }

                        if (wendu_low_t == null) wendu_low_t = "";
                        if (wendu_low_t.length() > 0) wendu_low_t = wendu_low_t.replace("低温 ", "").replace("℃", "");

                        if (fengli_type_t == null) fengli_type_t = "";
                        if (time_t == null) time_t = "";
                        // The weekday keeps only its last character after a fixed prefix, so "星期一"
                        // becomes "周一".
                        if (time_t.length() > 0) time_t = "周" + time_t.charAt(time_t.length() - 1);

                        if (i == 0) {//今天
                            if (wendu_height_t.length() > 0 && wendu_low_t.length() > 0) {
                                _wendu = wendu_height_t + " ~ " + wendu_low_t + "℃";
                            }
                            fengli_type = fengli_type_t;
                            time = time_t;
                        }
                    }
                }

                //设置数据
                data.setCity(city);
                data.setWendu(temp);
                data.setWendus(_wendu);
                data.setType(fengli_type);
                data.setDate(time);
            }
        } catch (JSONException e) {
        }
        return data;
    }

    /**
     * 解析一天24个小时用电量
     */
    public static MyChartData analyticalPowerHour(String result) {
        // Fills a chart with one value per hour and tracks integer bounds. The minimum uses
        // truncation and the maximum uses rounding, so a reading of 3.6 gives 3 for the minimum
        // and 4 for the maximum. Without a data array, setMin and setMax are never called.
        MyChartData data = new MyChartData();
        if (result != null && result.length() > 0 && result.indexOf("\"data\":[") != -1) {
            try {
                JSONObject jsonObjs = new JSONObject(result);
                JSONArray jsonObjDatas = jsonObjs.getJSONArray("data");
                if (jsonObjDatas != null) {
                    int min = 0;
                    int max = 0;
                    for (int i = 0; i < jsonObjDatas.length(); i++) {
                        //临时保存一路数据
                        JSONObject json = jsonObjDatas.getJSONObject(i);
                        int hour = 0;
                        if (json.has("hour") && json.get("hour") instanceof String) {
                            String hours = json.getString("hour");
                            // One leading zero is removed from a text hour, so "08" becomes "8"
                            // and "0" stays "0". A value Tooles.isNumber rejects, or a missing
                            // key, leaves the hour at 0, so such entries share hour 0's slot.
                            if (hours != null && hours.length() > 1 && hours.charAt(0) == '0') {
                                hours = hours.substring(1, hours.length());
                            }
                            if (Tooles.isNumber(hours)) {
                                hour = Integer.parseInt(hours);
                            }
                        } else if (json.has("hour") && json.get("hour") instanceof Number) {
                            hour = json.getInt("hour");
                        }

                        String power = "";
                        if (json.has("electricity") && json.get("electricity") instanceof String) {
                            power = json.getString("electricity");
                        } else if (json.has("electricity") && json.get("electricity") instanceof Number) {
                            // A numeric value goes through float before becoming text. It is
                            // stored with float precision, and Float.toString writes very small
                            // values in exponent form, such as 0.0001 as "1.0E-4".
                            power = (float) json.getDouble("electricity") + "";
                        }

                        //最高值和最低值
                        double min_height = 0;
                        if (power != null && power.length() > 0 && Tooles.isNumber(power)) {
                            min_height = Double.parseDouble(power);
                            // Negative readings are clamped to zero in both the bound calculation
                            // and the stored text.
                            if (min_height < 0) {
                                min_height = 0;
                                power = "0";
                            }
                            int min_t = (int) min_height;
                            int max_t = (int) Math.round(min_height);
                            // The first entry seeds both bounds only when its value is numeric.
                            // Otherwise they start at 0, and since clamped values are never
                            // negative, the minimum then stays 0.
                            if (i == 0 || min > min_t) min = min_t;
                            if (i == 0 || max < max_t) max = max_t;
                        }
                        // The text is passed to setData even when it is not numeric, including an
                        // empty string for a missing value.
                        data.setData(hour, power);
                    }

                    data.setMin(min);
                    data.setMax(max);
                }
            } catch (JSONException e) {

            }
        }
        return data;
    }

    /**
     * 解析一个月每天用电量
     */
    public static MyChartData analyticalPowerDay(String result) {
        // Same as the hourly parser, but each value is placed by a zero-based day index.
        MyChartData data = new MyChartData();
        if (result != null && result.length() > 0 && result.indexOf("\"data\":[") != -1) {
            try {
                JSONObject jsonObjs = new JSONObject(result);
                JSONArray jsonObjDatas = jsonObjs.getJSONArray("data");
                if (jsonObjDatas != null) {
                    int min = 0;
                    int max = 0;
                    for (int i = 0; i < jsonObjDatas.length(); i++) {
                        //临时保存一路数据
                        JSONObject json = jsonObjDatas.getJSONObject(i);
                        int day = 0;
                        if (json.has("day") && json.get("day") instanceof String) {
                            String dayText = json.getString("day");
                            if (dayText != null && dayText.length() > 1 && dayText.charAt(0) == '0') {
                                dayText = dayText.substring(1, dayText.length());
                            }
                            if (Tooles.isNumber(dayText)) {
                                day = Integer.parseInt(dayText);
                                // Both the text and number forms subtract one, so day 1 maps to 0
                                // and "05" to 4. A missing or rejected day stays 0 without the
                                // subtraction and shares day 1's slot, while a day of 0 becomes
                                // -1.
                                day--;//从第0天开始
                            }
                        } else if (json.has("day") && json.get("day") instanceof Number) {
                            day = json.getInt("day");
                            day--;//从第0天开始
                        }

                        String power = "";
                        if (json.has("electricity") && json.get("electricity") instanceof String) {
                            power = json.getString("electricity");
                        } else if (json.has("electricity") && json.get("electricity") instanceof Number) {
                            power = (float) json.getDouble("electricity") + "";
                        }

                        //最高值和最低值
                        double min_height = 0;
                        if (power != null && power.length() > 0 && Tooles.isNumber(power)) {
                            min_height = Double.parseDouble(power);
                            if (min_height < 0) {
                                min_height = 0;
                                power = "0";
                            }
                            int min_t = (int) min_height;
                            int max_t = (int) Math.round(min_height);
                            if (i == 0 || min > min_t) min = min_t;
                            if (i == 0 || max < max_t) max = max_t;
                        }

                        data.setData(day, power);
                    }

                    data.setMin(min);
                    data.setMax(max);
                }
            } catch (JSONException e) {

            }
        }
        return data;
    }

    /**
     * 解析一天24个小时的电压
     */
    public static MyChartData analyticalVoltageHour(String result) {
        // Same hour handling and bounds logic as the hourly power chart, applied to voltage
        // readings.
        MyChartData data = new MyChartData();
        if (result != null && result.length() > 0 && result.indexOf("\"data\":[") != -1) {
            try {
                JSONObject jsonObjs = new JSONObject(result);
                JSONArray jsonObjDatas = jsonObjs.getJSONArray("data");
                if (jsonObjDatas != null) {
                    int min = 0;
                    int max = 0;
                    for (int i = 0; i < jsonObjDatas.length(); i++) {
                        //临时保存一路数据
                        JSONObject json = jsonObjDatas.getJSONObject(i);
                        int hour = 0;
                        if (json.has("hour") && json.get("hour") instanceof String) {
                            String hours = json.getString("hour");
                            if (hours != null && hours.length() > 1 && hours.charAt(0) == '0') {
                                hours = hours.substring(1, hours.length());
                            }
                            if (Tooles.isNumber(hours)) {
                                hour = Integer.parseInt(hours);
                            }
                        } else if (json.has("hour") && json.get("hour") instanceof Number) {
                            hour = json.getInt("hour");
                        }

                        String voltage = "";
                        if (json.has("voltage") && json.get("voltage") instanceof String) {
                            voltage = json.getString("voltage");
                        } else if (json.has("voltage") && json.get("voltage") instanceof Number) {
                            voltage = (float) json.getDouble("voltage") + "";
                        }

                        //最高值和最低值
                        double min_height = 0;
                        // Voltages are clamped at zero and bounded the same way. For 219.6 the
                        // minimum candidate is 219 and the maximum candidate is 220.
                        if (voltage != null && voltage.length() > 0 && Tooles.isNumber(voltage)) {
                            min_height = Double.parseDouble(voltage);
                            if (min_height < 0) {
                                min_height = 0;
                                voltage = "0";
                            }
                            int min_t = (int) min_height;
                            int max_t = (int) Math.round(min_height);
                            if (i == 0 || min > min_t) min = min_t;
                            if (i == 0 || max < max_t) max = max_t;
                        }
                        data.setData(hour, voltage);
                    }

                    data.setMin(min);
                    data.setMax(max);
                }
            } catch (JSONException e) {

            }
        }
        return data;
    }

    /**
     * 解析一个月每天电压
     */
    public static MyChartData analyticalVoltageDay(String result) {
        // Daily voltage chart. The day index and the bounds follow the daily power parser,
        // including a missing day sharing slot 0.
        MyChartData data = new MyChartData();
        if (result != null && result.length() > 0 && result.indexOf("\"data\":[") != -1) {
            try {
                JSONObject jsonObjs = new JSONObject(result);
                JSONArray jsonObjDatas = jsonObjs.getJSONArray("data");
                if (jsonObjDatas != null) {
                    int min = 0;
                    int max = 0;
                    for (int i = 0; i < jsonObjDatas.length(); i++) {
                        //临时保存一路数据
                        JSONObject json = jsonObjDatas.getJSONObject(i);
                        int day = 0;
                        if (json.has("day") && json.get("day") instanceof String) {
                            String dayText = json.getString("day");
                            if (dayText != null && dayText.length() > 1 && dayText.charAt(0) == '0') {
                                dayText = dayText.substring(1, dayText.length());
                            }
                            if (Tooles.isNumber(dayText)) {
                                day = Integer.parseInt(dayText);
                                day--;//从第0天开始
                            }
                        } else if (json.has("day") && json.get("day") instanceof Number) {
                            day = json.getInt("day");
                            day--;//从第0天开始
                        }

                        String voltage = "";
                        if (json.has("voltage") && json.get("voltage") instanceof String) {
                            voltage = json.getString("voltage");
                        } else if (json.has("voltage") && json.get("voltage") instanceof Number) {
                            voltage = (float) json.getDouble("voltage") + "";
                        }

                        //最高值和最低值
                        double min_height = 0;
                        if (voltage != null && voltage.length() > 0 && Tooles.isNumber(voltage)) {
                            min_height = Double.parseDouble(voltage);
                            if (min_height < 0) {
                                min_height = 0;
                                voltage = "0";
                            }
                            int min_t = (int) min_height;
                            int max_t = (int) Math.round(min_height);
                            if (i == 0 || min > min_t) min = min_t;
                            if (i == 0 || max < max_t) max = max_t;
                        }

                        data.setData(day, voltage);
                    }

                    data.setMin(min);
                    data.setMax(max);
                }
            } catch (JSONException e) {

            }
        }
        return data;
    }


    /**
     * 解析用户登陆数据
     */
    public static String analyticalAccountLogin(String result) {

        // Returns null on success, the server message when the code is "1" and a message is
        // present, and the login-failed text otherwise. A code of "0" without a data object also
        // fails.
        String ret = "登陆失败";
        if (result != null && result.length() > 0 && result.indexOf("\"code\":") != -1) {
            JSONObject jsonObj = null;
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                String message = "";
                if (jsonObject.has("message")) message = jsonObject.getString("message");

                if (jsonObject.has("data")) jsonObj = jsonObject.getJSONObject("data");

                if (code == null || !code.equals("0") || jsonObj == null) {
                    // Only code "1" surfaces the server message; any other non-zero code returns
                    // the generic text.
                    if (code != null && code.equals("1") && message.length() > 0) {
                        return message;
                    }
                    return ret;
                }
            } catch (Exception e) {
                return ret;
            }

            // This phase runs only after the checks above passed. If it throws,
            // StaticDatas.accountData is not replaced, but the method still reports success
            // because ret is cleared after the try.
            try {
                AccountLoginData data = new AccountLoginData();
                //项目id
                if (jsonObj.has("projectCode")) data.setProjectCode(jsonObj.getString("projectCode"));
                //用户姓名
                if (jsonObj.has("userName")) data.setUserName(jsonObj.getString("userName"));
                //项目名称
                if (jsonObj.has("projectName")) data.setProjectName(jsonObj.getString("projectName"));

                if (jsonObj.has("datas")) {
                    JSONArray datas = jsonObj.getJSONArray("datas");//楼栋号
                    if (datas != null && datas.length() > 0) {
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject obj = datas.getJSONObject(i);
                            if (obj.has("build")) {//楼栋
                                String build = obj.getString("build");
                                // Empty building values are skipped; getString turns a numeric
                                // build into text.
                                if (build.length() > 0) {
                                    data.setData(build);
                                }
                            }
                        }

                        if (data.getDatas().size() > 1) {
                            // The building list is sorted in its elements' natural order before
                            // the account data is stored in StaticDatas.
                            Collections.sort(data.getDatas());
                        }
                    }
                }
                //用户登陆数据
                StaticDatas.accountData = data;
            } catch (Exception e) {
            }
            ret = null;
        }
        return ret;
    }

    /**
     * 小区报警数据
     */
    public static UptownAlarmData analyticalUptownAlarms(String result) {
        // Returns null when the text has no data key or data is not an object. Otherwise it
        // returns an UptownAlarmData, even when a later entry fails, holding the entries read
        // before the failure.
        UptownAlarmData data = null;
        if (result != null && result.length() > 0 && result.indexOf("\"data\":") != -1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject jsonObj = jsonObject.getJSONObject("data");
                data = new UptownAlarmData();
                // total and page are read with getInt and set only when present.
                if (jsonObj.has("total")) data.setTotal(jsonObj.getInt("total"));
                if (jsonObj.has("page")) data.setPage(jsonObj.getInt("page"));

                if (jsonObj.has("datas")) {
                    JSONArray jsonObjDatas = jsonObj.getJSONArray("datas");
                    if (jsonObjDatas != null && jsonObjDatas.length() > 0) {
                        for (int i = 0; i < jsonObjDatas.length(); i++) {
                            //临时保存一路数据
                            JSONObject json = jsonObjDatas.getJSONObject(i);
                            String device = "";//设备名称
                            if (json.has("device")) device = json.getString("device");
                            String time = "";//时间
                            if (json.has("time")) time = json.getString("time");
                            String info = "";//类型
                            if (json.has("info")) info = json.getString("info");
                            String build = "";//楼栋号
                            if (json.has("build")) build = json.getString("build");
                            String unit = "";//单元号
                            if (json.has("unit")) unit = json.getString("unit");
                            String room = "";//房间号
                            if (json.has("room")) room = json.getString("room");
                            String name = "";//姓名
                            if (json.has("name")) name = json.getString("name");
                            String phone = "";//电话
                            if (json.has("phone")) phone = json.getString("phone");

                            //处理业务数据
                            if (build.length() > 0) build = build.replace("栋", "");
                            // Suffix words are stripped from building, unit and room, so "3栋"
                            // becomes "3", "2单元" becomes "2" and "501号" becomes "501".
                            if (unit.length() > 0) unit = unit.replace("单元", "");
                            if (room.length() > 0) room = room.replace("号", "");


                            AccountInforData inforData = new AccountInforData();//账户信息
                            inforData.setName(name);
                            inforData.setPhone(phone);
                            inforData.setDevice(device);
                            inforData.setBuildNumber(build);//楼栋号
                            inforData.setUnitNumber(unit);//单元号
                            inforData.setRoomNumber(room);//房间号

                            AlarmRecData alarmRecordData = new AlarmRecData();//设备信息和报警信息
                            alarmRecordData.setInfo(info);
                            // Every alarm from this list is marked as read and carries only info
                            // and time; node, type and mac are not set.
                            alarmRecordData.setIsread(true);
                            alarmRecordData.setDatetime(time);

                            inforData.setAlarmData(alarmRecordData);
                            data.setData(inforData);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * 小区月度报警数据
     */
    public static UptownAlarmData analyticalUptownMonthAlarms(String result) {
        // Same structure as the community alarm list, but each entry holds day, unit, room, info
        // and time as an AccountAlarmData.
        UptownAlarmData data = null;
        if (result != null && result.length() > 0 && result.indexOf("\"data\":") != -1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject jsonObj = jsonObject.getJSONObject("data");
                data = new UptownAlarmData();
                if (jsonObj.has("total")) data.setTotal(jsonObj.getInt("total"));
                if (jsonObj.has("page")) data.setPage(jsonObj.getInt("page"));

                if (jsonObj.has("datas")) {
                    JSONArray jsonObjDatas = jsonObj.getJSONArray("datas");
                    if (jsonObjDatas != null && jsonObjDatas.length() > 0) {
                        for (int i = 0; i < jsonObjDatas.length(); i++) {
                            //临时保存一路数据
                            JSONObject json = jsonObjDatas.getJSONObject(i);
                            String day = "";//日期
                            // day is read with getInt and stored as text, so "05" in the response
                            // becomes "5".
                            if (json.has("day")) day = "" + json.getInt("day");
                            String time = "";//时间
                            if (json.has("time")) time = json.getString("time");
                            String info = "";//类型
                            if (json.has("info")) info = json.getString("info");
                            String unit = "";//单元号
                            if (json.has("unit")) unit = json.getString("unit");
                            String room = "";//房间号
                            if (json.has("room")) room = json.getString("room");

                            //处理业务数据
                            if (unit.length() > 0) unit = unit.replace("单元", "");
                            // unit and room lose the same suffixes as in the list above; no
                            // building is read here.
                            if (room.length() > 0) room = room.replace("号", "");

                            AccountAlarmData accountAlarm = new AccountAlarmData();
                            accountAlarm.setDay(day);
                            accountAlarm.setUnitNumber(unit);//单元号
                            accountAlarm.setRoomNumber(room);//房间号
                            accountAlarm.setType(info);//告警信息
                            accountAlarm.setTime(time);//时间

                            data.setData(accountAlarm);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * 解析data中的datas列表
     */
    public static List<String> analyticalCPower(String result) {
        // Returns an empty list, never null. datas is read through getString, which turns an array
        // into its JSON text. It goes to Tooles.StringReplace only when longer than three
        // characters, so "[]" yields an empty list.
        List<String> list = new ArrayList<>();
        if (result != null && result.length() > 0 && result.indexOf("\"data\":") != -1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject jsonObj = jsonObject.getJSONObject("data");
                if (jsonObj.has("datas")) {
                    String datas_t = "";
                    if (jsonObj.has("datas")) datas_t = jsonObj.getString("datas");
                    if (datas_t != null && datas_t.length() > 3) {
                        list = Tooles.StringReplace(datas_t);
                    }
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * 设备的响应
     */
    public static String analyticalResponse(String result) {
        // Same outcome rules as analyticalCMD, except the code is always read through getString,
        // which also coerces a number to text.
        String ret = "失败";
        if (result != null && result.length() > 0 && result.indexOf("\"code\":") != -1) {
            try {
                JSONObject jsonObjs = new JSONObject(result);
                String code = jsonObjs.getString("code");
                String message = "";
                if (jsonObjs.has("message")) message = jsonObjs.getString("message");

                if (code != null && code.equals("0")) {
                    ret = null;
                } else {
                    if (code != null && !code.equals("0")) {
                        if (message.length() > 0) {
                            ret = message;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * app版本
     */
    public static AppVersionData analyticalAppVersion(String result) {
        // Returns null unless the body has a data object. Each field defaults to an empty string
        // when missing.
        AppVersionData ret = null;
        if (result != null && result.length() > 0 && result.indexOf("\"data\":") != -1) {
            try {
                JSONObject jsonObjs = new JSONObject(result);
                JSONObject jsonObj = jsonObjs.getJSONObject("data");
                L.i("jsonObj+++》" + jsonObj);
                if (jsonObj != null) {
                    L.i("jsonObj+++》" + jsonObj);
                    String appName = "";
                    if (jsonObj.has("appName")) appName = jsonObj.getString("appName");
                    String appSize = "";
                    if (jsonObj.has("appSize")) appSize = jsonObj.getString("appSize");
                    String appUrl = "";
                    if (jsonObj.has("appUrl")) appUrl = jsonObj.getString("appUrl");
                    String appVersion = "";
                    if (jsonObj.has("appVersion")) appVersion = jsonObj.getString("appVersion");
                    String platformVersion = "";
                    if (jsonObj.has("platformVersion")) platformVersion = jsonObj.getString("platformVersion");
                    String createTime = "";
                    if (jsonObj.has("createTime")) createTime = jsonObj.getString("createTime");
                    String remark = "";
                    if (jsonObj.has("remark")) remark = jsonObj.getString("remark");
                    String status = "";
                    if (jsonObj.has("status")) status = jsonObj.getString("status");
                    String updateTime = "";
                    if (jsonObj.has("updateTime")) updateTime = jsonObj.getString("updateTime");

                    AppVersionData appData = new AppVersionData();
                    appData.setAppName(appName);
                    appData.setAppSize(appSize);
                    appData.setAppUrl(appUrl);
                    appData.setAppVersion(appVersion);
                    appData.setPlatformVersion(platformVersion);
                    appData.setCreateTime(createTime);
                    appData.setRemark(remark);
                    appData.setStatus(status);
                    appData.setUpdateTime(updateTime);

                    L.i("appData：：：" + appData.toString());
                    ret = appData;
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * 设备的响应码
     */
    public static String analyticalResponse1(String result) {
        // Returns the code as text, or the failure text when the body has no code key or cannot be
        // parsed. Success therefore comes back as "0" rather than null, unlike analyticalResponse.
        String ret = "失败";
        if (result != null && result.length() > 0 && result.indexOf("\"code\":") != -1) {
            try {
                JSONObject jsonObjs = new JSONObject(result);

                if (jsonObjs.has("code")) ret = jsonObjs.getString("code");
            } catch (Exception e) {
            }
        }
        return ret;
    }


    /*************************************以下是物联网服务登录模块****************************/
    /**
     * 解析用户登录数据
     */
    public static String analyticalUserLogin(String result, Context con) {
        // Returns null on success, the server message when the code is non-zero and a message is
        // present, and the login-failed text otherwise. Success needs code "0" and a non-empty
        // userId inside data.
        String ret = "登录失败";
        if (result != null && result.length() > 0 && result.indexOf("\"code\":") != -1) {
            //数据内容
            String userId = null;
            try {
                JSONObject jsonObject = new JSONObject(result);
                //登陆状态码
                String code = jsonObject.getString("code");
                //登陆响应返回信息（可文本提示）
                String message = "";
                if (jsonObject.has("message")) message = jsonObject.getString("message");
                if (jsonObject.has("data")) {
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    if (jsonData.has("userId")) userId = jsonData.getString("userId");
                }
                //返回结果统一化处理
                if (code == null || !code.equals("0") || userId == null || userId.length() <= 0) {
                    // A code of "0" with no userId still fails with the generic text, because the
                    // message branch applies only to non-zero codes.
                    if (code != null && !code.equals("0") && message.length() > 0) {
                        return message;
                    }
                    return ret;
                }
            } catch (Exception e) {
                return ret;
            }

            //对用户数据进行处理
            try {
                //保存用户Id
                StaticDatas.userId = userId;

                //把数据缓存起来
                Tooles.saveLoginData(userId, con);
            } catch (Exception e) {
            }
            // The id is stored in StaticDatas before Tooles.saveLoginData runs, and success is
            // reported even if saving throws. So the in-memory id can be set while the saved copy
            // is not.
            ret = null;
        }
        return ret;
    }

    /**
     * 解析用户个人信息
     */
    public static UserPersonal analyticalUserPersonal(String result) {
        // Returns null when the text has no code key or the code is missing. Otherwise it returns
        // a UserPersonal with code and message, and userId and the cancelling flag only when the
        // code is "0" and data is present.
        UserPersonal data = null;
        if (result != null && result.length() > 0 && result.indexOf("\"code\":") != -1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                //状态码
                String code = jsonObject.getString("code");
                //数据
                JSONObject jsonData = null;
                if (jsonObject.has("data")) jsonData = jsonObject.getJSONObject("data");
                //响应返回信息（可文本提示）
                String message = "";
                if (jsonObject.has("message")) message = jsonObject.getString("message");

                //解析数据
                data = new UserPersonal();
                if (code != null && code.equals("0") && jsonData != null) {
                    //用户id号
                    String userId = "";
                    if (jsonData.has("userId")) userId = jsonData.getString("userId");
                    //是否在注销中
                    boolean isCanceling = false;
                    // isCanceling goes through getBoolean, so a numeric value throws. The object
                    // then lacks code and message, because those setters run later.
                    if (jsonData.has("isCanceling")) isCanceling = jsonData.getBoolean("isCanceling");

                    //解析的数据
                    data.setCanceling(isCanceling);
                    data.setUserId(userId);
                }

                data.setCode(code);
                data.setMessage(message);
            } catch (Exception e) {
            }
        }
        return data;
    }


    /**
     * 解析用户信息
     */
    public static UserData analyticalUserInfo(String result) {
        // Returns null unless the code is "0" and data is an object. Missing profile fields become
        // empty strings.
        UserData data = null;
        if (result != null && result.length() > 0 && result.indexOf("\"code\":") != -1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                //状态码
                String code = jsonObject.getString("code");
                //用户数据
                JSONObject jsonObjectData = null;
                if (jsonObject.has("data")) jsonObjectData = jsonObject.getJSONObject("data");

                if (code == null || !code.equals("0") || jsonObjectData == null) {
                    return data;
                }

                //用户头像
                String iconUrl = "";
                if (jsonObjectData.has("iconUrl")) iconUrl = jsonObjectData.getString("iconUrl");
                //用户昵称
                String nickName = "";
                if (jsonObjectData.has("nickName")) nickName = jsonObjectData.getString("nickName");
                //用户账号（姓名）
                String userName = "";
                if (jsonObjectData.has("userName")) userName = jsonObjectData.getString("userName");
                //地址
                String address = "";
                if (jsonObjectData.has("address")) address = jsonObjectData.getString("address");
                //电话
                String telephone = "";
                if (jsonObjectData.has("telephone")) telephone = jsonObjectData.getString("telephone");

                //保存数据
                data = new UserData();
                data.setIconURL(iconUrl);
                data.setNickName(nickName);
                data.setUserName(userName);
                data.setAddress(address);
                data.setTelephone(telephone);
            } catch (Exception e) {
            }
        }
        return data;
    }


    /**
     * 解析用户获取绑定的设备列表
     */
    public static List<DeviceData> analyticalUserDevices(String result, Context con) {
        // Returns null for a missing or non-zero code or a missing data array. Otherwise it
        // returns the devices that have a mac. A parse failure part way returns the devices read
        // so far, since the list is created before the loop.
        List<DeviceData> mDatas = null;
        if (result != null && result.length() > 0 && result.indexOf("\"code\":") != -1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                //状态码
                String code = jsonObject.getString("code");
                //设备列表
                JSONArray jsonArrays = null;
                if (jsonObject.has("data")) jsonArrays = jsonObject.getJSONArray("data");

                if (code == null || !code.equals("0") || jsonArrays == null) {
                    return mDatas;
                }

                mDatas = new ArrayList<>();
                for (int i = 0; i < jsonArrays.length(); i++) {
                    JSONObject jsonObject_item = jsonArrays.getJSONObject(i);

                    //登录号
                    String mac = "";
                    if (jsonObject_item.has("mac")) mac = jsonObject_item.getString("mac");
                    //密码
                    String password = "";
                    if (jsonObject_item.has("password")) password = jsonObject_item.getString("password");
                    //名称
                    String name = "";
                    if (jsonObject_item.has("name")) name = jsonObject_item.getString("name");
                    //城市
                    String city = "";
                    if (jsonObject_item.has("city")) city = jsonObject_item.getString("city");
                    //设备类型
                    String equipmentTypeInfo = "";
                    if (jsonObject_item.has("equipmentTypeInfo")) equipmentTypeInfo = jsonObject_item.getString("equipmentTypeInfo");
                    //设备类型编号
                    String equipmentType = "";
                    if (jsonObject_item.has("equipmentType")) equipmentType = jsonObject_item.getString("equipmentType");

                    //保存相关数据
                    if (mac != null && mac.length() > 0) {
                        // For each device with a mac, that mac's row is deleted from the local
                        // devices table, which is opened and closed per device. Nothing is
                        // inserted here.
                        DevicesDB db = new DevicesDB(con);
                        db.open();
                        db.delete(mac);//删除上次的数据
                        db.close();

                        DeviceData data = new DeviceData();
                        data.setLoginId(mac);
                        data.setPasswork(password);
                        data.setName(name);
                        data.setCity(city);
                        data.setEquipmentType(equipmentType);
                        data.setEquipmentTypeInfo(equipmentTypeInfo);
                        mDatas.add(data);
                    }
                }
            } catch (Exception e) {
            }
        }
        return mDatas;
    }

    /**
     * 解析用户获取绑定的设备列表
     */
    public static void analyticalQrCodeUserDevices(String result, List<DeviceData> mDatas) {
        // Fills the caller's list in place. It is cleared first, so invalid input leaves it empty.
        // A success code without a data array makes the loop use a null array, and the catch
        // leaves the list empty.
        if (mDatas != null) {
            mDatas.clear();

            if (result != null && result.length() > 0 && result.indexOf("\"code\":") != -1) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    //状态码
                    String code = jsonObject.getString("code");
                    //设备列表
                    JSONArray jsonArrays = null;
                    if (jsonObject.has("data")) jsonArrays = jsonObject.getJSONArray("data");

                    if (code == null || !code.equals("0") || mDatas == null) {
                        return;
                    }

                    for (int i = 0; i < jsonArrays.length(); i++) {
                        JSONObject jsonObject_item = jsonArrays.getJSONObject(i);

                        //登录号
                        String mac = "";
                        if (jsonObject_item.has("mac")) mac = jsonObject_item.getString("mac");
                        //密码
                        String password = "";
                        if (jsonObject_item.has("password")) password = jsonObject_item.getString("password");
                        //名称
                        String name = "";
                        if (jsonObject_item.has("name")) name = jsonObject_item.getString("name");
                        //城市
                        String city = "";
                        if (jsonObject_item.has("city")) city = jsonObject_item.getString("city");
                        //保存相关数据
                        if (mac != null && mac.length() > 0) {
                            DeviceData data = new DeviceData();
                            data.setLoginId(mac);
                            data.setPasswork(password);
                            data.setName(name);
                            data.setCity(city);
                            // Each device starts unselected. The equipment type fields are not
                            // read on this path.
                            data.setChoose(false);
                            mDatas.add(data);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * 获取电箱的wifi列表
     */
    public static WifiData analyticalWifis(String result) {
        // Returns null for empty text, a non-zero code or a missing data array. A missing curwifi
        // key also returns null, since getString throws. Otherwise the result holds the current
        // network name and every non-empty name in the list.
        WifiData data = null;
        if (result == null || result.length() == 0) return data;

        if (result != null && result.length() > 0 && result.indexOf("\"code\":") != -1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                //状态码
                String code = jsonObject.getString("code");
                //当前连接的wifi
                String curwifi = jsonObject.getString("curwifi");
                //wifi列表
                JSONArray jsonArrays = null;
                if (jsonObject.has("data")) jsonArrays = jsonObject.getJSONArray("data");

                if (curwifi == null) curwifi = "";
                if (code == null || !code.equals("0") || jsonArrays == null) return data;

                //设置连接的数据
                data = new WifiData();
                data.setCurwifi(curwifi);
                for (int i = 0; i < jsonArrays.length(); i++) {
                    JSONObject jsonObject_item = jsonArrays.getJSONObject(i);

                    //wifi名称
                    String wifi = "";
                    if (jsonObject_item.has("wifi")) wifi = jsonObject_item.getString("wifi");
                    // Names are added one at a time through setWifi in response order, and empty
                    // names are skipped.
                    if (wifi != null && wifi.length() > 0) {
                        data.setWifi(wifi);
                    }
                }
            } catch (Exception e) {
            }
        }
        return data;
    }


    /**
     * 保存ssid
     */
    public static void analyticalSSID(String result) {
        // Does nothing unless StaticDatas.deviceData exists. Otherwise it scans name/value pairs
        // for the SSID and writes it into that object.
        if (StaticDatas.deviceData == null) return;

        if (result != null && result.contains("[{") && !result.contains("\"data\":[{")) {
            result = result.replace("[{", "{\"data\":[{").replace("}]", "}]}");
        }

        if (result != null && result.length() > 0 && result.indexOf("\"data\":[") != -1) {
            try {
                JSONObject jsonObjs = new JSONObject(result);
                JSONArray jsonObjDatas = jsonObjs.getJSONArray("data");
                if (jsonObjDatas != null) {
                    for (int i = 0; i < jsonObjDatas.length(); i++) {
                        //临时保存一路数据
                        JSONObject json = jsonObjDatas.getJSONObject(i);

                        String tag = "";
                        if (json.has("name")) tag = json.getString("name");

                        String value = "";
                        if (json.has("value")) value = json.getString("value");

                        // The first SSID entry with a non-empty value wins; break stops the scan,
                        // so later SSID entries are ignored.
                        if (tag != null && tag.length() > 0 && value != null && value.length() > 0) {
                            if (tag.equals("SSID")) {
                                StaticDatas.deviceData.setSsID(value);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * 获取物联网组合场景列表
     */
    public static void analyticalCombineScene(List<CombineScenData> mDatas, String result) {
        // Fills the caller's list in place after clearing it. A parse failure keeps the scenes
        // read so far.
        if (mDatas != null) {
            mDatas.clear();
            if (result != null && result.length() > 0 && result.indexOf("\"data\":[") != -1) {
                try {
                    JSONObject jsonObjs = new JSONObject(result);
                    JSONArray jsonObjDatas = jsonObjs.getJSONArray("data");
                    if (jsonObjDatas != null) {
                        for (int i = 0; i < jsonObjDatas.length(); i++) {
                            //临时保存一路数据
                            JSONObject json = jsonObjDatas.getJSONObject(i);

                            //id
                            String id = "";
                            // id, name and staffId go through getString, which turns numbers into
                            // text. The status is read but not stored.
                            if (json.has("id")) id = json.getString("id");
                            //名称
                            String name = "";
                            if (json.has("name")) name = json.getString("name");
                            //ID
                            String staffId = "";
                            if (json.has("staffId")) staffId = json.getString("staffId");
                            //状态（只读取，不保存）
                            if (json.has("status")) json.getString("status");
                            //时间段
                            String timeRanges = "";
                            if (json.has("timeRanges")) timeRanges = json.getString("timeRanges");
                            //星期
                            String weekday = "";
                            if (json.has("weekday")) weekday = json.getString("weekday");

                            //保存场景
                            CombineScenData scenMsg = new CombineScenData();
                            scenMsg.setId(id);
                            scenMsg.setName(name);
                            scenMsg.setStaffId(staffId);
                            scenMsg.setTimeRanges(timeRanges);
                            scenMsg.setWeekday(weekday);
                            mDatas.add(scenMsg);
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * 获取物联网组合场景详情
     */
    public static CombineScenDetailData analyticalCombineSceneDetail(String result) {
        // Returns a CombineScenDetailData in every case. data, conditions, actions and scene are
        // each fetched as text and parsed again, so both nested JSON and JSON encoded inside a
        // string are accepted.
        CombineScenDetailData data = new CombineScenDetailData();
        if (result != null && result.length() > 0 && result.indexOf("\"data\":") != -1) {
            try {
                //集合定义
                List<ConditionData> conditions = new ArrayList<>();
                List<ActionData> actions = new ArrayList<>();
                List<CombineScenData> scens = new ArrayList<>();
                CombineScenData scenMsg = new CombineScenData();

                JSONObject jsonObjs = new JSONObject(result);

                JSONObject data0 = null;
                String dataStr = "";
                if (jsonObjs.has("data")) dataStr = jsonObjs.getString("data");
                if (dataStr != null) {
                    data0 = new JSONObject(dataStr);
                    if (data0 != null) {
                        String conditionss = "";
                        // A missing conditions, actions or scene key leaves an empty string, and
                        // parsing that throws JSONException. The setters at the end are then
                        // skipped, so the result holds none of the lists, not even those already
                        // built.
                        if (data0.has("conditions")) conditionss = data0.getString("conditions");
                        String actionss = "";
                        if (data0.has("actions")) actionss = data0.getString("actions");
                        String scenes = "";
                        if (data0.has("scene")) scenes = data0.getString("scene");

                        //条件参数
                        JSONArray jsonObjDatas = new JSONArray(conditionss);
                        // Conditions are parsed first, then actions, then the scene. A failure in
                        // an earlier part keeps the later ones from being read.
                        if (jsonObjDatas != null) {
                            for (int i = 0; i < jsonObjDatas.length(); i++) {
                                JSONObject json = jsonObjDatas.getJSONObject(i);
                                if (json != null) {
                                    //id
                                    String id = "";
                                    if (json.has("id")) id = json.getString("id");
                                    //mac
                                    String mac = "";
                                    if (json.has("mac")) mac = json.getString("mac");
                                    //地址
                                    String addrs = "";
                                    if (json.has("addrs")) addrs = json.getString("addrs");
                                    String elecType = "";
                                    if (json.has("elecType")) elecType = json.getString("elecType");
                                    String calcType = "";
                                    if (json.has("calcType")) calcType = json.getString("calcType");
                                    String compType = "";
                                    if (json.has("compType")) compType = json.getString("compType");
                                    String compValue = "";
                                    if (json.has("compValue")) compValue = json.getString("compValue");
                                    String logicType = "";
                                    if (json.has("logicType")) logicType = json.getString("logicType");

                                    //保存条件
                                    ConditionData condition = new ConditionData();
                                    condition.setId(id);
                                    condition.setMac(mac);
                                    condition.setAddrs(addrs);
                                    condition.setElecType(elecType);
                                    condition.setCalcType(calcType);
                                    condition.setCompType(compType);
                                    condition.setCompValue(compValue);
                                    condition.setLogicType(logicType);
                                    conditions.add(condition);
                                }
                            }
                        }

                        //执行动作参数
                        jsonObjDatas = new JSONArray(actionss);
                        if (jsonObjDatas != null) {
                            for (int i = 0; i < jsonObjDatas.length(); i++) {
                                //临时保存一路数据
                                JSONObject json = jsonObjDatas.getJSONObject(i);
                                if (json != null) {
                                    //id
                                    String id = "";
                                    if (json.has("id")) id = json.getString("id");
                                    //mac
                                    String mac = "";
                                    if (json.has("mac")) mac = json.getString("mac");
                                    //地址
                                    String addrs = "";
                                    if (json.has("addrs")) addrs = json.getString("addrs");
                                    //动作类型
                                    String actionType = "";
                                    if (json.has("actionType")) actionType = json.getString("actionType");
                                    //告警类型
                                    int alarmTypeNo = 0;
                                    // alarmTypeNo defaults to 0 and goes through getInt, so a
                                    // fraction is truncated and a numeric text is accepted.
                                    if (json.has("alarmTypeNo")) alarmTypeNo = json.getInt("alarmTypeNo");

                                    //保存动作
                                    ActionData action = new ActionData();
                                    action.setId(id);
                                    action.setMac(mac);
                                    action.setAddrs(addrs);
                                    action.setActionType(actionType);
                                    action.setAlarmTypeNo(alarmTypeNo);
                                    actions.add(action);
                                }
                            }
                        }

                        //场景信息
                        if (scenes != null) {
                            //临时保存数据
                            JSONObject json = new JSONObject(scenes);
                            //id
                            String id = "";
                            if (json.has("id")) id = json.getString("id");
                            //名称
                            String name = "";
                            if (json.has("name")) name = json.getString("name");
                            //staffId（只读取，不保存）
                            if (json.has("staffId")) json.getString("staffId");
                            //状态
                            String status = "";
                            if (json.has("status")) status = json.getString("status");
                            //时间段
                            String timeRanges = "";
                            if (json.has("timeRanges")) timeRanges = json.getString("timeRanges");
                            //星期
                            String weekday = "";
                            if (json.has("weekday")) weekday = json.getString("weekday");

                            //保存场景数据
                            scenMsg.setId(id);
                            scenMsg.setName(name);
                            scenMsg.setStatus(status);
                            scenMsg.setTimeRanges(timeRanges);
                            scenMsg.setWeekday(weekday);
                            // The same CombineScenData instance is added to scens and later set as
                            // the scene data, so both refer to one object. staffId is read on this
                            // path but not stored.
                            scens.add(scenMsg);
                        }
                    }
                }
                //关联数据
                data.setConditions(conditions);
                data.setActions(actions);
                data.setScens(scens);
                data.setScenData(scenMsg);
            } catch (JSONException e) {
            }
        }
        // Without a data key the whole block is skipped, and the returned object has no
        // conditions, actions or scene set.
        return data;
    }
}
