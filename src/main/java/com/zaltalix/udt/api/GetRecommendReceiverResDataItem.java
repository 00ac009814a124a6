/*
 * Inner data object of the recommended-receiver response; Gson maps the server's list array into
 * ListForRecommend entries.
 */
package com.zaltalix.udt.api;

import java.util.List;

public class GetRecommendReceiverResDataItem {

  private List< ListForRecommend > list;

  public List< ListForRecommend > getList() {
    return list;
  }

  public void setList( List< ListForRecommend > list ) {
    this.list = list;
  }
}
