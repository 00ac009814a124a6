/*
 * Request body for the knowledge-case lookup; it adds a case ID to the base request fields.
 */
package com.zaltalix.udt.api;

public class GetKnowledgeCaseReq extends BaseRequest {
  private String CaseId;

  public String getCaseId() {
    return CaseId;
  }

  public void setCaseId( String caseId ) {
    CaseId = caseId;
  }
}
