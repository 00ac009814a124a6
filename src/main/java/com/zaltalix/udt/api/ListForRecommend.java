/*
 * One recommended receiver download entry: ID, download URL, OS version, receiver version, and an
 * optional nested entry of the same type.
 */
package com.zaltalix.udt.api;

public class ListForRecommend {
  /**
   * The capitalized names are the JSON keys under Gson's default field naming; renaming a field
   * changes which key is read.
   */
  private    int               Id;
  private String            DownloadUrl;
  private String            OSVersion;
  private String            ReceiverVersion;
  /**
   * The field refers to its own type, so one entry can nest another. It stays null when the JSON
   * has no recommend key, and Gson follows the nesting as deep as the data goes.
   */
  private ListForRecommend recommend;

  public void setId( int Id ) {
    this.Id = Id;
  }

  public int getId() {
    return Id;
  }

  public void setDownloadUrl( String DownloadUrl ) {
    this.DownloadUrl = DownloadUrl;
  }

  public String getDownloadUrl() {
    return DownloadUrl;
  }

  public void setOSVersion( String OSVersion ) {
    this.OSVersion = OSVersion;
  }

  public String getOSVersion() {
    return OSVersion;
  }

  public void setReceiverVersion( String ReceiverVersion ) {
    this.ReceiverVersion = ReceiverVersion;
  }

  public String getReceiverVersion() {
    return ReceiverVersion;
  }

  public ListForRecommend getRecommend() {
    return recommend;
  }

  public void setRecommend( ListForRecommend recommend ) {
    this.recommend = recommend;
  }
}
