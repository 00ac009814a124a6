/*
 * Adapts flag-based Base64 calls to java.util.Base64: NO_WRAP selects the basic encoder, any other
 * flags the MIME one.
 */
package com.zaltalix.udt.util;

/**
 * Base64 with flags: NO_WRAP (2) leaves out line breaks.
 */
public class Base64 {

    public static final int NO_WRAP = 2;

    public static byte[] encode(byte[] input, int flags) {
        if ((flags & NO_WRAP) != 0) {
            return java.util.Base64.getEncoder().encode(input);
        }
        return java.util.Base64.getMimeEncoder().encode(input);
    }

    /**
     * The MIME decoder skips line breaks, so output of either encoder decodes.
     */
    public static byte[] decode(byte[] input, int flags) {
        return java.util.Base64.getMimeDecoder().decode(input);
    }
}
