/*
 * Lists the user's downloaded podcasts or videos in one list, merging downloads still in progress
 * (from the downloader singletons) with finished ones read from the database, and switches between
 * the two kinds when the count label is tapped. afterViews registers the fragment with both
 * singletons and does the first load. Each later rebuild is resetList followed by getDownloads.
 * Rebuilds are triggered by download callbacks, by filter or delete events from the EventBus
 * (registered only between onStart and onStop), by a resume, or by the toggle. The host context
 * must be a MainActivity, since the click handlers cast it, and all listeners are removed again in
 * onDestroyView.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Activity.SplashActivity_;
import es.sytenex.playradio.Adapter.DownloadsAudioAdapter;
import es.sytenex.playradio.Adapter.DownloadsVideoAdapter;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Comparator.DownloadAudioDateAscComparator;
import es.sytenex.playradio.Comparator.DownloadAudioDateDescComparator;
import es.sytenex.playradio.Comparator.DownloadVideoDateAscComparator;
import es.sytenex.playradio.Comparator.DownloadVideoDateDescComparator;
import es.sytenex.playradio.CustomObject.DownloadItem;
import es.sytenex.playradio.Database.Tables.PodcastDownloaded;
import es.sytenex.playradio.Database.Tables.VideoDownloaded;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownload;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownloadListener;
import es.sytenex.playradio.Event.DownloadsDeleteEvent;
import es.sytenex.playradio.Event.DownloadsFilterEvent;
import es.sytenex.playradio.Listener.IOnPodcastDownloadListener;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Singleton.PodcastDownloaderSingleton;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.PodcastDownloadedUtils;
import es.sytenex.playradio.Util.VideoDownloadedUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends BaseFragment implements
        VideoActiveDownloadListener, IOnPodcastDownloadListener {

    /**
     * Filter codes arrive through DownloadsFilterEvent. Any other value, including the initial 0,
     * leaves the list unsorted, with active downloads ahead of stored ones.
     */
    public static final int FILTER_BY_DOWNLOAD_DATE_ASC = 1;
    public static final int FILTER_BY_DOWNLOAD_DATE_DESC = 2;

    // Number of columns used on tablets
    private static final int TABLET_SPAN_COUNT = 3;

    /**
     * Starts at 0, meaning no sort. It survives rebuilds and the video/audio toggle, and
     * clickFilter passes it to MainActivity along with the request to show the filter panel.
     */
    private int mLastFilter;

    // Tapping the count switches the list between videos and audios.
    private boolean mShowVideos;

    /**
     * Set in afterViews. Every load and click handler relies on it, and the click handlers cast it
     * to MainActivity.
     */
    private Context mContext;

    /**
     * These view fields are assigned by id in the subclass once the view exists and are set back
     * to null after the view is destroyed, which is why later callbacks check mRecycler for null.
     */
    public RecyclerView mRecycler;

    public View mNoResult;

    public View mMenuContainer;

    public TextView mMultimediaCount;

    public ImageView mDelete;

    public ImageView mFilter;

    /**
     * Runs after the views are bound. It registers this fragment with both downloader singletons
     * so their events rebuild the list. It then does the first load without resetList, since no
     * adapter exists yet. Any exception in the accessibility setup that follows is ignored.
     */
    public void afterViews() {

        mContext = getContext();

        AdobeMobileSingleton.getInstance().sendScreenView(mContext, "Descargas", null);

        PodcastDownloaderSingleton.getInstance().addListener(this);
        VideoDownloadSingleton.getInstance().putVideoActiveDownloadListener(this);

        getDownloads();

        try {
            mDelete.setContentDescription(mContext.getString(R.string.accesibility_button_delete_all_downloads));
            mFilter.setContentDescription(mContext.getString(R.string.accesibility_button_filters));

            // Gives the count label a labelled click action, so accessibility services announce
            // that activating it switches between videos and audios.
            mMultimediaCount.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    AccessibilityNodeInfo.AccessibilityAction accessibilityAction = new
                            AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                            mContext.getString(R.string.accesibility_change_videos_audios_alternate));
                    info.addAction(accessibilityAction);
                }
            });
        } catch(Exception e){}
    }

    /**
     * mShowVideos starts false, so the first load shows audios.
     */
    private void getDownloads() {
        if (mShowVideos) {
            getVideoDownloaded();
        } else {
            getAudioDownloaded();
        }
    }

    /**
     * The subclass runs this database read on a background thread, and configureAudioDownloaded
     * then applies the result on the UI thread.
     */
    public void getAudioDownloaded() {

        configureAudioDownloaded(PodcastDownloadedUtils.getAllPodcastDastabaseItem(mContext));
    }

    public void getVideoDownloaded() {

        configureVideoDownloaded(VideoDownloadedUtils.getAllVideoDownloadedDastabaseItem(mContext));
    }

    /**
     * Builds the audio list from active podcast downloads first, then each stored podcast
     * converted to an Item. For example, 2 active and 3 stored give 5 items and the count label
     * shows 5. An empty result hides the recycler and shows the no-result view, and any exception
     * during the build also shows that view.
     */
    public void configureAudioDownloaded(List<PodcastDownloaded> podcastDownloadedList) {

        try {
            List<Item> itemList = new ArrayList<>();

            if (PodcastDownloaderSingleton.getInstance().getActivePodcastDownloads() != null && !PodcastDownloaderSingleton.getInstance().getActivePodcastDownloads().isEmpty()) {
                itemList.addAll(PodcastDownloaderSingleton.getInstance().getActivePodcastDownloads());
            }
            if (podcastDownloadedList != null) {
                for (PodcastDownloaded podcastDownloaded : podcastDownloadedList) {
                    itemList.add(podcastDownloaded.getItemFromThis());
                }
            }

            if (!itemList.isEmpty()) {
                setResultErrorVisibility(false);
                mRecycler.setVisibility(View.VISIBLE);
                mMultimediaCount.setText(getString(R.string.count_audio_info, String.valueOf(itemList.size())));

                RecyclerView.LayoutManager layoutManager;
                if (DeviceUtils.isTablet(mContext)) {
                    layoutManager = new GridLayoutManager(mContext, TABLET_SPAN_COUNT);

                    // Each call adds a new margin decoration. resetList removes all decorations
                    // before the next load, otherwise margins would stack up on every rebuild.
                    RecyclerView.ItemDecoration itemDecoration = new LayoutMarginDecoration(TABLET_SPAN_COUNT, getResources().getDimensionPixelSize(R.dimen.downloads_fragment_adapter_margin));
                    mRecycler.addItemDecoration(itemDecoration);
                    mRecycler.setLayoutManager(layoutManager);
                } else {
                    layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                    mRecycler.setLayoutManager(layoutManager);
                }

                // Sorting only reorders items already counted. With mLastFilter at 0 the order
                // stays active downloads first, then stored items as the database returned them.
                if (mLastFilter == FILTER_BY_DOWNLOAD_DATE_ASC) {
                    Collections.sort(itemList, new DownloadAudioDateAscComparator());
                } else if (mLastFilter == FILTER_BY_DOWNLOAD_DATE_DESC) {
                    Collections.sort(itemList, new DownloadAudioDateDescComparator());
                }

                DownloadsAudioAdapter downloadsAdapter = new DownloadsAudioAdapter(mContext, itemList);
                downloadsAdapter.setHasStableIds(true);
                mRecycler.setAdapter(downloadsAdapter);
            } else {
                mMultimediaCount.setText(getString(R.string.count_audio_info, "0"));
                mRecycler.setVisibility(View.GONE);
                setResultErrorVisibility(true);
            }
        } catch(Exception e ) {
            setResultErrorVisibility(true);
        }
    }

    /**
     * Same steps as configureAudioDownloaded, except both sources are mapped into DownloadItem:
     * active downloads from their API item and stored ones from their database row. This lets one
     * adapter and one comparator handle both.
     */
    public void configureVideoDownloaded(List<VideoDownloaded> videoDownloadedList) {

        try {
            List<DownloadItem> itemList = new ArrayList<>();

            if (VideoDownloadSingleton.getInstance().getActiveDownloads() != null && !VideoDownloadSingleton.getInstance().getActiveDownloads().isEmpty()) {
                for (VideoActiveDownload videoActiveDownload : VideoDownloadSingleton.getInstance().getActiveDownloads()) {
                    DownloadItem item = new DownloadItem();
                    item.setFieldsFromItem(videoActiveDownload.getApiItem());

                    itemList.add(item);
                }
            }
            if (videoDownloadedList != null) {
                for (VideoDownloaded videoDownloaded : videoDownloadedList) {
                    DownloadItem item = new DownloadItem();
                    item.setFieldsFromVideoDownloaded(videoDownloaded);

                    itemList.add(item);
                }
            }

            if (!itemList.isEmpty()) {
                setResultErrorVisibility(false);
                mRecycler.setVisibility(View.VISIBLE);
                mMultimediaCount.setText(getString(R.string.count_video_info, String.valueOf(itemList.size())));

                RecyclerView.LayoutManager layoutManager;
                if (DeviceUtils.isTablet(mContext)) {
                    layoutManager = new GridLayoutManager(mContext, TABLET_SPAN_COUNT);

                    // As in the audio list, resetList removes this decoration before the next
                    // load.
                    RecyclerView.ItemDecoration itemDecoration = new LayoutMarginDecoration(TABLET_SPAN_COUNT, getResources().getDimensionPixelSize(R.dimen.downloads_fragment_adapter_margin));
                    mRecycler.addItemDecoration(itemDecoration);
                    mRecycler.setLayoutManager(layoutManager);
                } else {
                    layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                    mRecycler.setLayoutManager(layoutManager);
                }

                if (mLastFilter == FILTER_BY_DOWNLOAD_DATE_ASC) {
                    Collections.sort(itemList, new DownloadVideoDateAscComparator());
                } else if (mLastFilter == FILTER_BY_DOWNLOAD_DATE_DESC) {
                    Collections.sort(itemList, new DownloadVideoDateDescComparator());
                }

                DownloadsVideoAdapter downloadsAdapter = new DownloadsVideoAdapter(mContext, itemList);
                downloadsAdapter.setHasStableIds(true);
                mRecycler.setAdapter(downloadsAdapter);
            } else {
                mMultimediaCount.setText(getString(R.string.count_video_info, "0"));
                mRecycler.setVisibility(View.GONE);
                setResultErrorVisibility(true);
            }
        } catch(Exception e ) {
            setResultErrorVisibility(true);
        }
    }

    /**
     * Clears the current list so the next load starts clean. The adapter is cast to the matching
     * singleton's listener type and unregistered from it, then all item decorations are removed
     * and the layout manager and adapter are cleared. With no adapter set, nothing happens.
     */
    public void resetList() {
        try {
            if (mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof DownloadsVideoAdapter) {

                VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener) mRecycler.getAdapter());
                if (mRecycler.getItemDecorationCount() != 0) {
                    // Removes decorations from the last index down, so each removal does not shift
                    // the indices still to visit.
                    for (int i = mRecycler.getItemDecorationCount() - 1; i >= 0; i--) {
                        mRecycler.removeItemDecorationAt(i);
                    }
                }

                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } else if (mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof DownloadsAudioAdapter) {

                PodcastDownloaderSingleton.getInstance().removeListener((IOnPodcastDownloadListener) mRecycler.getAdapter());
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = mRecycler.getItemDecorationCount() - 1; i >= 0; i--) {
                        mRecycler.removeItemDecorationAt(i);
                    }
                }

                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            }
        } catch (Exception e){};
    }

    /**
     * Any exception here, for example after the view fields are cleared, is ignored.
     */
    public void setResultErrorVisibility(boolean showError) {
        try {
            if (showError) {
                mNoResult.setVisibility(View.VISIBLE);
            } else {
                mNoResult.setVisibility(View.GONE);
            }
        } catch (Exception e) {}
    }

    /**
     * Flips between videos and audios and rebuilds the list; the chosen filter carries over to the
     * other kind.
     */
    public void clickMultimediaCount() {
        mShowVideos = !mShowVideos;
        resetList();
        getDownloads();
    }

    /**
     * An adapter is set only after a load that found items, so the filter panel opens only while a
     * list is shown.
     */
    public void clickFilter() {
        if (mRecycler != null && mRecycler.getAdapter() != null) {
            ((MainActivity) mContext).setVisibilityOfDownloadsFilterInclude(mLastFilter, true);
        }
    }

    /**
     * Same guard as clickFilter: the delete-all panel opens only while a list is shown.
     */
    public void clickDelete() {
        if (mRecycler != null && mRecycler.getAdapter() != null) {
            ((MainActivity) mContext).setVisibilityOfDownloadsDeleteInclude(true);
        }
    }

    public void clickGoSearch() {
        ((MainActivity) mContext).goSearchFragment();
    }

    /**
     * When MainActivity's goToDownloadsAtInit flag is set, closing starts SplashActivity_ and
     * finishes the activity. Otherwise it switches to the portada fragment.
     */
    public void clickClose() {
        if (((MainActivity) mContext).goToDownloadsAtInit) {
            SplashActivity_.intent(mContext).start();
            ((MainActivity) mContext).finish();
        } else {
            ((MainActivity) mContext).goPortadaFragment();
        }
    }

    /**
     * Unregisters this fragment and the current adapter from both singletons so their events stop
     * reaching this view. This must run while mRecycler is still set; the subclass clears it only
     * after calling this method.
     */
    @Override
    public void onDestroyView() {
        try {
            VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener(this);
            if (mRecycler != null && mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof DownloadsVideoAdapter) {
                VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener) mRecycler.getAdapter());
            }

            PodcastDownloaderSingleton.getInstance().removeListener(this);
            if (mRecycler != null && mRecycler.getAdapter() != null&& mRecycler.getAdapter() instanceof DownloadsAudioAdapter) {
                PodcastDownloaderSingleton.getInstance().removeListener((IOnPodcastDownloadListener) mRecycler.getAdapter());
            }
        } catch (Exception e) {}
        super.onDestroyView();
    }

    /**
     * Because the parameter type is Object, every event posted on the default bus while registered
     * arrives here on the main thread and is told apart by type. A filter event stores the new
     * filter and rebuilds the list with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {

        try {
            if (event instanceof DownloadsFilterEvent) {
                mLastFilter = ((DownloadsFilterEvent) event).getFilter();
                resetList();
                getDownloads();
            } else if (event instanceof DownloadsDeleteEvent) {
                // Deletes only the stored items of the list shown (videos or podcasts), not active
                // downloads. The list is rebuilt only when the stored list was non-null.
                if (((DownloadsDeleteEvent) event).isDeleteAll()) {
                    if (mContext != null && mShowVideos) {
                        List<VideoDownloaded> videoDownloadedList = VideoDownloadedUtils.getAllVideoDownloadedDastabaseItem(mContext);
                        if (videoDownloadedList != null) {
                            for (VideoDownloaded videoDownloaded : videoDownloadedList) {
                                VideoDownloadedUtils.deleteVideoDownloaded(mContext, videoDownloaded.getItemId());
                            }
                            resetList();
                            getDownloads();
                        }
                    } else if (mContext != null) {
                        List<PodcastDownloaded> podcastDownloadedList = PodcastDownloadedUtils.getAllPodcastDastabaseItem(mContext);
                        if (podcastDownloadedList != null) {
                            for (PodcastDownloaded podcastDownloaded : podcastDownloadedList) {
                                PodcastDownloaderSingleton.getInstance().deletePodcast(mContext, podcastDownloaded.getItemFromThis());
                            }
                            resetList();
                            getDownloads();
                        }
                    }
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so events posted while stopped are not
        // delivered; onFragmentResume rebuilds the list anyway.
        try {EventBus.getDefault().register(this);} catch (Exception e) {}
    }

    @Override
    public void onStop() {
        super.onStop();
        try {EventBus.getDefault().unregister(this);} catch (Exception e) {}
    }

    //VideoActiveDownloadListener
    @Override
    public void onVideoDownloadProgressUpdate(VideoActiveDownload miniVideoActiveDownload, int progress) {
    }

    /**
     * Progress updates do not rebuild the list. Completion, error, delete and cancel each do a
     * full reset and reload.
     */
    @Override
    public void onVideoDownloadComplete(VideoActiveDownload miniVideoActiveDownload) {
        resetList();
        getDownloads();
    }

    @Override
    public void onVideoDownloadError(VideoActiveDownload miniVideoActiveDownload) {
        resetList();
        getDownloads();
    }

    @Override
    public void onVideoDownloadDelete(Item apiItem) {
        resetList();
        getDownloads();
    }

    @Override
    public void onVideoDownloadsCancel() {
        resetList();
        getDownloads();
    }

    /**
     * Rebuilds only while the view exists, since mRecycler is null after onDestroyView, and sends
     * the screen view again on every resume.
     */
    @Override
    public void onFragmentResume() {

        if (mRecycler != null) {
            resetList();
            getDownloads();
        }

        AdobeMobileSingleton.getInstance().sendScreenView(mContext, "Descargas", null);
    }

    //PODCASTDOWNLOADERLISTENER
    @Override
    public void onStartPodcastDownload(Item item) {
        // The podcast callbacks follow the video ones: every state change except progress triggers
        // a full reset and reload.
        resetList();
        getDownloads();
    }

    @Override
    public void onCancelDownloadPodcast(Item item) {
        resetList();
        getDownloads();
    }

    @Override
    public void onCompleteDownloadPodcast(Item item) {
        resetList();
        getDownloads();
    }

    @Override
    public void onErrorDownloadPodcast(Item item, com.downloader.Error error) {
        resetList();
        getDownloads();
    }

    @Override
    public void onDeletePodcast(Item item) {
        resetList();
        getDownloads();
    }

    @Override
    public void onProgressUpdate(Item item, int i) {
    }
}
