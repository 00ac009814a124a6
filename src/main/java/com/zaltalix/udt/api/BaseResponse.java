package com.zaltalix.udt.api;

/**
 * errCode 200 is success; 301 means the portal no longer knows the session's token.
 */
public class BaseResponse {
  private int    errCode;
  private String errMsg;

  public int getErrCode() {
    return errCode;
  }

  public String getErrMsg() {
    return errMsg;
  }

  public boolean isSuccessful() {
    return errCode == 200;
  }

  public boolean isSessionOut() {
    return errCode == 301;
  }
}
