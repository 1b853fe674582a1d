/*
 * Immutable value holder for one recorder contract. The constructor stores all eight arguments as
 * given, and each getter returns one of them unchanged. Nothing is validated, converted or
 * defaulted, so a null number, charge or handle passes straight through to callers.
 */
package com.zentaro.megracloud;

/**
 * A recorder contract as contract:get reports it. Dates are seconds since 1970.
 */
public class RecorderContractItem {
    private final String _number;
    private final String _tokenCharge;
    private final int _type;
    private final int _term;
    /**
     * The three dates are plain longs. Nothing here checks that the creation date comes before the
     * renewal or validity date.
     */
    private final long _dateCreated;
    private final long _dateRenewed;
    private final long _dateValid;
    private final String _assignedHandle;

    public RecorderContractItem(String number, String tokenCharge, int type, int term, long dateCreated, long dateRenewed, long dateValid, String assignedHandle) {
        _number = number;
        _tokenCharge = tokenCharge;
        _type = type;
        _term = term;
        _dateCreated = dateCreated;
        _dateRenewed = dateRenewed;
        _dateValid = dateValid;
        _assignedHandle = assignedHandle;
    }

    public String getNumber() {
        return _number;
    }

    public String getTokenCharge() {
        return _tokenCharge;
    }

    public int getType() {
        return _type;
    }

    public int getTerm() {
        return _term;
    }

    public long getDateCreated() {
        return _dateCreated;
    }

    public long getDateRenewed() {
        return _dateRenewed;
    }

    public long getDateValid() {
        return _dateValid;
    }

    public String getAssignedHandle() {
        return _assignedHandle;
    }
}
