package com.zaltalix.udt.util;

import com.zaltalix.udt.Config;
import com.zaltalix.udt.bean.ComputerInfo;
import com.zaltalix.udt.shell.ShellUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * Windows系统电脑配置检测
 **/
public class WinComputerInfoUtil {

    /**
     * Each probe starts its own external command, so the call blocks until all of them finish.
     */
    public static ComputerInfo getComputerInfo() {
        ComputerInfo info = new ComputerInfo();
        info.setModelIdentifier(getModelIdentifier());
        info.setOSVersion(getOSVersion());
        info.setCpu(getCPU());
        info.setMemory(getMemory());
        info.setHardDisk(getHardDisk());
        info.setDisplay(getDisplays());
        info.setNetConfig(getNetConfig());
        info.setIeVersion(getIEVersion());
        return info;
    }

    public static String getModelIdentifier() {
        String path = "HARDWARE\\DESCRIPTION\\System\\BIOS";
        String result = null;
        //无法从注册表中取到数据的情况下，获取主机机名作为替代
        try {
            // 0x80000002 = HKEY_LOCAL_MACHINE
            result = RegistryCutUtil.readString(0x80000002, path, "SystemManufacturer");
            // An exception from the registry read or the command yields an empty string rather
            // than null.
            if(result == null) {
                String[] s = ShellUtil.cmdForWin("wmic os get CSName");
                if(s.length >= 2)
                    result = s[1].trim();
            }
            return result;
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public static String getOSVersion() {
        String[] osCaption = ShellUtil.cmdForWin("wmic os get Caption");
        String[] osArch = ShellUtil.cmdForWin("wmic os get OSArchitecture");
        String captionPattern = "[a-zA-Z0-9\\s{1}]";
        String digitPattern = "[0-9]";
        if (osCaption.length >= 2 && osArch.length >= 2) {
            String[] archParts = osArch[1].split("\\s+");
            String os = RegexUtil.match(captionPattern, osCaption[1]);
            String bits = RegexUtil.match(digitPattern, archParts[0]);
            // Only ever sets "Client"; for a caption containing Server, Config.CURRENT_OS keeps
            // its earlier value.
            if(!os.contains("Server")){
                Config.CURRENT_OS = "Client";
            }
            // Joins the caption, a space, the architecture digits and the bits suffix; os "X" with
            // bits "64" gives "X 64位".
            return os + " " + bits + "位";
        }
        return "";
    }

    public static String getCPU() {
        String[] s = ShellUtil.cmdForWin("wmic cpu get Name");
        if (s.length >= 2) {
            return s[1].trim();
        } else return "";
    }

    public static String getMemory() {
        String[] s = ShellUtil.cmdForWin("wmic memorychip get Capacity");
        int total = 0;
        if (s.length >= 2) {
            // Every data line is floored to whole GB before summing, so two modules of 8589934592
            // bytes give 8 + 8 = "16G"; blank lines add 0.
            for (int i = 1; i < s.length; i++) {
                total += byteToGB(s[i].trim());
            }
            return total + "G";
        } else return "";
    }

    public static String getHardDisk() {
        String[] s = ShellUtil.cmdForWin("wmic diskdrive get size");
        int total = 0;
        if (s.length >= 2) {
            for (int i = 1; i < s.length; i++) {
                total += byteToGB(s[i].trim());
            }
            return total + "G";
        }
        return "";
    }

    public static String getDisplays() {
        String[] s = ShellUtil.cmdForWin("wmic path Win32_VideoController get Caption");
        if (s.length >= 2) {
            return s[1].trim();
        } else return "";
    }

    public static String getBluetooth() {
        return "";
    }

    public static String getNetConfig() {
        StringBuffer sb = new StringBuffer();
        String[] ipGate = getIpAndGateway();
        String dns = getDNS(ipGate[0]);
        sb.append("IP：" + ipGate[0] + "\n").
                append("网关：" + ipGate[1] + "\n").
                append("DNS：" + dns);
        return sb.toString();
    }

    public static String[] getIpAndGateway() {
        String[] result = new String[2];
        String[] source = ShellUtil.cmdForWin("route print -4");
        for (String str : source) {
            // A row with more than four columns whose third column passes RegexUtil.isIP is read
            // as a route: column 3 is the interface address and column 2 the gateway. Later rows
            // overwrite earlier ones, and with no such row both entries stay null.
            String[] temp = str.trim().split("\\s+");
            if (temp.length > 4) {
                if (RegexUtil.isIP(temp[2])) {
                    result[0] = temp[3];
                    result[1] = temp[2];
                }
            }
        }
        return result;
    }

    public static String getDNS(String ip) {
        StringBuffer dns = new StringBuffer();
        StringBuffer gateway = new StringBuffer();
        String[] result = new String[2];
        int spot = -1;
        String[] source = ShellUtil.cmdForWin("ipconfig /all");
        for (int i = 0; i < source.length; i++) {
            // From the line holding the local address, the next line is taken as gateway text.
            // From then on, each line containing "DNS" is collected together with the line after
            // it.
            if (ip != null && source[i].contains(ip)) {
                spot = i;
                i++;
                gateway.append(source[i]);
            }
            if (spot != -1) {
                if (source[i].contains("DNS")) {
                    dns.append(source[i] + "\n");
                    dns.append(source[++i] + "\n");
                }
            }
        }

        String[] dnstemp = String.valueOf(dns).split("\n");
        String[] dnsstr = dnstemp[0].split(":");
        String[] gatetemp = String.valueOf(gateway).split("\n");
        String[] gatestr = gatetemp[0].split(":");

        result[0] = dnsstr[dnsstr.length - 1].trim();
        if (!RegexUtil.isIP(result[0]) && dnstemp.length > 1) {
            result[0] = dnstemp[1].trim();
        }
        result[1] = gatestr[gatestr.length - 1].trim();
        return result[0];
    }

    /**
     * 将byte转为GB，向下取整
     */
    private static int byteToGB(String size) {
        int result = 0;
        if (size == null || size.length() == 0) {
            return result;
        }
        try {
            // Integer division floors the result, so 500107862016 bytes gives 465; text that does
            // not parse is logged and counts as 0.
            long temp = Long.parseLong(size.trim()) / 1024 / 1024 / 1024;
            result += Math.abs(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getMacAddress() {
        String[] ipGate = getIpAndGateway();
        InetAddress net = null;
        byte[] mac = null;
        StringBuffer sb = new StringBuffer();
        try {
            net = InetAddress.getByName(ipGate[0]);
            mac = NetworkInterface.getByInetAddress(net).getHardwareAddress();
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    sb.append("-");
                }
                // Masking with 0xFF maps the signed byte to 0–255, and one-digit hex is
                // zero-padded, so bytes 0x0a and 0xff give "0A-FF" after upper-casing.
                String s = Integer.toHexString(mac[i] & 0xFF);
                sb.append(s.length() == 1 ? 0 + s : s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString().toUpperCase();
    }

    public static String getIEVersion(){
        String command = "reg query \"HKLM\\SOFTWARE\\Microsoft\\Internet Explorer\" /v svcVersion";
        String[] temp = ShellUtil.cmdForWin(command);
        if(temp.length > 1) {
            // The second output line has the form "svcVersion REG_SZ value", so the third token is
            // the version.
            String[] result = temp[1].trim().split("\\s+");
            return result[2];
        }
        return "";
    }
}
