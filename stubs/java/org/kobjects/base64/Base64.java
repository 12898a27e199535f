/*
 * Stand-in for kobjects' Base64 (shipped with ksoap2, which can't be had here).
 * Standard Base64 (RFC 4648, with padding, no line breaks) via java.util.Base64.
 */
package org.kobjects.base64;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
