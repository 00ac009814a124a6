/*
 * Mutable record of one knowledge case: a numeric id plus title, subtitle and contents text, each
 * with a plain getter and setter.
 */
package com.zaltalix.udt.api;

/**
 * The QA table reads getTitle through PropertyValueFactory("Title").
 */
public class KnowledgeCase {
  private long   CaseId;
  private String Title;
  private String SubTitle;
  private String Contents;

  public long getCaseId() {
    return CaseId;
  }

  public void setCaseId( long caseId ) {
    CaseId = caseId;
  }

  /**
   * The factory finds this getter by name, so renaming it leaves the column blank.
   */
  public String getTitle() {
    return Title;
  }

  public void setTitle( String title ) {
    Title = title;
  }

  public String getSubTitle() {
    return SubTitle;
  }

  public void setSubTitle( String subTitle ) {
    SubTitle = subTitle;
  }

  public String getContents() {
    return Contents;
  }

  public void setContents( String contents ) {
    Contents = contents;
  }
}
