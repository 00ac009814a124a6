/*
 * Trusted sites response: base status fields plus site strings in data.
 */
package com.zaltalix.udt.api;

import java.util.List;

public class GetTrustedSitesRes extends BaseResponse {
  private List< String > data;

  public List< String > getData() {
    return data;
  }
}
