/*
 * Single-method callback that App.sessionOut calls on whichever listener was registered last.
 */
package com.zaltalix.udt;

public interface OnGlobalCallback {

  void onSessionOut();

}
