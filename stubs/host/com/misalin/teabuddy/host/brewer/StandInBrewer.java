// Stand-in for the tea brewer (a Bluetooth LE device that can't be had): plays the device through Robolectric's
// Bluetooth shadows. While switched on and in reach it advertises (a scan result to every running LE scan each
// second), accepts one GATT connection, offers the write characteristic feea and the notify characteristics
// feee/feef (plus fec7/fec8 for calibration), and answers each command the app writes, from the state in
// BrewerState, as a notification on feee. Brewing and battery changes on the device are reported on feef.
// It also offers the OAD service (ffc0; MainService looks for it before it offers a mandatory update): after
// EB1601 and a restart it advertises OAD mode, takes an image header on ffc1, asks for the blocks in order on
// ffc2, and restarts when the last is in, running the new image if it came whole; an image it does not take
// is answered on ffc1 (see FirmwareImage).
package com.misalin.teabuddy.host.brewer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Use on the main thread. Everything the device does is posted to the main looper, so a test lets
 * it happen by idling the looper (e.g. {@code shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))}).
 * <pre>
 * StandInBrewer brewer = new StandInBrewer(context, "TeaBuddy2.2", "AA:BB:CC:DD:EE:01");
 * brewer.advertise();
 * </pre>
 */
@SuppressWarnings("deprecation")
public class StandInBrewer implements ForwardingGattCallback.Device {

    public static final UUID SERVICE = uuid("fee0");
    public static final UUID WRITE = uuid("feea");
    public static final UUID NOTIFY_1 = uuid("feee");
    public static final UUID NOTIFY_2 = uuid("feef");
    public static final UUID CALIBRATE_WRITE = uuid("fec7");
    public static final UUID CALIBRATE_INDICATE = uuid("fec8");
    private static final UUID CLIENT_CONFIG = uuid("2902");
    public static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID IMAGE_IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID IMAGE_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

    public static final long ADVERTISING_INTERVAL_MS = 1000;
    /**
     * How long Android tries a connection to a device that does not answer before it gives up.
     */
    public static final long CONNECT_TIMEOUT_MS = 30 * 1000;
    private static final int GATT_ERROR = 133;
    // Manufacturer id 0xFFFF: the one kept for tests.
    private static final int COMPANY_ID = 0xffff;

    private final String name;
    private final String address;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final BrewerState state;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<BluetoothGatt, List<BluetoothGattService>> services = new IdentityHashMap<>();
    private final List<String> receivedCommands = new ArrayList<>();

    private boolean advertising;
    private boolean inReach = true;
    private int rssi = -60;
    /**
     * The connected client, or null.
     */
    private BluetoothGatt link;

    /**
     * name decides the model as the app reads it ("TeaBuddy2.2", "TeaBuddy2.2 Pro", "TeaBuddy2.3",
     * "TeaBuddy3.0", "TeaBuddy3.0Li", else a cup such as "TeaBuddy1.3"). Switches the phone's
     * Bluetooth on.
     */
    public StandInBrewer(Context context, String name, String address) {
        this.name = name;
        this.address = address;
        this.state = new BrewerState(name);
        BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        if (!adapter.isEnabled()) {
            shadowOf(adapter).setEnabled(true);
        }
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::onNewGatt);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Switches the device on: it shows up in scans and takes a connection while in reach.
     */
    public void advertise() {
        advertising = true;
        handler.removeCallbacks(advertisement);
        handler.post(advertisement);
    }

    public boolean isAdvertising() {
        return advertising;
    }

