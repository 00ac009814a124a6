/*
 * Response for the QA list call, with one GetUDTQAListResData object in data.
 */
package com.zaltalix.udt.api;

public class GetUDTQAListRes extends BaseResponse {
  private GetUDTQAListResData data;

  public GetUDTQAListResData getData() {
    return data;
  }

  public void setData( GetUDTQAListResData data ) {
    this.data = data;
  }
}
