package com.zentaro.megracloud;

/**
 * A recorded snapshot image as history:get reports it. The date is seconds since 1970.
 */
public class RecorderHistorySnapshotItem {
    private final String _imageUrl;
    private final long _dateRecorded;

    public RecorderHistorySnapshotItem(String imageUrl, long dateRecorded) {
        _imageUrl = imageUrl;
        _dateRecorded = dateRecorded;
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    public long getDateRecorded() {
        return _dateRecorded;
    }
}
