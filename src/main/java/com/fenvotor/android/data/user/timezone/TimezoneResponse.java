package com.fenvotor.android.data.user.timezone;

import app.net.request.ApiResponse;

import com.fenvotor.android.model.user.CCTimezone;

import java.util.ArrayList;
import java.util.List;

/**
 * What GetTimezoneXmlDataTask hands back: the result code and the time zones read, in list order.
 */
public class TimezoneResponse extends ApiResponse {
    public List<CCTimezone> timezones = new ArrayList<CCTimezone>();
}
