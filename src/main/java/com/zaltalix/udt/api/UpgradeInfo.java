/*
 * Upgrade version details from the upgrade query: ID, change notes, version string, download URL,
 * a forced-upgrade flag, and posting time.
 */
package com.zaltalix.udt.api;

public class UpgradeInfo {
  private long UpgradeId;
  private String UpdateDetail;
  private String UDTVersion;
  private String DownloadUrl;
  /**
   * Gson sets this through the field name IsCoercion, while the accessors are isCoercion and
   * setCoercion. It stays false when the key is absent.
   */
  private boolean IsCoercion;
  private String PostedTime;

  /**
   * Returns the long upgrade ID, or 0 when the response had no such key.
   */
  public long getUpgradeId() {
    return UpgradeId;
  }

  public void setUpgradeId( long upgradeId ) {
    UpgradeId = upgradeId;
  }

  public String getUpdateDetail() {
    return UpdateDetail;
  }

  public void setUpdateDetail( String updateDetail ) {
    UpdateDetail = updateDetail;
  }

  public String getUDTVersion() {
    return UDTVersion;
  }

  public void setUDTVersion( String UDTVersion ) {
    this.UDTVersion = UDTVersion;
  }

  public String getDownloadUrl() {
    return DownloadUrl;
  }

  public void setDownloadUrl( String downloadUrl ) {
    DownloadUrl = downloadUrl;
  }

  public boolean isCoercion() {
    return IsCoercion;
  }

  public void setCoercion( boolean coercion ) {
    IsCoercion = coercion;
  }

  public String getPostedTime() {
    return PostedTime;
  }

  public void setPostedTime( String postedTime ) {
    PostedTime = postedTime;
  }
}
