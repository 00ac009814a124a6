/*
 * Response for the knowledge-case call; Gson fills data with a list of KnowledgeCase entries next
 * to the base response fields.
 */
package com.zaltalix.udt.api;

import java.util.List;

public class GetKnowledgeCaseRes extends BaseResponse {
  private List< KnowledgeCase > data;

  public List< KnowledgeCase > getData() {
    return data;
  }

  public void setData( List< KnowledgeCase > data ) {
    this.data = data;
  }
}
