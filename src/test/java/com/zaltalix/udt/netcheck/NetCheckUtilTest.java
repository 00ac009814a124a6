/*
 * Checks that toPingUrl strips the scheme, any port and a trailing slash, leaving only the host to
 * ping.
 */
package com.zaltalix.udt.netcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NetCheckUtilTest {

    @Test
    void pingTargetIsTheHostWithoutSchemePortOrTrailingSlash() {
        NetCheckUtil util = new NetCheckUtil();
        assertEquals("127.0.0.1", util.toPingUrl("http://127.0.0.1:8080/"));
        assertEquals("127.0.0.1", util.toPingUrl("http://127.0.0.1"));
        assertEquals("portal.example.com", util.toPingUrl("https://portal.example.com/"));
    }
}
