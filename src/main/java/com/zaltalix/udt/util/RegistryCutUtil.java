package com.zaltalix.udt.util;

import com.zaltalix.udt.shell.ShellUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the registry through "reg query".
 */
public class RegistryCutUtil {

    private static final int HKEY_LOCAL_MACHINE = 0x80000002;

    private static final Pattern VALUE_LINE = Pattern.compile("^\\s+(.*?)\\s{4}(REG_\\w+)(?:\\s{4}(.*))?$");

    /**
     * @return the names of key's direct subkeys, null when the key cannot be read
     */
    public static List<String> readStringSubKeys(int hkey, String key) {
        String[] lines = ShellUtil.cmdForWin("reg query \"" + root(hkey) + "\\" + key + "\"");
        if (lines.length == 0 || !lines[0].startsWith("HKEY_")) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].startsWith("HKEY_")) {
                result.add(lines[i].substring(lines[i].lastIndexOf('\\') + 1));
            }
        }
        return result;
    }

    /**
     * @return the data of value name under key, null when it is absent
     */
    public static String readString(int hkey, String key, String name) {
        String[] lines = ShellUtil.cmdForWin("reg query \"" + root(hkey) + "\\" + key + "\" /v \"" + name + "\"");
        for (String line : lines) {
            Matcher matcher = VALUE_LINE.matcher(line);
            if (matcher.matches() && matcher.group(1).equalsIgnoreCase(name)) {
                return matcher.group(3) == null ? "" : matcher.group(3);
            }
        }
        return null;
    }

    private static String root(int hkey) {
        return hkey == HKEY_LOCAL_MACHINE ? "HKEY_LOCAL_MACHINE" : "HKEY_CURRENT_USER";
    }
}
