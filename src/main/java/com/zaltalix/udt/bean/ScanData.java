/*
 * Carries one scan record as flat fields: user id, scan type, receiver version, receiver running
 * and installed flags as ints, network state and detail, a station list, a date stamp and a time
 * value. Field names start with capitals, so a mapper working by field name, such as Gson by
 * default, uses keys like UserId and ScanType.
 */
package com.zaltalix.udt.bean;

public class ScanData {
    private String UserId;
    private int ScanType;
    private String ReceiverVersion;
    private int ReceiverIsRunning;
    private int ReceiverIsInstall;
    private String NetworkState;
    private String NetworkDetail;
    private String ListStation;
    private String DateStamp;
    /**
     * Time is a boxed Long and may be null, while the int fields default to 0 when unset.
     */
    private Long Time;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        // No this. prefix is needed because the capitalized field name differs from the parameter
        // name.
        UserId = userId;
    }

    public int getScanType() {
        return ScanType;
    }

    public void setScanType(int scanType) {
        ScanType = scanType;
    }

    public String getReceiverVersion() {
        return ReceiverVersion;
    }

    public void setReceiverVersion(String receiverVersion) {
        ReceiverVersion = receiverVersion;
    }

    public int getReceiverIsRunning() {
        return ReceiverIsRunning;
    }

    public void setReceiverIsRunning(int receiverIsRunning) {
        ReceiverIsRunning = receiverIsRunning;
    }

    public int getReceiverIsInstall() {
        return ReceiverIsInstall;
    }

    public void setReceiverIsInstall(int receiverIsInstall) {
        ReceiverIsInstall = receiverIsInstall;
    }

    public String getNetworkState() {
        return NetworkState;
    }

    public void setNetworkState(String networkState) {
        NetworkState = networkState;
    }

    public String getNetworkDetail() {
        return NetworkDetail;
    }

    public void setNetworkDetail(String networkDetail) {
        NetworkDetail = networkDetail;
    }

    public String getListStation() {
        return ListStation;
    }

    public void setListStation(String listStation) {
        ListStation = listStation;
    }

    public String getDateStamp() {
        return DateStamp;
    }

    public void setDateStamp(String dateStamp) {
        DateStamp = dateStamp;
    }

    public Long getTime() {
        return Time;
    }

    public void setTime(Long time) {
        Time = time;
    }
}
