/*
 * Callbacks for each stage of one podcast Item's download: start, integer progress, completion,
 * failure carrying the downloader library's Error, plus deletion and cancellation of that Item.
 */
package es.sytenex.playradio.Listener;

import es.sytenex.playradio.ApiObject.Api.Item;

public interface IOnPodcastDownloadListener {
    void onStartPodcastDownload(Item item);
    void onProgressUpdate(Item item, int progress);
    void onCompleteDownloadPodcast(Item item);
    void onErrorDownloadPodcast(Item item, com.downloader.Error error);
    void onDeletePodcast(Item item);
    void onCancelDownloadPodcast(Item item);
}
