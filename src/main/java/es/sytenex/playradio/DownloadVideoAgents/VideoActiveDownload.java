/*
 * Holds one video download in progress: its API item, a license string, the download URL, the
 * start time and a page name, all set only in the constructor. The download service looks it up by
 * URI and uses these fields for notification text, a tracking call and the stored database record.
 */
package es.sytenex.playradio.DownloadVideoAgents;

import es.sytenex.playradio.ApiObject.Api.Item;

import org.joda.time.DateTime;

public class VideoActiveDownload {

    private Item mApiItem;
    private String mLicense;
    private String mUrl;
    private DateTime mDateStart;
    private String pageName;

    public VideoActiveDownload(Item mApiItem, String mLicense, String mUrl, DateTime mDateStart,
                               String pageName) {
        this.mApiItem = mApiItem;
        this.mLicense = mLicense;
        this.mUrl = mUrl;
        this.mDateStart = mDateStart;
        this.pageName = pageName;
    }

    public Item getApiItem() {
        return mApiItem;
    }

    public String getLicense() {
        return mLicense;
    }

    public String getUrl() {
        return mUrl;
    }

    public DateTime getDateStart() {
        return mDateStart;
    }

    public String getPageName() {
        return pageName;
    }
}
