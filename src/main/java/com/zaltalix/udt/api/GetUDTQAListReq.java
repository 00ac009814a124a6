package com.zaltalix.udt.api;

/**
 * Does not extend BaseRequest: the token goes as Token. Page counts from 1.
 */
public class GetUDTQAListReq {
  private String Token;
  private int    Page;
  private int    Size;

  public void setToken( String token ) {
    Token = token;
  }

  public void setPage( int page ) {
    Page = page;
  }

  public void setSize( int size ) {
    Size = size;
  }
}
