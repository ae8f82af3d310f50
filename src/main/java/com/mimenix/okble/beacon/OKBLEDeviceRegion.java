package com.mimenix.okble.beacon;

/**
 * The region of one device, named by its MAC address, for {@link OKBLEDeviceMonitorManager}.
 */
public class OKBLEDeviceRegion {

    private final String macAddress;

    private OKBLEDeviceRegion(String macAddress) {
        this.macAddress = macAddress;
    }

    public static OKBLEDeviceRegion getInstance(String macAddress) {
        return new OKBLEDeviceRegion(macAddress);
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Two regions of the same MAC address (in any case) are the same region.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OKBLEDeviceRegion)) {
            return false;
        }
        String other = ((OKBLEDeviceRegion) o).macAddress;
        return macAddress == null ? other == null : macAddress.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        return macAddress == null ? 0 : macAddress.toUpperCase().hashCode();
    }
}
