/*
 * Summarises one socket group: its sub-address and name, four socket counts and a summed
 * consumption. All are fixed at construction and read through getters, with no derived values.
 */
package com.zentaro.megracloud;

/**
 * A socket group as listed by PowerPlugAccessor.groupGet, with how many of its sockets are asked
 * to be / report being on and off, and their summed consumption.
 */
public class PowerPlugGroupItem {
    private final String _subAddress;
    private final String _name;
    /**
     * Requested and status counts are kept apart, so a group of three sockets where two are asked
     * to be on but only one reports on gives requestedPowerOn 2 and statusPowerOn 1.
     */
    private final int _requestedPowerOn;
    private final int _requestedPowerOff;
    private final int _statusPowerOn;
    private final int _statusPowerOff;
    /**
     * An int sum, stored as given with no check.
     */
    private final int _statusConsumption;

    public PowerPlugGroupItem(final String subAddress, final String name, final int requestedPowerOn, final int requestedPowerOff, final int statusPowerOn, final int statusPowerOff, final int statusConsumption) {
        _subAddress = subAddress;
        _name = name;
        _requestedPowerOn = requestedPowerOn;
        _requestedPowerOff = requestedPowerOff;
        _statusPowerOn = statusPowerOn;
        _statusPowerOff = statusPowerOff;
        _statusConsumption = statusConsumption;
    }

    public String getSubAddress() {
        return _subAddress;
    }

    public String getName() {
        return _name;
    }

    public int getRequestedPowerOn() {
        return _requestedPowerOn;
    }

    public int getRequestedPowerOff() {
        return _requestedPowerOff;
    }

    public int getStatusPowerOn() {
        return _statusPowerOn;
    }

    public int getStatusPowerOff() {
        return _statusPowerOff;
    }

    public int getStatusConsumption() {
        return _statusConsumption;
    }
}
