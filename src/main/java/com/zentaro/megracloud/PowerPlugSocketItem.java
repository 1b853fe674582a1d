/*
 * Holds one socket's owning device handle, sub-address, name, two power flags and consumption, set
 * once by the constructor and returned unchanged by getters.
 */
package com.zentaro.megracloud;

/**
 * A socket of a power plug as listed by PowerPlugAccessor.socketGet: the power asked for, the
 * power the plug reports and its consumption.
 */
public class PowerPlugSocketItem {
    private final String _deviceHandle;
    private final String _subAddress;
    private final String _name;
    /**
     * Kept apart from the reported flag, so requestedPower true with statusPower false records a
     * socket whose report does not match what was asked.
     */
    private final boolean _requestedPower;
    private final boolean _statusPower;
    /**
     * A plain int stored as given, with no range check.
     */
    private final int _statusConsumption;

    public PowerPlugSocketItem(final String deviceHandle, final String subAddress, final String name, final boolean requestedPower, final boolean statusPower, final int statusConsumption) {
        _deviceHandle = deviceHandle;
        _subAddress = subAddress;
        _name = name;
        _requestedPower = requestedPower;
        _statusPower = statusPower;
        _statusConsumption = statusConsumption;
    }

    public String getDeviceHandle() {
        return _deviceHandle;
    }

    public String getSubAddress() {
        return _subAddress;
    }

    public String getName() {
        return _name;
    }

    public boolean getRequestedPower() {
        return _requestedPower;
    }

    public boolean getStatusPower() {
        return _statusPower;
    }

    public int getStatusConsumption() {
        return _statusConsumption;
    }
}
