/*
 * Response for the recommended-receiver call; data is one object whose list holds the candidate
 * entries.
 */
package com.zaltalix.udt.api;

public class GetRecommendReceiverRes extends BaseResponse {

  GetRecommendReceiverResDataItem data;

  public GetRecommendReceiverResDataItem getData() {
    return data;
  }

  public void setData( GetRecommendReceiverResDataItem data ) {
    this.data = data;
  }
}
