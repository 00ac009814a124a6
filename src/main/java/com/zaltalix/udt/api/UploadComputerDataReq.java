/*
 * Request body that reports one machine's details with the base request fields: client type, IP
 * and MAC addresses, OS, login and UTC times, version, user, Citrix load state, IE version, and
 * station list. Every value is a string, so the caller formats numbers, times and versions before
 * setting them.
 */
package com.zaltalix.udt.api;

public class UploadComputerDataReq extends BaseRequest {
  /**
   * Field names become the JSON keys. Gson by default leaves out fields that are null, so keys
   * that are never set are not sent.
   */
  private String ClientType;
  private String IpAddress;
  private String MacAddress;
  private String OSVersion;
  /**
   * SubLoginTime and UTCTime are plain strings; nothing here converts between time zones or checks
   * the format.
   */
  private String SubLoginTime;
  private String UDTVersion;
  private String UTCTime;
  private String UserId;
  /**
   * The setter's parameter is named citrixState, but it stores CitrixLoadState, and the JSON key
   * follows the field name.
   */
  private String CitrixLoadState;
  private String IEVersion;
  /**
   * ListStation is one string rather than a list, so any joining of several stations happens
   * before setting it.
   */
  private String ListStation;

  public String getClientType() {
    return ClientType;
  }

  public void setClientType( String clientType ) {
    ClientType = clientType;
  }

  public String getIpAddress() {
    return IpAddress;
  }

  public void setIpAddress( String ipAddress ) {
    IpAddress = ipAddress;
  }

  public String getMacAddress() {
    return MacAddress;
  }

  public void setMacAddress( String macAddress ) {
    MacAddress = macAddress;
  }

  public String getOSVersion() {
    return OSVersion;
  }

  public void setOSVersion( String OSVersion ) {
    this.OSVersion = OSVersion;
  }

  public String getSubLoginTime() {
    return SubLoginTime;
  }

  public void setSubLoginTime( String subLoginTime ) {
    SubLoginTime = subLoginTime;
  }

  public String getUDTVersion() {
    return UDTVersion;
  }

  public void setUDTVersion( String UDTVersion ) {
    this.UDTVersion = UDTVersion;
  }

  public String getUTCTime() {
    return UTCTime;
  }

  public void setUTCTime( String UTCTime ) {
    this.UTCTime = UTCTime;
  }

  public String getUserId() {
    return UserId;
  }

  public void setUserId( String userId ) {
    UserId = userId;
  }

  public String getCitrixLoadState() {
    return CitrixLoadState;
  }

  /**
   * Stores the value without checking it; any string, including null, is accepted.
   */
  public void setCitrixLoadState( String citrixState ) {
    CitrixLoadState = citrixState;
  }

  public String getIEVersion() {
    return IEVersion;
  }

  public void setIEVersion( String IEVersion ) {
    this.IEVersion = IEVersion;
  }

  public String getListStation() {
    return ListStation;
  }

  public void setListStation( String listStation ) {
    ListStation = listStation;
  }
}
