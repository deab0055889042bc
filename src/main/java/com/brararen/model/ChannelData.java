/*
 * Serializable data holder for one channel: identity and position fields, several boolean and int
 * flags, descriptive strings and groups of measurement strings, all reached through plain getters
 * and setters. Nothing here computes or validates; each setter stores its argument unchanged and
 * each getter returns the stored value. Defaults matter because readers may see them before any
 * setter runs: type starts as "220", wiringType as 3, leakageFlag as 1, lockFlag and validity as
 * true, and most strings as empty rather than null. toString prints only a subset of the fields,
 * split over several lines.
 */
package com.brararen.model;

import java.io.Serializable;

public class ChannelData implements Serializable {
    /**
     * A fixed serialVersionUID makes Java serialization match on 1L rather than a computed class
     * hash, so field changes alone do not reject older streams. On deserialization the field
     * initializers below do not run; fields missing from the stream come back null, 0 or false.
     */
    private static final long serialVersionUID = 1L;
    private int position;
    private int indexId;
    private String infoId;
    private String name;
    /**
     * No access modifier: classes in com.brararen.model can read and write oc directly, bypassing
     * isOc and setOc.
     */
    boolean oc;
    private String alarm;
    /**
     * Holds the string "220" until setType is called.
     */
    private String type = "220";
    private String ver;

    private String model;
    private String specification;
    private boolean enablectrl;
    private int control;
    private int visibility;
    private String iconUrl;
    private int autoClose;
    /**
     * Starts at 1, while autoClose, control and visibility start at 0.
     */
    private int leakageFlag = 1;
    private boolean localLock = false;
    /**
     * No initializer, so remoteLock starts false, the same as the explicit localLock.
     */
    private boolean remoteLock;
    /**
     * lockFlag and validity both start true, so isLockFlag and isValidity return true on a new
     * object.
     */
    private boolean lockFlag = true;
    private boolean validity = true;

    private String totalroadId;
    /**
     * These strings and power start empty rather than null, so a freshly built object can be
     * printed or compared without a null check.
     */
    private String a_v = "";
    private String a_a = "";
    private String a_t = "";
    private String a_ld = "";
    private String a_p = "";
    private String a_wp = "";
    private String a_cosinp = "";
    private String power = "";

    // 车间名
    private String mxgy = "";
    // 区域
    private String mxqy = "";
    // 网关地址
    private String mxgw = "";
    // 电压
    private String mxdw = "";
    // 路地址
    private String mxld = "";
    // 功率因数
    private String mxgl = "";
    // 规格
    private String mxgg = "";
    /**
     * deadLine starts false and wiringType 3.
     */
    private boolean deadLine = false;
    private int wiringType = 3;
    private String totalChannelId;
    private boolean abnormalUnlockEnable = false;

    /**
     * Int fields separate from the String fields model and ver; getModel/getMODEL and
     * getVer/getVER differ only in case and return different values.
     */
    private int MODEL = 0;
    private int VER = 0;

    /**
     * Groups a, b and c each have V, A, T, W and PF strings, while n has only A and T; all start
     * empty.
     */
    private String aV = "";
    private String aA = "";
    private String aT = "";
    private String aW = "";
    private String aPF = "";
    private String bV = "";
    private String bA = "";
    private String bT = "";
    private String bW = "";
    private String bPF = "";
    private String cV = "";
    private String cA = "";
    private String cT = "";
    private String cW = "";
    private String cPF = "";
    private String nA = "";
    private String nT = "";

    /**
     * Leaves every field at its initializer default.
     */
    public ChannelData() {

    }

