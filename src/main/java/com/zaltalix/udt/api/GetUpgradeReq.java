/*
 * Request body for the upgrade-version query; it adds an OS filter to the base request fields.
 */
package com.zaltalix.udt.api;

public class GetUpgradeReq extends BaseRequest {

  private String MatchOS;

  /**
   * MatchOS starts as Windows, so callers only set it when they want a different OS.
   */
  public GetUpgradeReq() {
    setMatchOS( "Windows" );
  }

  public String getMatchOS() {
    return MatchOS;
  }

  public void setMatchOS( String matchOS ) {
    MatchOS = matchOS;
  }
}
