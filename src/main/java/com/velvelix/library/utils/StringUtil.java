/*
 * String helpers: an emptiness test, and conversion between byte arrays and uppercase hex text
 * through the HEX digit table.
 */
package com.velvelix.library.utils;

/**
 * 字符串工具：判空，以及字节数组与十六进制文本的互转（蓝牙收发命令用）
 */
public class StringUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * null 或 "" 都算空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 字节数组转成大写十六进制文本，不加分隔符，例如 {0xA0, 0x01} -> "A001"
     */
    public static String hex2String(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift undoes sign extension. Byte 0xA0 is -96; -96 >> 4 is -6, and
            // -6 & 0x0F is 10, which gives 'A'.
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 十六进制文本转成字节数组，每两个字符一个字节，例如 "A001" -> {0xA0, 0x01}
     */
    public static byte[] string2Hex(String hex) {
        // The length is halved with integer division, so a trailing odd character is ignored.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair parses to a value from 0 to 255, and the cast wraps values above 127: "A0"
            // is 160 and becomes -96. Non-hex characters throw NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
