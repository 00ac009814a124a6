package com.zaltalix.udt.api;

import com.zaltalix.udt.database.DBManager;

/**
 * Every request body that extends this carries the session's token as TokenId.
 */
public class BaseRequest {
  private String TokenId;

  public BaseRequest() {
    TokenId = DBManager.getInstance().getToken();
  }
}
