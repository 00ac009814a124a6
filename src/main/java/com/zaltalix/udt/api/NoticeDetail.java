/*
 * Full view of one notice: the id and title as in the list, with its body held as HTML markup in
 * one string.
 */
package com.zaltalix.udt.api;

public class NoticeDetail {
  private long   Id;
  private String Title;
  private String HtmlBody;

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

  public String getHtmlBody() {
    return HtmlBody;
  }

  public void setHtmlBody( String htmlBody ) {
    HtmlBody = htmlBody;
  }
}
