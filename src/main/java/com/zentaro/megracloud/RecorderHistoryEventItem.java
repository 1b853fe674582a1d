package com.zentaro.megracloud;

/**
 * A recorded event as history:get reports it. The date is seconds since 1970.
 */
public class RecorderHistoryEventItem {
    private final int _eventType;
    private final long _dateRecorded;

    public RecorderHistoryEventItem(int eventType, long dateRecorded) {
        _eventType = eventType;
        _dateRecorded = dateRecorded;
    }

    public int getEventType() {
        return _eventType;
    }

    public long getDateRecorded() {
        return _dateRecorded;
    }
}