    /**
     * Covers position through visibility but none of the lock, wiring or a/b/c/n measurement
     * fields; the embedded \n breaks the output before oc, mxgy and control, and a fresh object
     * shows infoId='null' and type='220'.
     */
    @Override
    public String toString() {
        return "ChannelData{" +
                "position=" + position +
                ", indexId=" + indexId +
                ", infoId='" + infoId + '\'' +
                ", name='" + name + '\'' +
                ", \noc=" + oc +
                ", alarm='" + alarm + '\'' +
                ", type='" + type + '\'' +
                ", ver='" + ver + '\'' +
                ", model='" + model + '\'' +
                ", specification='" + specification + '\'' +
                ", enablectrl=" + enablectrl +
                ", \nmxgy='" + mxgy + '\'' +
                ", mxqy='" + mxqy + '\'' +
                ", mxgw='" + mxgw + '\'' +
                ", mxdw='" + mxdw + '\'' +
                ", mxld='" + mxld + '\'' +
                ", mxgl='" + mxgl + '\'' +
                ", mxgg='" + mxgg + '\'' +
                ", \ncontrol=" + control +
                ", visibility=" + visibility +
                '}';
    }

    public int getControl() {
        return control;
    }

    /**
     * Stores any int; no range is enforced here.
     */
    public void setControl(int control) {
        this.control = control;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String getTotalroadId() {
        return totalroadId;
    }

    /**
     * totalroadId and totalChannelId are independent fields with their own accessors.
     */
    public void setTotalroadId(String totalroadId) {
        this.totalroadId = totalroadId;
    }

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOc() {
        return oc;
    }

    public void setOc(boolean oc) {
        this.oc = oc;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String getType() {
        return type;
    }

    /**
     * Replaces the "220" default; a null argument is stored and later returned as is.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isValidity() {
        return validity;
    }

    public void setValidity(boolean validity) {
        this.validity = validity;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getA_v() {
        return a_v;
    }

    public void setA_v(String a_v) {
        this.a_v = a_v;
    }

    public String getA_a() {
        return a_a;
    }

    public void setA_a(String a_a) {
        this.a_a = a_a;
    }

    public String getA_t() {
        return a_t;
    }

    public void setA_t(String a_t) {
        this.a_t = a_t;
    }

    public String getA_ld() {
        return a_ld;
    }

    public void setA_ld(String a_ld) {
        this.a_ld = a_ld;
    }

    public String getA_p() {
        return a_p;
    }

    public void setA_p(String a_p) {
        this.a_p = a_p;
    }

    public String getA_wp() {
        return a_wp;
    }

    public void setA_wp(String a_wp) {
        this.a_wp = a_wp;
    }

    public String getA_cosinp() {
        return a_cosinp;
    }

    public void setA_cosinp(String a_cosinp) {
        this.a_cosinp = a_cosinp;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    /**
     * Like the other mx fields, returns "" rather than null until set.
     */
    public String getMxgy() {
        return mxgy;
    }

    public void setMxgy(String mxgy) {
        this.mxgy = mxgy;
    }

    public String getMxqy() {
        return mxqy;
    }

    public void setMxqy(String mxqy) {
        this.mxqy = mxqy;
    }

    public String getMxgw() {
        return mxgw;
    }

    public void setMxgw(String mxgw) {
        this.mxgw = mxgw;
    }

    public String getMxdw() {
        return mxdw;
    }

    public void setMxdw(String mxdw) {
        this.mxdw = mxdw;
    }

    public String getMxld() {
        return mxld;
    }

    public void setMxld(String mxld) {
        this.mxld = mxld;
    }

    public String getMxgl() {
        return mxgl;
    }

    public void setMxgl(String mxgl) {
        this.mxgl = mxgl;
    }

    public String getMxgg() {
        return mxgg;
    }

    public void setMxgg(String mxgg) {
        this.mxgg = mxgg;
    }

    /**
     * Returns the String model, not the int read by getMODEL.
     */
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    /**
     * enablectrl starts false and is independent of the int held in control.
     */
    public boolean isEnablectrl() {
        return enablectrl;
    }

    public void setEnablectrl(boolean enablectrl) {
        this.enablectrl = enablectrl;
    }

    /**
     * indexId and position are separate ints; setting one does not change the other.
     */
    public int getIndexId() {
        return indexId;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isDeadLine() {
        return deadLine;
    }

    public void setDeadLine(boolean deadLine) {
        this.deadLine = deadLine;
    }

    public int getWiringType() {
        return wiringType;
    }

    public void setWiringType(int wiringType) {
        this.wiringType = wiringType;
    }

    public String getTotalChannelId() {
        return totalChannelId;
    }

    public void setTotalChannelId(String totalChannelId) {
        this.totalChannelId = totalChannelId;
    }

    /**
     * Accessor names keep the field's lower-case first letter, giving getaV rather than getAV.
     */
    public String getaV() {
        return aV;
    }

    public void setaV(String aV) {
        this.aV = aV;
    }

    public String getaA() {
        return aA;
    }

    public void setaA(String aA) {
        this.aA = aA;
    }

    public String getaT() {
        return aT;
    }

    public void setaT(String aT) {
        this.aT = aT;
    }

    public String getaW() {
        return aW;
    }

    public void setaW(String aW) {
        this.aW = aW;
    }

    public String getaPF() {
        return aPF;
    }

    public void setaPF(String aPF) {
        this.aPF = aPF;
    }

    public String getbV() {
        return bV;
    }

    public void setbV(String bV) {
        this.bV = bV;
    }

    public String getbA() {
        return bA;
    }

    public void setbA(String bA) {
        this.bA = bA;
    }

    public String getbT() {
        return bT;
    }

    public void setbT(String bT) {
        this.bT = bT;
    }

    public String getbW() {
        return bW;
    }

    public void setbW(String bW) {
        this.bW = bW;
    }

    public String getbPF() {
        return bPF;
    }

    public void setbPF(String bPF) {
        this.bPF = bPF;
    }

    public String getcV() {
        return cV;
    }

    public void setcV(String cV) {
        this.cV = cV;
    }

    public String getcA() {
        return cA;
    }

    public void setcA(String cA) {
        this.cA = cA;
    }

    public String getcT() {
        return cT;
    }

    public void setcT(String cT) {
        this.cT = cT;
    }

    public String getcW() {
        return cW;
    }

    public void setcW(String cW) {
        this.cW = cW;
    }

    public String getcPF() {
        return cPF;
    }

    public void setcPF(String cPF) {
        this.cPF = cPF;
    }

    /**
     * The n group has only nA and nT, with no V, W or PF accessors.
     */
    public String getnA() {
        return nA;
    }

    public void setnA(String nA) {
        this.nA = nA;
    }

    public String getnT() {
        return nT;
    }

    public void setnT(String nT) {
        this.nT = nT;
    }

    /**
     * autoClose starts at 0 since it has no initializer.
     */
    public int getAutoClose() {
        return autoClose;
    }

    public void setAutoClose(int autoClose) {
        this.autoClose = autoClose;
    }

    /**
     * Returns 1 unless setLeakageFlag has run, or 0 after deserializing a stream without this
     * field.
     */
    public int getLeakageFlag() {
        return leakageFlag;
    }

    public void setLeakageFlag(int leakageFlag) {
        this.leakageFlag = leakageFlag;
    }

    public boolean isLocalLock() {
        return localLock;
    }

    public void setLocalLock(boolean localLock) {
        this.localLock = localLock;
    }

    public boolean isRemoteLock() {
        return remoteLock;
    }

    public void setRemoteLock(boolean remoteLock) {
        this.remoteLock = remoteLock;
    }

    /**
     * True by default, unlike localLock and remoteLock, which start false.
     */
    public boolean isLockFlag() {
        return lockFlag;
    }

    public void setLockFlag(boolean lockFlag) {
        this.lockFlag = lockFlag;
    }

    /**
     * False until setAbnormalUnlockEnable(true) is called.
     */
    public boolean isAbnormalUnlockEnable() {
        return abnormalUnlockEnable;
    }

    public void setAbnormalUnlockEnable(boolean abnormalUnlockEnable) {
        this.abnormalUnlockEnable = abnormalUnlockEnable;
    }

    /**
     * Starts at 0 like VER.
     */
    public int getMODEL() {
        return MODEL;
    }

    public void setMODEL(int MODEL) {
        this.MODEL = MODEL;
    }

    /**
     * Returns the int VER, distinct from the String returned by getVer.
     */
    public int getVER() {
        return VER;
    }

    public void setVER(int VER) {
        this.VER = VER;
    }

    /**
     * Static, so the 1L serialization version is readable without an instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
