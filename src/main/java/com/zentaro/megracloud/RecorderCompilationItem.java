/*
 * Holds one compilation job's identifier, name, offset, mode, state, URL and three timestamps, all
 * fixed at construction and returned by getters without conversion.
 */
package com.zentaro.megracloud;

/**
 * A compilation job as compilation:get reports it. Dates are seconds since 1970.
 */
public class RecorderCompilationItem {
    private final String _job;
    private final String _name;
    /**
     * utcOffset, mode and state are unchecked ints that nothing here interprets. state is captured
     * at construction, so a newer state needs a fresh item.
     */
    private final int _utcOffset;
    private final int _mode;
    private final int _state;
    private final String _url;
    /**
     * Longs keep seconds since 1970 beyond the 2038 limit of a signed 32-bit count.
     */
    private final long _dateCreated;
    private final long _dateStart;
    private final long _dateEnd;

    public RecorderCompilationItem(String job, String name, int utcOffset, int mode, int state, String url, long dateCreated, long dateStart, long dateEnd) {
        _job = job;
        _name = name;
        _utcOffset = utcOffset;
        _mode = mode;
        _state = state;
        _url = url;
        _dateCreated = dateCreated;
        _dateStart = dateStart;
        _dateEnd = dateEnd;
    }

    public String getJob() {
        return _job;
    }

    public String getName() {
        return _name;
    }

    public int getUtcOffset() {
        return _utcOffset;
    }

    public int getMode() {
        return _mode;
    }

    public int getState() {
        return _state;
    }

    public String getUrl() {
        return _url;
    }

    public long getDateCreated() {
        return _dateCreated;
    }

    public long getDateStart() {
        return _dateStart;
    }

    public long getDateEnd() {
        return _dateEnd;
    }
}
