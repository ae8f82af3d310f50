// Part of the stand-in tea brewer: what the device knows (battery, mode, tea, volumes, light, voice,
// brewing, reminders, calibration, OAD mode and the image it takes) and how it answers each command the
// app writes, in the byte layout ble.MyDevice.onReceivedValue reads. Plain Java, so the answers can be
// checked without Bluetooth.
package com.misalin.teabuddy.host.brewer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class BrewerState {

    /**
     * The models, told apart by the advertised name in the same order as MyDevice.resetDeviceType.
     */
    enum Model {
        CUP, MASTER, MASTER_PRO, MASTER_2_3, NOVA, SPACE_WALK;

        static Model of(String name) {
            if (name.equals("TeaBuddy2.3")) {
                return MASTER_2_3;
            } else if (name.equals("TeaBuddy2.2 Pro")) {
                return MASTER_PRO;
            } else if (name.contains("2.2")) {
                return MASTER;
            } else if (name.contains("3.0Li")) {
                return SPACE_WALK;
            } else if (name.contains("3.0")) {
                return NOVA;
            }
            return CUP;
        }
    }

    // What the link has to do once the answer is sent.
    static final int KEEP_LINK = 0;
    static final int REBOOT = 1;
    static final int SWITCH_OFF = 2;

    // What the device asks for after an image header or block: a block number, or one of these.
    static final int IMAGE_REJECTED = -1;
    static final int IMAGE_DONE = -2;

    final Model model;

    int battery = 80;
    /**
     * 0 not charging, 1 charging, 2 full.
     */
    int batteryState = 0;
    /**
     * 1 tea mode, 2 learning mode.
     */
    int deviceMode = 1;
    int teaId = 0;
    int washCount = 0;
    /**
     * The time of each brew of the current tea: seconds, or tenths of a second on the Pro and 2.3.
     */
    final int[] brewTimes = new int[10];
    int temperature = 0;
    int tipVolume;
    int musicVolume;
    int musicId = 1;
    boolean defaultMusic = true;
    int effect = 0;
    boolean lightOn = true;
    int tempSupport = 0;
    boolean ringing = false;
    boolean unreadNews = false;
    int versionMajor = 5;
    int versionMinor = 60;
    /**
     * Drinking reminders, three bytes each: on (1) or off (0), hour, minute.
     */
    byte[] reminders = {0, 9, 0, 0, 15, 0, 0, 21, 0};

    /**
     * 0 idle or ready, 1 brewing.
     */
    int teaStatus = 0;
    /**
     * Warm cups only: 4 brewing, 2 tea ready.
     */
    int teaStatusSub = 0;
    int teaCount = 0;
    int teaSecond = 0;
    /**
     * 1 when the pot is empty (poured out).
     */
    int nullCup = 1;
    int washing = 0;

    int waterMl = 0;
    /**
     * The brew records not yet taken by the app (EC02): the tea id, 00 01, the brew's seconds and
     * three 00, a 4-byte serial number; sent after each EA07, dropped when the app echoes the serial.
     */
    final List<byte[]> brewRecords = new ArrayList<>();
    private int nextRecordSerial = 1;
    /**
     * Calibration readings stored by ED43: [with water][water position].
     */
    final int[][] calibration = new int[2][2];

    int afterAnswer = KEEP_LINK;
    /**
     * A fault: every tea sent (EB0A, EB22, EB24) is refused (answered 00) and the device keeps its tea.
     */
    boolean refusingTea = false;

    /**
     * Set by EB1601, cleared by EB1600 or a new image taken whole: the device starts in OAD mode,
     * where it takes a new image.
     */
    boolean oadMode = false;
    /**
     * The last image taken whole, or null.
     */
    byte[] image;
    /**
     * The header of the image being taken, and its blocks so far.
     */
    private byte[] newHeader;
    private final ByteArrayOutputStream newImage = new ByteArrayOutputStream();

    BrewerState(String name) {
        model = Model.of(name);
        // The cup counts its volume in 15 steps from 224.
        tipVolume = model == Model.CUP ? 231 : 50;
        musicVolume = tipVolume;
    }

    boolean isWarmCup() {
        return model == Model.NOVA || model == Model.SPACE_WALK;
    }

    private int brewSteps() {
        return model == Model.MASTER_PRO || model == Model.MASTER_2_3 ? 10 : 8;
    }

    private boolean hasLightEffects() {
        return model == Model.MASTER_PRO || model == Model.MASTER_2_3
                || (model == Model.MASTER && versionMajor * 100 + versionMinor >= 560);
    }

    /**
     * The answer to a command written to feea, or null when the device sends none.
     */
    byte[] answer(byte[] c) {
        afterAnswer = KEEP_LINK;
        if (c.length < 2) {
            return null;
        }
        int head = c[0] & 0xff;
        int code = c[1] & 0xff;
        if (head == 0xea) {
            return answerQuery(code);
        }
        if (head == 0xec && code == 0x02 && c.length == 6) {
            brewRecords.removeIf(r -> Arrays.equals(Arrays.copyOfRange(r, r.length - 4, r.length), Arrays.copyOfRange(c, 2, 6)));
        }
        if (head != 0xeb) {
            // EC02 (a log record taken) and anything else: no answer.
            return null;
        }
        switch (code) {
            case 0x02:
                lightOn = true;
                return null;
            case 0x03:
                lightOn = false;
                return null;
            case 0x05:
                int find = arg(c, 2, 1);
                ringing = find == 2 ? !ringing : find == 1;
                return bytes(0xeb, 0x05, 0x01);
            case 0x06:
                unreadNews = true;
                return null;
            case 0x07:
                unreadNews = false;
                return null;
            case 0x08:
                // Warm cups take EB08 as the light effect, the others as the tip volume.
                if (c.length < 3) {
                    return bytes(0xeb, 0x08, 0x00);
                }
                if (isWarmCup()) {
                    effect = c[2] & 0xff;
                } else {
                    tipVolume = c[2] & 0xff;
                }
                return bytes(0xeb, 0x08, 0x01);
            case 0x09:
                if (c.length < 3) {
                    return bytes(0xeb, 0x09, 0x00);
                }
                effect = c[2] & 0xff;
                return bytes(0xeb, 0x09, 0x01);
            case 0x0a:
            case 0x22:
            case 0x24:
                return bytes(0xeb, code, !refusingTea && setTea(c, code != 0x22) ? 0x01 : 0x00);
            case 0x0b:
                afterAnswer = SWITCH_OFF;
                return null;
            case 0x0c:
                return answerEB0C(c);
            case 0x0d:
                defaultMusic = false;
                return bytes(0xeb, 0x0c, 0x00, 0x01);
            case 0x0e:
                defaultMusic = true;
                return bytes(0xeb, 0x0c, 0x00, 0x00);
            case 0x12:
                if (c.length >= 3) {
                    musicVolume = c[2] & 0xff;
                }
                return null;
            case 0x13:
                if (c.length < 3) {
                    return null;
                }
                musicId = c[c.length - 1] & 0xff;
                return bytes(0xeb, 0x13, musicId);
            case 0x14:
                if ((c.length - 2) % 3 != 0) {
                    return bytes(0xeb, 0x14, 0x00);
                }
                reminders = Arrays.copyOfRange(c, 2, c.length);
                return bytes(0xeb, 0x14, 0x01);
            case 0x16:
                oadMode = arg(c, 2, 0) == 1;
                return bytes(0xeb, 0x16, 0x01);
            case 0x17:
                afterAnswer = REBOOT;
                return null;
            case 0x1a:
                if (c.length < 3) {
                    return bytes(0xeb, 0x1a, 0x00);
                }
                tempSupport = c[2] & 0xff;
                return bytes(0xeb, 0x1a, 0x01);
            case 0x25:
                if (c.length < 3) {
                    return bytes(0xeb, 0x25, 0x00);
                }
                deviceMode = c[2] & 0xff;
                return bytes(0xeb, 0x25, 0x01);
            default:
                // EB04 and EB1B (clock), EB0F, EB19 (voice download starts): taken, not answered.
                return null;
        }
    }

    private byte[] answerQuery(int code) {
        switch (code) {
            case 0x02:
                return bytes(0xea, 0x02, 0x01, lightOn ? 1 : 0);
            case 0x03:
                return bytes(0xea, 0x03, 0x01, tipVolume);
            case 0x04:
                return bytes(0xea, 0x04, 0x01, battery);
            case 0x05:
                return concat(bytes(0xea, 0x05, 0x01), teaIdBytes());
            case 0x07:
                // The count; the records follow (StandInBrewer).
                return bytes(0xea, 0x07, 0x01, brewRecords.size() >> 8, brewRecords.size());
            case 0x09:
                if (isWarmCup()) {
                    return concat(bytes(0xea, 0x09, 0x01), teaIdBytes(), bytes(deviceMode, effect, battery,
                            batteryState, teaStatus, teaStatusSub, ringing ? 1 : 0));
                }
                return concat(bytes(0xea, 0x09, 0x01), teaIdBytes(), bytes(deviceMode, effect, battery,
                        batteryState, ringing ? 1 : 0));
            case 0x0a:
                if (isWarmCup()) {
                    // The app reads the brew count from byte 6.
                    return bytes(0xea, 0x0a, 0x01, teaStatus, teaStatusSub, 0x00, teaCount);
                }
                byte[] status = bytes(0xea, 0x0a, 0x01, teaStatus, teaCount, teaSecond >> 8, teaSecond, washing);
                return hasLightEffects() ? concat(status, bytes(effect)) : status;
            case 0x0b:
                return bytes(0xea, 0x0b, 0x01, versionMajor, versionMinor);
            case 0x0c:
                if (isWarmCup()) {
                    return bytes(0xea, 0x0c, 0x01, effect);
                }
                return bytes(0xea, 0x0c, defaultMusic ? 1 : 0);
            case 0x0d:
                // Warm cups answer their mode, the others their music volume.
                return bytes(0xea, 0x0d, 0x01, isWarmCup() ? deviceMode : musicVolume);
            case 0x0e:
                return bytes(0xea, 0x0e, 0x01, batteryState);
            case 0x10:
                return bytes(0xea, 0x10, nullCup);
            case 0x11:
                return bytes(0xea, 0x11, 0x01, musicId);
            case 0x12:
                return bytes(0xea, 0x12, 0x01, battery, versionMajor, versionMinor);
            case 0x13:
                return bytes(0xea, 0x13, 0x01, deviceMode);
            case 0x14:
                return concat(bytes(0xea, 0x14), reminders);
            case 0x15:
                return bytes(0xea, 0x15, 0x01, tempSupport);
            case 0x23:
                ByteArrayOutputStream learned = new ByteArrayOutputStream();
                for (int time : brewTimes) {
                    learned.write(time >> 8);
                    learned.write(time);
                }
                return concat(bytes(0xea, 0x23, 0x01), teaIdBytes(), bytes(teaCount), learned.toByteArray(),
                        bytes(washCount));
            case 0x24:
                return concat(bytes(0xea, 0x24, 0x01), teaIdBytes(), bytes(teaCount, deviceMode,
                        temperature, 0, temperature, 0, temperature, 0, temperature, 0));
            default:
                // EA16 and unknown queries: no answer.
                return null;
        }
    }

    /**
     * EB0C sets the mode of a warm cup (EB0C + mode). On the others it carries a voice file:
     * "EB0C0000" + packet count + 40 + file number, the packets, then "EB0CFFFF" + file number,
     * which the device confirms with EB0C 00 + file number; it keeps each file it takes.
     */
    private byte[] answerEB0C(byte[] c) {
        if (isWarmCup()) {
            if (c.length != 3) {
                return bytes(0xeb, 0x0c, 0x00);
            }
            deviceMode = c[2] & 0xff;
            return bytes(0xeb, 0x0c, 0x01);
        }
        if (c.length == 8 && c[2] == 0 && c[3] == 0) {
            voiceFileIn = new ByteArrayOutputStream();
        } else if (c.length == 5 && (c[2] & 0xff) == 0xff && (c[3] & 0xff) == 0xff) {
            if (voiceFileIn != null) {
                voiceFiles.put(c[4] & 0xff, voiceFileIn.toByteArray());
                voiceFileIn = null;
            }
            return bytes(0xeb, 0x0c, 0x00, c[4]);
        } else if (voiceFileIn != null && c.length > 5) {
            voiceFileIn.write(c, 5, Math.min(c[4] & 0xff, c.length - 5));
        }
        return null;
    }

    /** The personal voice files taken (file number to bytes, padded to whole packets), and the one coming in. */
    final java.util.Map<Integer, byte[]> voiceFiles = new java.util.TreeMap<>();
    private ByteArrayOutputStream voiceFileIn;

    /**
     * EB0A (new tea) and EB24 (learning brew): 5-byte tea id, wash count, one 2-byte time per
     * brew, temperature. EB22 (update) keeps the tea id and the brew count. False when too short.
     */
    private boolean setTea(byte[] c, boolean newTea) {
        int steps = brewSteps();
        if (c.length < 2 + 5 + 1 + 2 * steps + 1) {
            return false;
        }
        if (newTea) {
            long id = 0;
            for (int i = 2; i < 7; i++) {
                id = (id << 8) | (c[i] & 0xff);
            }
            teaId = (int) id;
            teaCount = 0;
            teaStatus = 0;
            teaStatusSub = 0;
            teaSecond = 0;
        }
        washCount = c[7] & 0xff;
        Arrays.fill(brewTimes, 0);
        for (int i = 0; i < steps; i++) {
            brewTimes[i] = ((c[8 + 2 * i] & 0xff) << 8) | (c[9 + 2 * i] & 0xff);
        }
        temperature = c[8 + 2 * steps] & 0xff;
        return true;
    }

    /**
     * ED42 (read a stored calibration reading) and ED43 (measure and store one), written to fec7:
     * with water 00/01, position 00 (half) / 01 (two thirds). The answer goes out on fec8.
     */
    byte[] answerCalibration(byte[] c) {
        afterAnswer = KEEP_LINK;
        if (c.length < 4 || (c[0] & 0xff) != 0xed) {
            return null;
        }
        int code = c[1] & 0xff;
        if (code != 0x42 && code != 0x43) {
            return null;
        }
        int withWater = c[2] == 0 ? 0 : 1;
        int position = c[3] == 0 ? 0 : 1;
        if (code == 0x43) {
            // The sensor reads higher the more water there is and the higher it sits.
            calibration[withWater][position] = 300 + 50 * position + waterMl;
        }
        int value = calibration[withWater][position];
        return bytes(0xed, code, 0x01, value >> 8, value);
    }

    /**
     * The app wrote an image header (ffc1): the first block to ask for, or IMAGE_REJECTED outside
     * OAD mode or for an image this device does not take.
     */
    int identifyImage(byte[] header) {
        newHeader = null;
        if (!oadMode || !FirmwareImage.fits(header)) {
            return IMAGE_REJECTED;
        }
        newHeader = header.clone();
        newImage.reset();
        return 0;
    }

    /**
     * The app wrote a block (ffc2): number (low byte first) and 16 bytes. Returns the block to ask
     * for next (the same again when this one came out of order), IMAGE_DONE once the last is in,
     * or IMAGE_REJECTED when no header came first or block 0 does not start with it. A whole image
     * with the right CRC replaces the running one, and the device leaves OAD mode.
     */
    int takeBlock(byte[] block) {
        if (newHeader == null) {
            return IMAGE_REJECTED;
        }
        int expected = newImage.size() / FirmwareImage.BLOCK_SIZE;
        if (block.length != 2 + FirmwareImage.BLOCK_SIZE || ((block[0] & 0xff) | (block[1] & 0xff) << 8) != expected) {
            return expected;
        }
        if (expected == 0 && !Arrays.equals(Arrays.copyOfRange(block, 2, 2 + FirmwareImage.HEADER_SIZE), newHeader)) {
            newHeader = null;
            return IMAGE_REJECTED;
        }
        newImage.write(block, 2, FirmwareImage.BLOCK_SIZE);
        int length = FirmwareImage.length(newHeader);
        if (newImage.size() < length) {
            return expected + 1;
        }
        byte[] received = Arrays.copyOf(newImage.toByteArray(), length);
        newHeader = null;
        if (FirmwareImage.crcMatches(received)) {
            image = received;
            versionMajor = FirmwareImage.version(received) / 100;
            versionMinor = FirmwareImage.version(received) % 100;
            oadMode = false;
        }
        return IMAGE_DONE;
    }

    /**
     * What the device sends on ffc1 when it rejects an image: the header of the one it runs.
     */
    byte[] runningHeader() {
        byte[] running = image != null ? image : FirmwareImage.build(versionMajor * 100 + versionMinor, FirmwareImage.HEADER_SIZE);
        return Arrays.copyOf(running, FirmwareImage.HEADER_SIZE);
    }

    void startBrew() {
        teaCount++;
        teaStatus = 1;
        teaStatusSub = 4;
        teaSecond = 0;
        nullCup = 0;
    }

    /**
     * The brew is done and poured out after the given seconds; the device keeps the time as the
     * learned time of this brew.
     */
    void finishBrew(int seconds) {
        teaStatus = 0;
        teaStatusSub = 2;
        teaSecond = seconds;
        nullCup = 1;
        if (teaCount >= 1 && teaCount <= brewTimes.length) {
            brewTimes[teaCount - 1] = model == Model.MASTER_PRO || model == Model.MASTER_2_3 ? seconds * 10 : seconds;
        }
        int serial = nextRecordSerial++;
        brewRecords.add(concat(bytes(0xec, 0x02), teaIdBytes(), bytes(0x00, 0x01, seconds >> 8, seconds, 0, 0, 0),
                bytes(serial >> 24, serial >> 16, serial >> 8, serial)));
    }

    /**
     * The brewing report the device sends by itself (EC0A).
     */
    byte[] teaStatusReport() {
        if (isWarmCup()) {
            return bytes(0xec, 0x0a, 0x01, teaStatus, teaStatusSub, teaCount);
        }
        return bytes(0xec, 0x0a, 0x01, teaStatus, teaCount, teaSecond >> 8, teaSecond, nullCup, washing);
    }

    /**
     * The battery report the device sends by itself (EC04): charge state, level.
     */
    byte[] batteryReport() {
        return bytes(0xec, 0x04, 0x01, batteryState, battery);
    }

    private byte[] teaIdBytes() {
        long id = teaId & 0xffffffffL;
        return bytes((int) (id >> 32), (int) (id >> 24), (int) (id >> 16), (int) (id >> 8), (int) id);
    }

    private static int arg(byte[] c, int index, int missing) {
        return c.length > index ? c[index] & 0xff : missing;
    }

    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
