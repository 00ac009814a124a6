/*
 * One patch from the patch list: ID, name, details, grade, matching OS, download URL, and posting
 * time, each filled by Gson from keys with the same names.
 */
package com.zaltalix.udt.api;

public class Patch {

  /**
   * This is a long, so IDs beyond the int range still deserialize; an absent key leaves it at 0.
   */
  private long PatchId;

  private String PatchName;

  private String PatchDetail;

  private String Grade;

  private String MatchOS;

  private String DownloadUrl;

  /**
   * PostedTime stays a raw string, with no date parsing here, so its format is whatever the server
   * sends.
   */
  private String PostedTime;

  public long getPatchId() {
    return PatchId;
  }

  public void setPatchId( long patchId ) {
    PatchId = patchId;
  }

  public String getPatchName() {
    return PatchName;
  }

  public void setPatchName( String patchName ) {
    PatchName = patchName;
  }

  public String getPatchDetail() {
    return PatchDetail;
  }

  public void setPatchDetail( String patchDetail ) {
    PatchDetail = patchDetail;
  }

  public String getGrade() {
    return Grade;
  }

  public void setGrade( String grade ) {
    Grade = grade;
  }

  public String getMatchOS() {
    return MatchOS;
  }

  public void setMatchOS( String matchOS ) {
    MatchOS = matchOS;
  }

  public String getDownloadUrl() {
    return DownloadUrl;
  }

  public void setDownloadUrl( String downloadUrl ) {
    DownloadUrl = downloadUrl;
  }

  public String getPostedTime() {
    return PostedTime;
  }

  public void setPostedTime( String postedTime ) {
    PostedTime = postedTime;
  }
}
