/*
 * Response for the notice-detail call, with a single NoticeDetail object in data.
 */
package com.zaltalix.udt.api;

public class GetNoticeDetailRes extends BaseResponse {

  private NoticeDetail data;

  public NoticeDetail getData() {
    return data;
  }

  public void setData( NoticeDetail data ) {
    this.data = data;
  }
}
