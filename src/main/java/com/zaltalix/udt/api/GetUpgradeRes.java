/*
 * Response for the upgrade query, with one UpgradeInfo record in data.
 */
package com.zaltalix.udt.api;

public class GetUpgradeRes extends BaseResponse {
  private UpgradeInfo data;

  public UpgradeInfo getData() {
    return data;
  }

  public void setData( UpgradeInfo data ) {
    this.data = data;
  }
}
