/*
 * Starts video downloads. toggleDownload builds a DownloadHelper for a URI over the app's cache
 * data source factory and prepares it, with this object as the callback. When preparation
 * finishes, onPrepared selects every track of every renderer in every period, builds a
 * DownloadRequest carrying the description as UTF-8 data and sends it to VideoDownloadService. Any
 * failure along the way releases the helper, shows an error toast on the app's current activity
 * and cancels all pending downloads through VideoDownloadSingleton. Separately, getDownload scans
 * the manager's download index for a stored download matching a URI.
 */
package es.sytenex.playradio.DownloadVideoAgents;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.marcoscg.materialtoast.MaterialToast;

import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoDownloadTracker implements DownloadHelper.Callback {

    /**
     * Always the application context, which the casts to RTVEAudioApp throughout this class depend
     * on.
     */
    private final Context context;
    private final DataSource.Factory dataSourceFactory;
    /**
     * Taken from the manager once, in the constructor, and read by getDownload.
     */
    private final DownloadIndex mDownloadIndex;
    private String mDescription;
    /**
     * Holds the last helper built; onPrepared works on the helper it is given, not on this field.
     */
    private DownloadHelper downloadHelper;

    public VideoDownloadTracker(Context context, DataSource.Factory dataSourceFactory, DownloadManager downloadManager) {
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        mDownloadIndex = downloadManager.getDownloadIndex();

    }

    @Nullable
    @WorkerThread
    public Download getDownload(Uri uri) {
        // Try-with-resources closes the cursor on every path. A query or read failure is swallowed
        // and returns null, the same result as no match.
        try (DownloadCursor downloadCursor = mDownloadIndex.getDownloads()) {
            while (downloadCursor.moveToNext()) {
                Download download = downloadCursor.getDownload();
                // Requires an exact URI match; the first matching entry in cursor order is
                // returned.
                if(download.request.uri.equals(uri)) {
                    return download;
                }
            }
        } catch(Exception e) {}
        return null;
    }

    // DownloadHelper.Callback implementation.
    @Override
    public void onPrepared(DownloadHelper helper) {

        // Works on the helper that finished preparing, with the mDescription set last by
        // toggleDownload. If the description is null, the error path runs.
        try {
            // Each entry is {periodIndex, rendererIndex, groupIndex, trackIndex} for one available
            // track.
            List<int[]> availableRendererAndGroupIndices = new ArrayList<>();
            if (helper != null && mDescription != null) {

                // Example: one period with a video renderer holding one group of 3 tracks and an
                // audio renderer holding one group of 1 track yields 4 entries. A renderer with no
                // groups adds none.
                for (int periodIndex = 0; periodIndex < helper.getPeriodCount(); periodIndex++) {
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = helper.getMappedTrackInfo(periodIndex);
                    for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                        TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
                        for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                            TrackGroup trackGroup = trackGroupArray.get(groupIndex);
                            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                                availableRendererAndGroupIndices.add(new int[] {periodIndex, rendererIndex, groupIndex, trackIndex});
                            }
                        }
                    }
                }
                if (!availableRendererAndGroupIndices.isEmpty()) {
                    // Each row is then replaced by a four-element array from the list, so every
                    // row ends up with four values, as getRendererOverrides expects.
                    int[][] selectedRendererAndGroupIndices = new int[availableRendererAndGroupIndices.size()][1];
                    for (int i = 0; i < availableRendererAndGroupIndices.size(); i++) {
                        selectedRendererAndGroupIndices[i] = availableRendererAndGroupIndices.get(i);
                    }

                    for (int periodIndex = 0; periodIndex < helper.getPeriodCount(); periodIndex++) {
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = helper.getMappedTrackInfo(periodIndex);
                        // Clears the helper's default selections so that only the overrides added
                        // below decide what is downloaded.
                        helper.clearTrackSelections(periodIndex);
                        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                            // Passes this renderer's overrides, one per track; in the example
                            // above renderer 0 gets overrides for tracks 0, 1 and 2 of group 0.
                            helper.addTrackSelectionForSingleRenderer(periodIndex, rendererIndex,
                                    DownloadHelper.getDefaultTrackSelectorParameters(context),
                                    getRendererOverrides(periodIndex, rendererIndex, selectedRendererAndGroupIndices));
                        }
                    }

                    // The description bytes travel inside the request as its data.
                    DownloadRequest downloadRequest = helper.getDownloadRequest(Util.getUtf8Bytes(mDescription));
                    // The false argument asks for the service to be started without foreground
                    // status.
                    DownloadService.sendAddDownload(context, VideoDownloadService.class, downloadRequest, false);
                    // Release follows building the request, because the request is read from the
                    // helper's prepared state.
                    helper.release();

                } else {
                    // No tracks at all is treated as a start failure, using the same cleanup as
                    // the other error paths.
                    helper.release();
                    try {
                        MaterialToast.makeText(((RTVEAudioApp) context).getCurrentActivity(),
                                R.string.video_download_start_error, Toast.LENGTH_LONG)
                                .setBackgroundColor(Color.parseColor("#E2E2E2"))
                                .show();
                        //Limpiar listas
                        VideoDownloadSingleton.getInstance().
                                cancelAllPendingDownloads((RTVEAudioApp) context);
                    } catch (Exception ignore) {
                    }
                }
            } else {
                helper.release();

                try {
                    MaterialToast.makeText(((RTVEAudioApp) context).getCurrentActivity(),
                            R.string.video_download_start_error, Toast.LENGTH_LONG)
                            .setBackgroundColor(Color.parseColor("#E2E2E2"))
                            .show();
                    //Limpiar listas
                    VideoDownloadSingleton.getInstance().
                            cancelAllPendingDownloads((RTVEAudioApp) context);
                } catch (Exception ignore) {
                }
            }
        } catch (Exception e) {
            // Any exception during selection or request building also ends in release, an error
            // toast and cancellation of pending downloads.
            helper.release();
            try {
                MaterialToast.makeText(((RTVEAudioApp) context).getCurrentActivity(),
                        R.string.video_download_start_error, Toast.LENGTH_LONG)
                        .setBackgroundColor(Color.parseColor("#E2E2E2"))
                        .show();
                //Limpiar listas
                VideoDownloadSingleton.getInstance().
                        cancelAllPendingDownloads((RTVEAudioApp) context);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onPrepareError(DownloadHelper helper, IOException e) {
        // Preparation failed, for example while loading the media, so the same cleanup runs as for
        // a failed start.
        helper.release();
        try {
            MaterialToast.makeText(((RTVEAudioApp) context).getCurrentActivity(),
                    R.string.video_download_start_error, Toast.LENGTH_LONG)
                    .setBackgroundColor(Color.parseColor("#E2E2E2"))
                    .show();
            //Limpiar listas
            VideoDownloadSingleton.getInstance().cancelAllPendingDownloads((RTVEAudioApp) context);
        } catch (Exception ignore) {
        }
    }

    /**
     * Filters the flat list down to the entries for one period and renderer, turning each into a
     * single-track override. For period 0, renderer 1 and entry {0, 1, 0, 0}, this gives an
     * override for group 0, track 0. A null array gives an empty list.
     */
    private List<DefaultTrackSelector.SelectionOverride> getRendererOverrides(
            int periodIndex, int rendererIndex, int[][] selectedRendererAndGroupIndices) {

        List<DefaultTrackSelector.SelectionOverride> trackSelectionOverrides = new ArrayList<>();
        if (selectedRendererAndGroupIndices != null) {
            for (int[] selectedRendererAndGroupIndex : selectedRendererAndGroupIndices) {
                if (periodIndex == selectedRendererAndGroupIndex[0] && rendererIndex == selectedRendererAndGroupIndex[1]) {
                    trackSelectionOverrides.add(new DefaultTrackSelector.SelectionOverride(selectedRendererAndGroupIndex[2], selectedRendererAndGroupIndex[3]));
                }
            }
        }
        return trackSelectionOverrides;
    }

    public void toggleDownload(String description, Uri uri) {

        try {
            // Stored before prepare starts, because onPrepared reads the field rather than
            // receiving the description.
            mDescription = description;
            downloadHelper = getDownloadHelper(uri);
            // Preparation runs asynchronously and reports back through onPrepared or
            // onPrepareError.
            downloadHelper.prepare(VideoDownloadTracker.this);

        } catch (Exception e) {
            // If building or starting the helper throws, pending downloads are cancelled first and
            // the toast is shown afterwards.
            e.printStackTrace();
            try {
                //Limpiar listas
                VideoDownloadSingleton.getInstance().
                        cancelAllPendingDownloads((RTVEAudioApp) context);
                MaterialToast.makeText(((RTVEAudioApp) context).getCurrentActivity(),
                        R.string.video_download_start_error, Toast.LENGTH_LONG)
                        .setBackgroundColor(Color.parseColor("#E2E2E2"))
                        .show();
            } catch (Exception ignore) {
            }
        }
    }

    private DownloadHelper getDownloadHelper(Uri uri) {

        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(uri)
                .build();

        // The renderers factory lets the helper map tracks to renderers for onPrepared, and the
        // media is loaded through the application's cache data source factory.
        return DownloadHelper.forMediaItem(this.context, mediaItem,
                new DefaultRenderersFactory(this.context),
                ((RTVEAudioApp)this.context).getCacheDataSourceFactory());
    }

}
