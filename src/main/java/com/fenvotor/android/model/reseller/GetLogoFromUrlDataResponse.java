package com.fenvotor.android.model.reseller;

import android.graphics.Bitmap;

import app.net.request.ApiResponse;

/**
 * What GetLogoFromUrlDataTask hands back: the result code, the logo URL and the decoded logo.
 */
public class GetLogoFromUrlDataResponse extends ApiResponse {

    private String logoUrl;

    private Bitmap logoBitmap;

    public GetLogoFromUrlDataResponse(String logoUrl, Bitmap logoBitmap) {
        this.logoUrl = logoUrl;
        this.logoBitmap = logoBitmap;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }
}
