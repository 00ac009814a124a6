/*
 * Keeps two process-wide static callback slots and small lifecycle hooks. Initializing only
 * obtains the DBManager singleton. close resets that database and then tells the web-logout
 * listener, and sessionOut forwards to the global callback. Each slot holds one listener: setting
 * it again replaces the old one, and a null slot means no notification is sent.
 */
package com.zaltalix.udt;

import com.zaltalix.udt.database.DBManager;

public class App {

  private static OnGlobalCallback        sOnGlobalCallback;
  private static OnWebLogoutListener     sOnWebLogoutListener;

  public static void init( String name, String password, String token, boolean rememberAccount ) {
    initDB();
  }

  public static void initDB() {
    DBManager.getInstance();
  }

  public static void checkVersion() {
  }

  public static void close() {
    // The reset runs before the listener fires, so the listener sees the database after the reset.
    DBManager.getInstance().reset();
    if( sOnWebLogoutListener != null ) {
      sOnWebLogoutListener.onCallback();
    }
  }

  public static void sessionOut() {
    if( sOnGlobalCallback != null ) {
      sOnGlobalCallback.onSessionOut();
    }
  }

  public static void setOnGlobalCallback( OnGlobalCallback onGlobalCallback ) {
    sOnGlobalCallback = onGlobalCallback;
  }

  public static void setOnWebLogoutListener( OnWebLogoutListener mOnWebLogoutListener ) {
    sOnWebLogoutListener = mOnWebLogoutListener;
  }

  public interface OnWebLogoutListener {
    void onCallback();
  }

}
