/*
 * Static helpers for a Windows desktop app. They add or remove a per-user Run-key entry with the
 * reg tool and read a version string from the code source's manifest. They also tell a server OS
 * from a client OS by the caption wmic prints. Each method stands alone; the only shared field
 * starts at -1 and is only read here.
 */
package com.zaltalix.udt.util;

import com.zaltalix.udt.shell.ShellUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Manifest;

public class AppUtil {

    private static int mLinuxType = -1;

    public static void init(){
    }

    public static int getLinuxType() {
        return mLinuxType;
    }

    /**
     * Returns true only when reg exits with code 0; an I/O failure or an interrupted wait is
     * printed and yields false.
     */
    public static boolean setWindowsAutoStart(String appName, String exePath,
                                              boolean autoStart) {
        String regKey = "HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows"
                + "\\CurrentVersion\\Run";
        // An argument list, so a path with spaces stays one argument
        String[] cmdUpdate = autoStart ? new String[]{"reg", "add", regKey, "/v", appName, "/t", "reg_sz", "/d", exePath}
                : new String[]{"reg", "delete", regKey, "/v", appName, "/f"};
        try {
            Process process = Runtime.getRuntime().exec(cmdUpdate);
            // 等待 reg 命令结束后再取退出码
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }
    @Deprecated
    public static String getVersion() {
        return AppUtil.class.getPackage().getImplementationVersion();
    }

    /**
     * Reads the Manifest-Version attribute rather than Implementation-Version as getVersion does,
     * and returns an empty string when the manifest cannot be opened or read.
     */
    public static String getAppVersion() {
        try {
            // The app's own manifest: on the module path JavaFX's manifests come first through the class loader
            URL url = new URL(AppUtil.class.getProtectionDomain().getCodeSource().getLocation(), "META-INF/MANIFEST.MF");
            try (InputStream in = url.openStream()) {
                return new Manifest(in).getMainAttributes().getValue("Manifest-Version");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 判断当前的OS版本类型---Server /Client
     */
    public static String getWinOSType(){
        String result = null;
        String [] temp = ShellUtil.cmdForWin("wmic os get caption");
        if (temp[1].contains("Server")) {
            result = "Server";
        } else {
            result = "Client";
        }
        return result;
    }

}
