/*
 * Response for the QA detail call, with one GetUDTQADetailResData record in data.
 */
package com.zaltalix.udt.api;

public class GetUDTQADetailRes extends BaseResponse {
  private GetUDTQADetailResData data;

  public GetUDTQADetailResData getData() {
    return data;
  }

  public void setData( GetUDTQADetailResData data ) {
    this.data = data;
  }
}
