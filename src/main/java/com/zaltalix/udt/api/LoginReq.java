/*
 * Login request body holding a user name and password, with setters but no getters.
 */
package com.zaltalix.udt.api;

public class LoginReq {
  private String UserName;
  private String PassWord;

  public void setUserName( String userName ) {
    UserName = userName;
  }

  public void setPassWord( String passWord ) {
    PassWord = passWord;
  }
}
