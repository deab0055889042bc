/*
 * Serializable holder of two lists of AlarmList entries, alarms and warns, each entry carrying
 * info and typeNumber strings and a selection flag.
 */
package com.brararen.model;

import java.io.Serializable;
import java.util.List;

public class AlarmType implements Serializable {
    /**
     * Both lists start null until a setter supplies them.
     */
    private List<AlarmList> alarms;
    private List<AlarmList> warns;

    public List<AlarmList> getAlarms() {
        return alarms;
    }

    public void setAlarms(List<AlarmList> alarms) {
        this.alarms = alarms;
    }

    public List<AlarmList> getWarns() {
        return warns;
    }

    public void setWarns(List<AlarmList> warns) {
        this.warns = warns;
    }

    /**
     * Inner, not static: each AlarmList holds a hidden reference to an enclosing AlarmType, must
     * be created through one, and serializing it serializes that outer object too.
     */
    public class AlarmList implements Serializable {
        private String info;
        private String typeNumber;
        private boolean isSelect;

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getTypeNumber() {
            return typeNumber;
        }

        public void setTypeNumber(String typeNumber) {
            this.typeNumber = typeNumber;
        }
    }
}
