/*
 * Groups an id with two lists of AlarmRecData records, alarms and states, both starting as empty
 * ArrayLists.
 */
package com.brararen.model;

import java.util.ArrayList;
import java.util.List;

public class AlarmData {
    private String verId;
    private List<AlarmRecData> alarmDatas = new ArrayList<>();
    private List<AlarmRecData> stateDatas = new ArrayList<>();

    public String getVerId() {
        return verId;
    }

    public void setVerId(String verId) {
        this.verId = verId;
    }

    public List<AlarmRecData> getAlarmDatas() {
        return alarmDatas;
    }

    public void setAlarmDatas(List<AlarmRecData> alarmDatas) {
        this.alarmDatas = alarmDatas;
    }

    /**
     * Appends rather than replaces, adding to whatever list setAlarmDatas last stored.
     */
    public void setAlarmData(AlarmRecData alarmData) {
        alarmDatas.add(alarmData);
    }

    public List<AlarmRecData> getStateDatas() {
        return stateDatas;
    }

    public void setStateDatas(List<AlarmRecData> stateDatas) {
        this.stateDatas = stateDatas;
    }

    /**
     * Same pattern for stateDatas: appends one record to the current list.
     */
    public void setStateData(AlarmRecData alarmData) {
        stateDatas.add(alarmData);
    }
}