    /**
     * Out of reach, the device is missing from scans, a connection attempt fails after
     * CONNECT_TIMEOUT_MS and a live link drops.
     */
    public void setInReach(boolean inReach) {
        this.inReach = inReach;
        if (!inReach) {
            dropLink();
        }
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public boolean isConnected() {
        return linkUp();
    }

    /**
     * The commands the app wrote while connected, as upper-case hex, oldest first.
     */
    public List<String> getReceivedCommands() {
        return Collections.unmodifiableList(receivedCommands);
    }

    public int getBattery() {
        return state.battery;
    }

    /**
     * The device reports the new level when connected.
     */
    public void setBattery(int battery) {
        state.battery = battery;
        report(state.batteryReport());
    }

    public int getBatteryState() {
        return state.batteryState;
    }

    /**
     * 0 not charging, 1 charging, 2 full; the device reports it when connected.
     */
    public void setBatteryState(int batteryState) {
        state.batteryState = batteryState;
        report(state.batteryReport());
    }

    public int getDeviceMode() {
        return state.deviceMode;
    }

    public void setDeviceMode(int deviceMode) {
        state.deviceMode = deviceMode;
    }

    public int getTeaId() {
        return state.teaId;
    }

    public void setTeaId(int teaId) {
        state.teaId = teaId;
    }

    /**
     * The time of each brew of the current tea as the app sent it (and the device learned it):
     * seconds, or tenths of a second on the Pro and 2.3; ten places, the last two 0 on models
     * that brew 8 times.
     */
    public int[] getBrewTimes() {
        return state.brewTimes.clone();
    }

    /**
     * A fault of the device: it refuses every tea the app sends (answers 00) and keeps its own.
     */
    public void setRefusingTea(boolean refusing) {
        state.refusingTea = refusing;
    }

    public int getTipVolume() {
        return state.tipVolume;
    }

    public int getMusicVolume() {
        return state.musicVolume;
    }

    public int getMusicId() {
        return state.musicId;
    }

    public boolean isDefaultMusic() {
        return state.defaultMusic;
    }

    /** The personal voice pack the app sent: file number (3 to 11) to its bytes, padded to whole 64-byte packets. */
    public java.util.Map<Integer, byte[]> getVoiceFiles() {
        return new java.util.TreeMap<>(state.voiceFiles);
    }

    public int getLightEffect() {
        return state.effect;
    }

    public boolean isLightOn() {
        return state.lightOn;
    }

    public boolean isRinging() {
        return state.ringing;
    }

    public boolean hasUnreadNews() {
        return state.unreadNews;
    }

    /**
     * The firmware version answered to EA0B, e.g. 5, 60 for "5.60".
     */
    public void setVersion(int major, int minor) {
        state.versionMajor = major;
        state.versionMinor = minor;
    }

    /**
     * True from EB1601 until a new image is taken whole (or EB1600): the device starts in OAD mode.
     */
    public boolean isInOADMode() {
        return state.oadMode;
    }

    /**
     * The last firmware image taken whole over the air, or null.
     */
    public byte[] getFirmwareImage() {
        return state.image == null ? null : state.image.clone();
    }

    /**
     * Water in the pot, read by the calibration measurement.
     */
    public void setWater(int ml) {
        state.waterMl = ml;
    }

    /**
     * The brew records the app has not taken yet.
     */
    public int getBrewRecordCount() {
        return state.brewRecords.size();
    }

    public int getTeaCount() {
        return state.teaCount;
    }

    /**
     * 0 idle or tea ready, 1 brewing.
     */
    public int getTeaStatus() {
        return state.teaStatus;
    }

    /**
     * The next brew of the current tea starts on the device; it reports the new status.
     */
    public void startBrew() {
        state.startBrew();
        report(state.teaStatusReport());
    }

    /**
     * The brew is done and poured out after the given seconds; the device reports it.
     */
    public void finishBrew(int seconds) {
        state.finishBrew(seconds);
        report(state.teaStatusReport());
    }

    private final Runnable advertisement = new Runnable() {
        @Override
        public void run() {
            if (!advertising) {
                return;
            }
            showInScans();
            handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    /**
     * Hands one advertisement to every LE scan running with a callback. A connected device does
     * not advertise.
     */
    private void showInScans() {
        if (!inReach || linkUp()) {
            return;
        }
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            return;
        }
        ShadowBluetoothLeScanner shadowScanner = shadowOf(scanner);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisingData()), rssi,
                SystemClock.elapsedRealtimeNanos());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowScanner.getActiveScans())) {
            if (scan.scanCallback() == null || !matches(scan.scanFilters(), result)) {
                continue;
            }
            scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flags, the complete name, and manufacturer data: 01 (normal mode) or 00 (OAD mode), the six
     * address bytes, the battery level.
     */
    private byte[] advertisingData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(ScanRecord.DATA_TYPE_FLAGS);
        out.write(0x06);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(nameBytes.length + 1);
        out.write(ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(1 + 2 + 8);
        out.write(ScanRecord.DATA_TYPE_MANUFACTURER_SPECIFIC_DATA);
        out.write(COMPANY_ID & 0xff);
        out.write(COMPANY_ID >> 8);
        out.write(state.oadMode ? 0x00 : 0x01);
        for (String part : address.split(":")) {
            out.write(Integer.parseInt(part, 16));
        }
        out.write(state.battery);
        return out.toByteArray();
    }

    /**
     * The app called connectGatt on this device: the GATT table is set up on the new client and
     * the connection is answered on the main looper.
     */
    private void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = newService();
        BluetoothGattService oadService = newOadService();
        services.put(gatt, Arrays.asList(service, oadService));
        shadowGatt.addDiscoverableService(service);
        shadowGatt.addDiscoverableService(oadService);
        shadowGatt.allowCharacteristicNotification(service.getCharacteristic(NOTIFY_1));
        shadowGatt.allowCharacteristicNotification(service.getCharacteristic(NOTIFY_2));
        shadowGatt.allowCharacteristicNotification(service.getCharacteristic(CALIBRATE_INDICATE));
        shadowGatt.allowCharacteristicNotification(oadService.getCharacteristic(IMAGE_IDENTIFY));
        shadowGatt.allowCharacteristicNotification(oadService.getCharacteristic(IMAGE_BLOCK));
        shadowGatt.setGattCallback(new ForwardingGattCallback(shadowGatt.getGattCallback(), this));
        handler.post(() -> answerConnection(gatt));
    }

    private void answerConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        if (shadowGatt.isClosed()) {
            services.remove(gatt);
            return;
        }
        if (!advertising || !inReach || linkUp()) {
            handler.postDelayed(() -> failConnection(gatt), CONNECT_TIMEOUT_MS);
            return;
        }
        link = gatt;
        shadowGatt.notifyConnection(address);
    }

    private void failConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        services.remove(gatt);
        if (!shadowGatt.isClosed() && gatt != link && shadowGatt.getGattCallback() != null) {
            shadowGatt.getGattCallback().onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    private boolean linkUp() {
        if (link == null) {
            return false;
        }
        ShadowBluetoothGatt shadowGatt = shadowOf(link);
        if (shadowGatt.isClosed() || !shadowGatt.isConnected()) {
            services.remove(link);
            link = null;
            return false;
        }
        return true;
    }

    private void dropLink() {
        if (linkUp()) {
            shadowOf(link).notifyDisconnection(address);
        }
    }

    @Override
    public void onLinkDown(BluetoothGatt gatt) {
        if (gatt == link) {
            services.remove(gatt);
            link = null;
        }
    }

    @Override
    public void onWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (gatt != link) {
            return;
        }
        UUID uuid = characteristic.getUuid();
        if (IMAGE_IDENTIFY.equals(uuid) || IMAGE_BLOCK.equals(uuid)) {
            handler.post(() -> answerImage(gatt, uuid, value));
            return;
        }
        if (!WRITE.equals(uuid) && !CALIBRATE_WRITE.equals(uuid)) {
            return;
        }
        receivedCommands.add(hex(value));
        handler.post(() -> answerCommand(gatt, uuid, value));
    }

    private void answerCommand(BluetoothGatt gatt, UUID uuid, byte[] command) {
        if (gatt != link || !linkUp()) {
            return;
        }
        if (CALIBRATE_WRITE.equals(uuid)) {
            send(CALIBRATE_INDICATE, state.answerCalibration(command));
            return;
        }
        send(NOTIFY_1, state.answer(command));
        if (command.length == 2 && (command[0] & 0xff) == 0xea && command[1] == 0x07) {
            // The brew records not yet taken follow their count.
            for (byte[] record : new ArrayList<>(state.brewRecords)) {
                report(record);
            }
        }
        if (state.afterAnswer == BrewerState.SWITCH_OFF) {
            advertising = false;
            handler.removeCallbacks(advertisement);
            dropLink();
        } else if (state.afterAnswer == BrewerState.REBOOT) {
            dropLink();
        }
    }

    /**
     * An image header or block: the device asks for the next block, rejects the image, or restarts
     * once the last block is in.
     */
    private void answerImage(BluetoothGatt gatt, UUID uuid, byte[] value) {
        if (gatt != link || !linkUp()) {
            return;
        }
        int next = IMAGE_IDENTIFY.equals(uuid) ? state.identifyImage(value) : state.takeBlock(value);
        if (next == BrewerState.IMAGE_REJECTED) {
            send(IMAGE_IDENTIFY, state.runningHeader());
        } else if (next == BrewerState.IMAGE_DONE) {
            dropLink();
        } else {
            send(IMAGE_BLOCK, BrewerState.bytes(next, next >> 8));
        }
    }

    private void report(byte[] value) {
        send(NOTIFY_2, value);
    }

    /**
     * Notifies the client, if it turned notifications (or indications) of that characteristic on.
     */
    private void send(UUID characteristicUuid, byte[] value) {
        if (value == null || !linkUp()) {
            return;
        }
        BluetoothGattCharacteristic characteristic = null;
        for (BluetoothGattService service : services.get(link)) {
            characteristic = characteristic != null ? characteristic : service.getCharacteristic(characteristicUuid);
        }
        byte[] config = characteristic.getDescriptor(CLIENT_CONFIG).getValue();
        if (config == null || config.length == 0 || (config[0] & 0x03) == 0) {
            return;
        }
        characteristic.setValue(value);
        shadowOf(link).getGattCallback().onCharacteristicChanged(link, characteristic, value.clone());
    }

    private static BluetoothGattService newService() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(notifying(NOTIFY_1, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(notifying(NOTIFY_2, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(new BluetoothGattCharacteristic(CALIBRATE_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(notifying(CALIBRATE_INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE));
        return service;
    }

    /**
     * The OAD service: image identify (ffc1) and image block (ffc2), each written and notifying.
     */
    private static BluetoothGattService newOadService() {
        BluetoothGattService service = new BluetoothGattService(OAD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{IMAGE_IDENTIFY, IMAGE_BLOCK}) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid, int property) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, property,
                BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }
}
