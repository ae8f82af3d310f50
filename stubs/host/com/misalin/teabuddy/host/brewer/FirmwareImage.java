// Part of the stand-in tea brewer: the layout of a firmware image as the device takes it over the air (OAD
// service): a 16-byte header (CRC, CRC shadow, version, length in 4-byte words, image id, reserved; numbers low
// byte first) and the body. The stand-in backend builds small made-up images of this layout to serve.
package com.misalin.teabuddy.host.brewer;

import java.util.Arrays;

public final class FirmwareImage {

    static final int HEADER_SIZE = 16;
    static final int BLOCK_SIZE = 16;
    /**
     * What the device's flash holds for a new image.
     */
    static final int MAX_SIZE = 128 * 1024;
    private static final byte[] IMAGE_ID = {'T', 'E', 'A', 'B'};

    private FirmwareImage() {
    }

    /**
     * An image of the given version (560 for "5.60") of size bytes, rounded up to whole words; the
     * body is made up.
     */
    public static byte[] build(int version, int size) {
        int words = (Math.max(size, HEADER_SIZE) + 3) / 4;
        byte[] image = new byte[words * 4];
        for (int i = HEADER_SIZE; i < image.length; i++) {
            image[i] = (byte) (i * 7 + version);
        }
        image[2] = (byte) 0xff;
        image[3] = (byte) 0xff;
        put16(image, 4, version);
        put16(image, 6, words);
        System.arraycopy(IMAGE_ID, 0, image, 8, IMAGE_ID.length);
        Arrays.fill(image, 12, HEADER_SIZE, (byte) 0xff);
        put16(image, 0, crc(image));
        return image;
    }

    static int version(byte[] header) {
        return get16(header, 4);
    }

    /**
     * The image's length in bytes, as its header gives it.
     */
    static int length(byte[] header) {
        return get16(header, 6) * 4;
    }

    /**
     * A header this device takes: its image id and a length that fits.
     */
    static boolean fits(byte[] header) {
        return header.length == HEADER_SIZE && Arrays.equals(Arrays.copyOfRange(header, 8, 12), IMAGE_ID)
                && length(header) > HEADER_SIZE && length(header) <= MAX_SIZE;
    }

    static boolean crcMatches(byte[] image) {
        return get16(image, 0) == crc(image);
    }

    /**
     * CRC-16/CCITT of everything after the two CRC fields.
     */
    private static int crc(byte[] image) {
        int crc = 0;
        for (int i = 4; i < image.length; i++) {
            crc ^= (image[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xffff;
        }
        return crc;
    }

    private static int get16(byte[] bytes, int at) {
        return (bytes[at] & 0xff) | (bytes[at + 1] & 0xff) << 8;
    }

    private static void put16(byte[] bytes, int at, int value) {
        bytes[at] = (byte) value;
        bytes[at + 1] = (byte) (value >> 8);
    }
}
