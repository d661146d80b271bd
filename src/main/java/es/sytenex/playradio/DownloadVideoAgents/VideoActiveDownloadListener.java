/*
 * Callbacks for video download events; VideoDownloadService calls progress, completion and error
 * on each listener kept by VideoDownloadSingleton.
 */
package es.sytenex.playradio.DownloadVideoAgents;

import es.sytenex.playradio.ApiObject.Api.Item;

public interface VideoActiveDownloadListener {

    void onVideoDownloadComplete(VideoActiveDownload videoActiveDownload);

    void onVideoDownloadError(VideoActiveDownload videoActiveDownload);

    void onVideoDownloadProgressUpdate(VideoActiveDownload videoActiveDownload, int percentage);

    void onVideoDownloadsCancel();

    void onVideoDownloadDelete(Item item);
}
