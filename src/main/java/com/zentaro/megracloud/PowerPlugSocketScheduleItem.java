/*
 * Holds one socket schedule entry with the same seven fields as PowerPlugGroupScheduleItem.
 * Because it is a separate type, one cannot be passed where the other is expected, and copying
 * between them means building a new item.
 */
package com.zentaro.megracloud;

/**
 * One schedule entry of a socket, read by PowerPlugAccessor.socketScheduleGet and given to
 * socketScheduleSet.
 */
public class PowerPlugSocketScheduleItem {
    private final String _name;
    private final int _days;
    private final int _time;
    private final int _action;
    private final int _type;
    private final long _dateFrom;
    private final long _dateTo;

    /**
     * Stores every argument as given. days, time, action and type are adjacent ints and dateFrom
     * and dateTo are adjacent longs, so swapped arguments compile unnoticed.
     */
    public PowerPlugSocketScheduleItem(final String name, final int days, final int time, final int action, final int type, final long dateFrom, final long dateTo) {
        _name = name;
        _days = days;
        _time = time;
        _action = action;
        _type = type;
        _dateFrom = dateFrom;
        _dateTo = dateTo;
    }

    public String getName() {
        return _name;
    }

    public int getDays() {
        return _days;
    }

    public int getTime() {
        return _time;
    }

    public int getAction() {
        return _action;
    }

    public int getType() {
        return _type;
    }

    public long getDateFrom() {
        return _dateFrom;
    }

    public long getDateTo() {
        return _dateTo;
    }
}
