/*
 * Request body for the notice-detail call. It carries the notice ID, which stays 0 if it is never
 * set.
 */
package com.zaltalix.udt.api;

public class GetNoticeDetailReq extends BaseRequest {
  public long noticeId;

  public long getNoticeId() {
    return noticeId;
  }

  public void setNoticeId( long noticeId ) {
    this.noticeId = noticeId;
  }
}
