/*
 * Shared static settings. PORTAL starts as null and is read as the base address whenever
 * ApiManager builds a service, so it must be set first.
 */
package com.zaltalix.udt;

public class Config {

  public static String PORTAL;
  public static String CURRENT_OS = "Server";



  /**
   * Integer codes 1 to 5 for check states; they are plain ints with no enum guarding the range.
   */
  public static final class CheckType {
    public static final int STATE_CHECKING  = 1;
    public static final int STATE_WARN      = 2;
    public static final int STATE_DANGEROUS = 3;
    public static final int STATE_NORMAL    = 4;
    public static final int STATE_BUSY      = 5;

  }

}
