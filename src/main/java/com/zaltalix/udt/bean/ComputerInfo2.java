/*
 * Holds a computer's details as a tree of plain beans. The top level has three strings (name,
 * system version, CPU) plus nested beans for memory, storage, display, Bluetooth and network
 * addressing. Each class has only private fields with getters and setters, so it can be filled
 * through its setters or by a field-based mapper such as Gson. Gson matches JSON keys to field
 * names unless @SerializedName gives another key. Nothing validates or converts values, so every
 * size, version and address is kept as the text it was given.
 */
package com.zaltalix.udt.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComputerInfo2 {

    private String computername;
    private String systemversion;
    private String cpu;
    /**
     * Nested objects start as null and stay null unless set, so callers must check memory,
     * storage, display, bluetooth and ipInfo before reading inside them.
     */
    private MemoryBean memory;
    private StorageBean storage;
    private DisplayBean display;
    private BluetoothBean bluetooth;
    private IpInfoBean ipInfo;

    public String getComputername() {
        return computername;
    }

    public void setComputername(String computername) {
        this.computername = computername;
    }

    public String getSystemversion() {
        return systemversion;
    }

    public void setSystemversion(String systemversion) {
        this.systemversion = systemversion;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public MemoryBean getMemory() {
        return memory;
    }

    public void setMemory(MemoryBean memory) {
        this.memory = memory;
    }

    public StorageBean getStorage() {
        return storage;
    }

    public void setStorage(StorageBean storage) {
        this.storage = storage;
    }

    public DisplayBean getDisplay() {
        return display;
    }

    public void setDisplay(DisplayBean display) {
        this.display = display;
    }

    public BluetoothBean getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(BluetoothBean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public IpInfoBean getIpInfo() {
        return ipInfo;
    }

    public void setIpInfo(IpInfoBean ipInfo) {
        this.ipInfo = ipInfo;
    }

    public static class MemoryBean {

        private String totalSize;
        /**
         * Holds one entry per element of the list; totalSize is a separate string and is not
         * computed from these entries.
         */
        private List<MemorysBean> memorys;

        public String getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(String totalSize) {
            this.totalSize = totalSize;
        }

        /**
         * Returns the stored list reference itself, so changes a caller makes to the list show up
         * in this bean.
         */
        public List<MemorysBean> getMemorys() {
            return memorys;
        }

        public void setMemorys(List<MemorysBean> memorys) {
            this.memorys = memorys;
        }

        /**
         * Declares no fields, so each element records nothing but its place in the list.
         */
        public static class MemorysBean {
        }
    }

    public static class StorageBean {

        private String mode;
        /**
         * The size is plain text; this class does no parsing or unit handling.
         */
        private String size;
        private String type;

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public static class DisplayBean {

        /**
         * Gson reads this value from the key Resolution with a capital R, not from the field name.
         */
        @SerializedName("Resolution")
        private String resolution;
        /**
         * The key holds a space, which no Java field name can, so this annotation is the only way
         * Gson binds it to chipsetModel.
         */
        @SerializedName("Chipset Model")
        private String chipsetModel;

        public String getResolution() {
            return resolution;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public String getChipsetModel() {
            return chipsetModel;
        }

        public void setChipsetModel(String chipsetModel) {
            this.chipsetModel = chipsetModel;
        }
    }

    public static class BluetoothBean {

        private String softwareVersion;
        /**
         * A primitive boolean defaults to false, so to callers a missing value and a false value
         * look the same.
         */
        private boolean lowenergy;
        private String macaddress;
        private String version;

        public String getSoftwareVersion() {
            return softwareVersion;
        }

        public void setSoftwareVersion(String softwareVersion) {
            this.softwareVersion = softwareVersion;
        }

        public boolean isLowenergy() {
            return lowenergy;
        }

        public void setLowenergy(boolean lowenergy) {
            this.lowenergy = lowenergy;
        }

        public String getMacaddress() {
            return macaddress;
        }

        public void setMacaddress(String macaddress) {
            this.macaddress = macaddress;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    public static class IpInfoBean {

        private String ip;
        private String gateway;
        private String dns;
        private String mac;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getGateway() {
            return gateway;
        }

        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        public String getDns() {
            return dns;
        }

        public void setDns(String dns) {
            this.dns = dns;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }
}
