/*
 * Request body for the recommended-receiver call. Unlike the other requests here, it does not
 * extend BaseRequest, so it carries its own token ID and OS version.
 */
package com.zaltalix.udt.api;

public class GetRecommendReceiverReq {
  private String TokenId;
  private String OSVersion;

  public String getOSVersion() {
    return OSVersion;
  }

  public void setOSVersion( String OSVersion ) {
    this.OSVersion = OSVersion;
  }

  public String getTokenId() {
    return TokenId;
  }

  public void setTokenId( String tokenId ) {
    TokenId = tokenId;
  }
}
