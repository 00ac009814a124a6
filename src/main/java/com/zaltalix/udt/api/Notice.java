package com.zaltalix.udt.api;

/**
 * One notice of the list; ShowDateStr reads "yyyy-MM-dd HH:mm:ss" and IsTop is 1 when pinned.
 */
public class Notice {
  private long   Id;
  private String Title;
  private String ShowDateStr;
  private int    IsTop;

  public long getId() {
    return Id;
  }

  public void setId( long id ) {
    Id = id;
  }

  public String getTitle() {
    return Title;
  }

  public void setTitle( String title ) {
    Title = title;
  }

  public String getShowDateStr() {
    return ShowDateStr;
  }

  public void setShowDateStr( String showDateStr ) {
    ShowDateStr = showDateStr;
  }

  public int getIsTop() {
    return IsTop;
  }

  public void setIsTop( int isTop ) {
    IsTop = isTop;
  }
}
