package com.zaltalix.udt.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Exposed to web pages as "UDT": links clicked in a page are opened in the system browser.
 */
public class JSBridgeUtil {

    public void openUrl(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            LogUtil.logToFile("打开链接失败：" + url + " " + e.getMessage());
        }
    }

    public void matchUrl(String url) {
        if (url != null && url.toLowerCase().matches("^https?://.*")) {
            openUrl(url);
        }
    }
}
