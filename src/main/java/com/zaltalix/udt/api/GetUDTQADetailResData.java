/*
 * Plain record for one QA entry taken from the detail response: a numeric ID, a title, an HTML
 * body, an author, and two time fields kept as strings.
 */
package com.zaltalix.udt.api;

public class GetUDTQADetailResData {
    /**
     * Field names match the JSON keys because Gson maps by field name by default, so renaming a
     * field stops that key from being read; a missing Id stays 0.
     */
    private int    Id;
    private String Title;
    /**
     * HtmlBody is stored exactly as the server sends it, and nothing here parses or escapes it.
     */
    private String HtmlBody;
    private String CreatedBy;
    private String CreatedTimeStr;
    private String UpStringStr;

    public void setId( int Id ) {
      this.Id = Id;
    }

    public int getId() {
      return Id;
    }

    public void setTitle( String Title ) {
      this.Title = Title;
    }

    public String getTitle() {
      return Title;
    }

    public void setHtmlBody( String HtmlBody ) {
      this.HtmlBody = HtmlBody;
    }

    public String getHtmlBody() {
      return HtmlBody;
    }

    public void setCreatedBy( String CreatedBy ) {
      this.CreatedBy = CreatedBy;
    }

    public String getCreatedBy() {
      return CreatedBy;
    }

    public void setCreatedTimeStr( String CreatedTimeStr ) {
      this.CreatedTimeStr = CreatedTimeStr;
    }

    public String getCreatedTimeStr() {
      return CreatedTimeStr;
    }

    public void setUpStringStr( String UpStringStr ) {
      this.UpStringStr = UpStringStr;
    }

    public String getUpStringStr() {
      return UpStringStr;
    }
}
