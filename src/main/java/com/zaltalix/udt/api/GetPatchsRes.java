/*
 * Response for the patch-list call; data holds one Patch for each entry in the server's array.
 */
package com.zaltalix.udt.api;

import java.util.List;

public class GetPatchsRes extends BaseResponse {
  private List< Patch > data;

  public List< Patch > getData() {
    return data;
  }

  public void setData( List< Patch > data ) {
    this.data = data;
  }
}
