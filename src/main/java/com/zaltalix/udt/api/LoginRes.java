package com.zaltalix.udt.api;

public class LoginRes extends BaseResponse {
  /**
   * The portal's data object; its Token key fills UserInfo's Token.
   */
  private UserInfo data;

  public UserInfo getData() {
    return data;
  }
}
