/*
 * One question row of a list page, holding its id and title.
 */
package com.zaltalix.udt.api;

public class GetUDTQAListResList {
  private long   Id;
  private String Title;

  public long getId() {
    return Id;
  }

  public String getTitle() {
    return Title;
  }
}
