/*
 * Checks IpAddresses.isSpecialAddress against literal addresses. Loopback, private, link-local,
 * multicast and IANA special-purpose blocks must count as special and public ones must not, while
 * IPv6 forms that embed an IPv4 address are judged by that address.
 */
package app.net;

import static org.junit.Assert.*;

import java.net.Inet6Address;
import java.net.InetAddress;

import org.junit.Test;

public class IpAddressesTest {

    /**
     * getByName does no DNS lookup for an IP literal, so these checks need no network.
     */
    private static boolean special(String address) throws Exception {
        return IpAddresses.isSpecialAddress(InetAddress.getByName(address));
    }

    @Test
    public void localPrivateAndMulticastAreSpecial() throws Exception {
        for (String address : new String[]{"127.0.0.1", "10.1.2.3", "192.168.1.1", "169.254.0.5", "224.0.0.1", "::1", "fe80::1"}) {
            assertTrue(address, special(address));
        }
    }

    @Test
    public void ianaSpecialPurposeBlocksAreSpecial() throws Exception {
        for (String address : new String[]{"100.64.0.1", "192.0.2.1", "198.18.0.1", "198.51.100.7", "203.0.113.9",
                "240.0.0.1", "255.255.255.255", "2001:db8::1", "fc00::1", "2001:2::1", "100::1"}) {
            assertTrue(address, special(address));
        }
    }

    @Test
    public void publicAddressesAreNot() throws Exception {
        for (String address : new String[]{"8.8.8.8", "1.1.1.1", "2a00:1450::1"}) {
            assertFalse(address, special(address));
        }
    }

    @Test
    public void embeddedIpv4DecidesForMappedSixToFourNat64AndTeredo() throws Exception {
        byte[] mapped = new byte[16];
        mapped[10] = -1;
        mapped[11] = -1;
        mapped[12] = 10;
        mapped[15] = 1;
        assertTrue(IpAddresses.isSpecialAddress(Inet6Address.getByAddress(null, mapped, -1)));
        mapped[12] = 8;
        assertFalse(IpAddresses.isSpecialAddress(Inet6Address.getByAddress(null, mapped, -1)));

        assertTrue(special("2002:c000:201::"));
        assertFalse(special("2002:808:808::"));
        assertTrue(special("64:ff9b::c000:201"));
        assertFalse(special("64:ff9b::808:808"));
        assertTrue(special("64:ff9b:1::c000:201"));
        // Teredo carries the client's address inverted in its last 32 bits.
        assertTrue(special("2001:0:1:2:3:4:3fff:fdfe"));
        assertFalse(special("2001:0:1:2:3:4:f7f7:f7f7"));
    }
}
