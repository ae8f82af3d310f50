package com.mimenix.okble.common;

/**
 * Conversions between bytes, hex strings and numbers. The device sends and reads every number
 * big-endian (high byte first).
 */
public class OKBLEDataUtils {

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case hex characters per byte, no separators; null gives "".
     */
    public static String BytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(HEX_CHARS[(b >> 4) & 0x0f]);
            builder.append(HEX_CHARS[b & 0x0f]);
        }
        return builder.toString();
    }

    /**
     * "EA05" gives {0xEA, 0x05}. Either case is accepted; an odd length or a non-hex character
     * gives null.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hexString.charAt(2 * i), 16);
            int low = Character.digit(hexString.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * The hex of value in upper case, padded with a leading 0 to an even length: 10 gives "0A",
     * 300 gives "012C".
     */
    public static String intToHexStr(int value) {
        String hex = Integer.toHexString(value).toUpperCase();
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * Reads a hex string as one unsigned number: "002A" gives 42.
     */
    public static int hexStrToInt(String hexString) {
        return (int) Long.parseLong(hexString, 16);
    }

    /**
     * Two bytes as one unsigned 16-bit number, the first byte high: (0x01, 0x2C) gives 300.
     */
    public static int buildUint16(byte high, byte low) {
        return ((high & 0xff) << 8) | (low & 0xff);
    }

    /**
     * Pads str on the left with c up to length characters: (4, "2c", '0') gives "002c".
     */
    public static String formatStringLenth(int length, String str, char c) {
        StringBuilder builder = new StringBuilder();
        for (int i = str.length(); i < length; i++) {
            builder.append(c);
        }
        return builder.append(str).toString();
    }
}
