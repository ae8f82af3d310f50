package com.misalin.teabuddy.utils;

/**
 * Byte and hex helpers for the device command strings.
 */
public class DataUtils {

    public static int unsignedByteToInt(byte b) {
        return b & 0xff;
    }

    /**
     * The low byte as two upper-case hex digits, e.g. 85 gives "55" and 5 gives "05".
     */
    public static String unsignedIntToHexString(int value) {
        return String.format("%02X", value & 0xff);
    }

    /**
     * length bytes from offset, two upper-case hex digits each.
     */
    public static String unsignedBytesToHexString(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
