/*
 * Notice list response: base status fields plus the notices in data.
 */
package com.zaltalix.udt.api;

import java.util.List;

public class GetNoticeListRes extends BaseResponse {
  private List< Notice > data;

  public List< Notice > getData() {
    return data;
  }
}
