/*
 * Request body for uploading one scan result with the base request fields: user, scan type,
 * receiver version and status, network state and detail, station list, and a date stamp.
 */
package com.zaltalix.udt.api;

public class UploadScanDataReq extends BaseRequest {

  private String UserId;
  private String ScanType;
  private String ReceiverVersion;
  /**
   * ReceiverIsRunning and ReceiverIsInstall are strings rather than booleans, so they go out as
   * JSON strings in whatever spelling the caller sets.
   */
  private String ReceiverIsRunning;
  private String ReceiverIsInstall;
  /**
   * NetworkState and NetworkDetail are free strings with no fixed set of values here.
   */
  private String NetworkState;
  private String NetworkDetail;
  /**
   * ListStation uses the same field name and type as in UploadComputerDataReq, so both requests
   * send it under the same key.
   */
  private String ListStation;
  /**
   * DateStamp is sent as given; no format is applied or checked.
   */
  private String DateStamp;

  public String getUserId() {
    return UserId;
  }

  public void setUserId( String userId ) {
    UserId = userId;
  }

  public String getScanType() {
    return ScanType;
  }

  public void setScanType( String scanType ) {
    ScanType = scanType;
  }

  public String getReceiverVersion() {
    return ReceiverVersion;
  }

  public void setReceiverVersion( String receiverVersion ) {
    ReceiverVersion = receiverVersion;
  }

  public String getReceiverIsRunning() {
    return ReceiverIsRunning;
  }

  public void setReceiverIsRunning( String receiverIsRunning ) {
    ReceiverIsRunning = receiverIsRunning;
  }

  public String getReceiverIsInstall() {
    return ReceiverIsInstall;
  }

  public void setReceiverIsInstall( String receiverIsInstall ) {
    ReceiverIsInstall = receiverIsInstall;
  }

  public String getNetworkState() {
    return NetworkState;
  }

  public void setNetworkState( String networkState ) {
    NetworkState = networkState;
  }

  public String getNetworkDetail() {
    return NetworkDetail;
  }

  public void setNetworkDetail( String networkDetail ) {
    NetworkDetail = networkDetail;
  }

  public String getListStation() {
    return ListStation;
  }

  public void setListStation( String listStation ) {
    ListStation = listStation;
  }

  public String getDateStamp() {
    return DateStamp;
  }

  public void setDateStamp( String dateStamp ) {
    DateStamp = dateStamp;
  }
}
