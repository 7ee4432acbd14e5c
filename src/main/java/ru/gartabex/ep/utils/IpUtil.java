package ru.gartabex.ep.utils;

public final class IpUtil {

    private IpUtil() {
    }

    /**
     * Turns an IPv4 address kept as a number into its dotted form, e.g. 3232235777 -> 192.168.1.1.
     */
    public static String long2ip(long ip) {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }
}
