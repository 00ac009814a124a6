package com.zaltalix.udt.api;

/**
 * Does not extend BaseRequest: the token goes as Token.
 */
public class GetUDTQADetailReq {
  private long   Id;
  private String Token;

  public void setId( long id ) {
    Id = id;
  }

  public void setToken( String token ) {
    Token = token;
  }
}
