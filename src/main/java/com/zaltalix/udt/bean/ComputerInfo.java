/*
 * Holds eight text fields, each behind a getter and a setter that only read or assign it; no value
 * is checked or converted, and a field stays null until its setter is called.
 */
package com.zaltalix.udt.bean;

/**
 * This computer's summary as WinComputerInfoUtil reads it and ComputerInfoView shows it.
 */
public class ComputerInfo {

    private String modelIdentifier;
    /**
     * Because the name starts with two capitals, the JavaBeans property built from getOSVersion is
     * named OSVersion, not oSVersion, so name-based lookups must use that spelling.
     */
    private String OSVersion;
    private String cpu;
    private String memory;
    private String hardDisk;
    private String display;
    private String netConfig;
    private String ieVersion;

    public String getModelIdentifier() {
        return modelIdentifier;
    }

    public void setModelIdentifier(String modelIdentifier) {
        this.modelIdentifier = modelIdentifier;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public String getHardDisk() {
        return hardDisk;
    }

    public void setHardDisk(String hardDisk) {
        this.hardDisk = hardDisk;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getNetConfig() {
        return netConfig;
    }

    public void setNetConfig(String netConfig) {
        this.netConfig = netConfig;
    }

    public String getIeVersion() {
        return ieVersion;
    }

    public void setIeVersion(String ieVersion) {
        this.ieVersion = ieVersion;
    }
}
