package com.zentaro.megracloud;

/**
 * A recorded video stream segment as history:get reports it. Dates are seconds since 1970.
 */
public class RecorderHistoryStreamItem {
    private final String _videoUrl;
    private final long _dateStart;
    private final long _dateEnd;

    public RecorderHistoryStreamItem(String videoUrl, long dateStart, long dateEnd) {
        _videoUrl = videoUrl;
        _dateStart = dateStart;
        _dateEnd = dateEnd;
    }

    public String getVideoUrl() {
        return _videoUrl;
    }

    public long getDateStart() {
        return _dateStart;
    }

    public long getDateEnd() {
        return _dateEnd;
    }
}
