/*
 * Regex helpers: match concatenates every hit, and isIP checks a whole string for a dotted IPv4
 * address.
 */
package com.zaltalix.udt.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

    private static final String IP = "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    /**
     * @return every match of regex in text, joined; "" when there is none
     */
    public static String match(String regex, String text) {
        StringBuilder sb = new StringBuilder();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            sb.append(matcher.group());
        }
        return sb.toString();
    }

    public static boolean isIP(String text) {
        return text != null && text.matches(IP);
    }
}
