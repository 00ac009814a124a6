/*
 * Runs the Windows info helpers against the real host and registry: the shape of each ComputerInfo
 * field, an empty DNS for a null address, an autostart entry read back unchanged, and the exact
 * allowed-site list.
 */
package com.zaltalix.udt.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltalix.udt.FxTest;
import com.zaltalix.udt.bean.ComputerInfo;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class WinComputerInfoUtilTest extends FxTest {

    @Test
    void computerInfoFromTheHostHasEveryValueInItsShape() {
        ComputerInfo info = WinComputerInfoUtil.getComputerInfo();

        assertFalse(info.getModelIdentifier().isEmpty());
        assertTrue(info.getOSVersion().matches(".+ (32|64)位"), info.getOSVersion());
        assertFalse(info.getCpu().isEmpty());
        // A whole number of gigabytes with no leading zero, so 16G passes and 0G or 016G fail.
        assertTrue(info.getMemory().matches("[1-9]\\d*G"), info.getMemory());
        assertTrue(info.getHardDisk().matches("[1-9]\\d*G"), info.getHardDisk());
        assertFalse(info.getDisplay().isEmpty());
        assertEquals("11.1.19041.0", info.getIeVersion());
        // Three lines, IP, gateway then DNS, each with a full-width colon.
        assertTrue(info.getNetConfig().matches("IP：[\\d.]+\n网关：[\\d.]+\nDNS：[\\d.]+"), info.getNetConfig());
    }

    @Test
    void noAddressGivesAnEmptyDnsAndAnAutostartPathKeepsItsSpaces() {
        assertEquals("", WinComputerInfoUtil.getDNS(null));

        String exe = "C:\\Program Files\\UDT\\UDT.exe";
        assertTrue(AppUtil.setWindowsAutoStart("UDT", exe, true));
        // Reading the Run value back proves that the spaces in the path survive the write.
        assertEquals(exe, RegistryCutUtil.readString(0x80000001, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run", "UDT"));
    }

    @Test
    void allowedSitesAreTheAllowedDomainsAndRangesOfTheRegistry() {
        // List equality also fixes the order of the four sites.
        assertEquals(Arrays.asList("portal.example.com", "*.example.net", "example.org", "127.0.0.1"),
                new IECheckUtil().getLocalAcceptSites());
    }
}
