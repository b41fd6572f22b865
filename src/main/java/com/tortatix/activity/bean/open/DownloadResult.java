/*
 * Server reply body carrying one download URL, filled in by Gson.
 */
package com.tortatix.activity.bean.open;

public class DownloadResult {
    private String url;

    public String getUrl() {
        return url;
    }
}
