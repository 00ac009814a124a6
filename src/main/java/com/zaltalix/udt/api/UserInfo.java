/*
 * Plain holder for one account's user name, password and token, plus two preference flags.
 */
package com.zaltalix.udt.api;

public class UserInfo {
  private String UserName;  // 用户名
  private String PassWord;  // 密码
  private String Token;     // Token
  /**
   * Both flags default to false until set.
   */
  private boolean rememberInfo; // 是否保存账号
  /**
   * Nothing here links this flag to rememberInfo; each is set and read on its own.
   */
  private boolean autoLogin;    // 是否自动登录

  public String getUserName() {
    return UserName;
  }

  public void setUserName( String userName ) {
    UserName = userName;
  }

  public String getPassWord() {
    return PassWord;
  }

  public void setPassWord( String passWord ) {
    PassWord = passWord;
  }

  public String getToken() {
    return Token;
  }

  /**
   * Replaces the stored token with no check; null is accepted.
   */
  public void setToken( String token ) {
    Token = token;
  }

  public boolean isRememberInfo() {
    return rememberInfo;
  }

  public void setRememberInfo( boolean rememberInfo ) {
    this.rememberInfo = rememberInfo;
  }

  public boolean isAutoLogin() {
    return autoLogin;
  }

  public void setAutoLogin( boolean autoLogin ) {
    this.autoLogin = autoLogin;
  }

}
