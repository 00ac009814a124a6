package com.zaltalix.udt.util;

import com.zaltalix.udt.database.DBManager;

/**
 * The portal address saved at the last login.
 */
public class ConfigUtil {

    public static String getPortalUrl() {
        return DBManager.getInstance().getPortalUrl();
    }

    public static String getPortalWebUrl() {
        return getPortalUrl();
    }
}
