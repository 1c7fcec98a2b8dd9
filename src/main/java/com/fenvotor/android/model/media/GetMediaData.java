package com.fenvotor.android.model.media;

import java.util.ArrayList;

/**
 * One page of a camera's recordings and events from the media endpoint, read and written by
 * GetMediaData$$JsonObjectMapper: end_time, cr_events, completed (1 once the range is complete),
 * media and vod_hostname. timestamp (seconds) is stamped by GetMediaDataTask; filterType is not
 * part of the response.
 */
public class GetMediaData {

    public Long endTime;

    public ArrayList<EventItem> crEvents;

    public int completed;

    public ArrayList<MediaItem> media;

    public String vodHostname;

    public Long timestamp;

    public String filterType;
}
