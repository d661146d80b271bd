/*
 * Drives the Downloads screen of MainActivity through DownloadsHost. Audio rows are put straight
 * into the PodcastDownloaded table, each with a small file at the app's download path, then the
 * screen is started on Downloads and each test acts on the visible list. The fragment drops its
 * adapter and reloads on a background thread, so the loaded and sort helpers poll the
 * RecyclerView's adapter instead of reading it at once. The row helper lays the list out by hand
 * so that view holders exist. The tests cover sort order, single and bulk delete, listener counts
 * on reload, offline progress and offline playback.
 */
package es.sytenex.playradio.Downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.DownloadsAudioAdapter;
import es.sytenex.playradio.Adapter.DownloadsVideoAdapter;
import es.sytenex.playradio.Database.Tables.PodcastDownloaded;
import es.sytenex.playradio.Fragment.DownloadsFragment;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Service.VodAudioPlayerBinder;
import es.sytenex.playradio.Singleton.PodcastDownloaderSingleton;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.LocalKeepHearUtils;
import es.sytenex.playradio.Util.PodcastDownloadedUtils;
import es.sytenex.playradio.Util.VideoDownloadedUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The Downloads screen as the offline start opens it: list, sort, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DownloadsScreenTest {

    @Test
    public void offlineStartListsSortsAndDeletes() throws Exception {
        // Download timestamps of 1000, 3000 and 2000 give an ascending order of Primero, Tercero,
        // Segundo, and the reverse for descending.
        stored("100001", "Primero", 1_000L);
        stored("100002", "Segundo", 3_000L);
        stored("100003", "Tercero", 2_000L);
        MainActivity activity = DownloadsHost.startOnDownloads();
        DownloadsFragment fragment = DownloadsHost.downloadsFragment(activity);
        assertNotNull(fragment);
        assertEquals(3, loaded(fragment, 3));

        sort(activity, R.id.order_by_download_date_asc_container);
        assertEquals(List.of("Primero", "Tercero", "Segundo"), titles(fragment));
        sort(activity, R.id.order_by_download_date_desc_container);
        assertEquals(List.of("Segundo", "Tercero", "Primero"), titles(fragment));

        // the delete button on a row, confirmed, removes its file and row
        row(fragment, 2).findViewById(R.id.delete_download).performClick();
        TestHost.settle(300);
        // After the descending sort, position 2 is Primero, id 100001; confirming with the yes
        // button removes it, leaving Segundo then Tercero.
        DownloadsHost.clickSheetButton(activity.getString(R.string.yes));
        assertEquals(2, loaded(fragment, 2));
        // The file written by stored and the table row must both be gone, not only the list entry.
        assertFalse(new File(PodcastDownloadedUtils.getPodcastDownloadedFilePath(activity, "100001")).exists());
        assertNull(PodcastDownloadedUtils.getPodcastDastabaseItem(activity, "100001"));
        assertEquals(List.of("Segundo", "Tercero"), titles(fragment));
    }

    /** "Delete all" on the video list deletes the stored videos and keeps the stored audios. */
    @Test
    public void deleteAllOnTheVideoListKeepsTheAudios() {
        stored("100001", "Primero", 1_000L);
        MainActivity activity = DownloadsHost.startOnDownloads();
        DownloadsHost.signIn(activity, "espectador@example.org");
        // The video is downloaded through the action sheet by DownloadsHost, which waits for its
        // VIDEO_DOWNLOADED row; stored only writes audio rows.
        DownloadsHost.downloadVideo(activity, "200032");
        DownloadsFragment fragment = DownloadsHost.downloadsFragment(activity);
        // Switches the list to videos; the wait below confirms the swap by the adapter's class.
        fragment.mMultimediaCount.performClick();
        assertTrue(TestHost.settleUntil(() -> fragment.mRecycler.getAdapter() instanceof DownloadsVideoAdapter, 10000));
        // Delete mode, then the select-all container, then the confirm button, in that order.
        fragment.mDelete.performClick();
        activity.findViewById(R.id.downloads_delete_all_container).performClick();
        activity.findViewById(R.id.downloads_delete_delete).performClick();
        // The empty-state view shows once the video list is empty; the audio row inserted first is
        // then checked to have survived.
        assertTrue(TestHost.settleUntil(() -> fragment.mNoResult.getVisibility() == View.VISIBLE, 10000));
        assertNull(VideoDownloadedUtils.getVideoDownloadedDastabaseItem(activity, "200032"));
        assertNotNull(PodcastDownloadedUtils.getPodcastDastabaseItem(activity, "100001"));
    }

    /** Two reloads in a row (the screen refreshed twice as the user comes back) leave one list listening to the downloader. */
    @Test
    public void reloadsLeaveOneListListening() {
        stored("100001", "Primero", 1_000L);
        MainActivity activity = DownloadsHost.startOnDownloads();
        // mListeners is read by reflection, and only DownloadsAudioAdapter entries are counted, so
        // other kinds of listener do not affect the comparison.
        List<?> listeners = ReflectionHelpers.getField(PodcastDownloaderSingleton.getInstance(), "mListeners");
        // the downloader is one per process: earlier tests' screens are still on it
        long before = listeners.stream().filter(l -> l instanceof DownloadsAudioAdapter).count();
        // Two resumes in a row; the count after settling must equal the count before, so each
        // reload has to replace its list's listener rather than add one.
        activity.callActualFragmentResume();
        activity.callActualFragmentResume();
        TestHost.settle(2000);
        assertEquals(before, listeners.stream().filter(l -> l instanceof DownloadsAudioAdapter).count());
    }

    /** Signed in without network, a downloaded audio shows the progress kept in the local table. */
    @Test
    public void offlineProgressComesFromTheLocalTable() {
        stored("100001", "Primero", 1_000L);
        MainActivity activity = DownloadsHost.startOnDownloads();
        DownloadsHost.signIn(activity, "oyente@example.org");
        LocalKeepHearUtils.insertOrUpdateLocalKeepHear(activity, "100001", 60, 240);
        // The network is turned off before the fragment resumes, so its reload runs offline.
        DownloadsHost.wifi(false);
        DownloadsFragment fragment = DownloadsHost.downloadsFragment(activity);
        fragment.onFragmentResume();
        assertEquals(1, loaded(fragment, 1));
        // Progress trace: the row's duration is 240_000 ms, or 240 s, and the local table holds 60
        // s, so 60 * 100 / 240 gives 25.
        ProgressBar progress = row(fragment, 0).findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // 60 s of an audio of 240 s (duration kept in ms)
        assertEquals(25, progress.getProgress());
    }

    /** Offline, tapping a stored audio plays its local file and marks it heard. */
    @Test
    public void tappingAStoredAudioPlaysItsFileOffline() {
        stored("100001", "Primero", 1_000L);
        // the user allowed notifications (the player asks before it starts)
        Shadows.shadowOf(DownloadsHost.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = DownloadsHost.startOnDownloads();
        DownloadsHost.wifi(false);
        DownloadsFragment fragment = DownloadsHost.downloadsFragment(activity);
        // Tapping the card starts playback through the bound VodAudioPlayerService; the wait below
        // polls its binder until a media item is set.
        row(fragment, 0).findViewById(R.id.card).performClick();
        VodAudioPlayerBinder player = MainActivity.getVodAudioPlayerService().getBinder();
        assertTrue(TestHost.settleUntil(() -> player.getPlayer() != null && player.getPlayer().getCurrentMediaItem() != null, 10000));
        assertEquals("100001", player.getVod().getId());
        // The media item's URI must equal the local file path, which shows that the file, not a
        // stream, was queued.
        assertEquals(PodcastDownloadedUtils.getPodcastDownloadedFilePath(activity, "100001"),
                player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        // The row's heard flag must be set once playback has started.
        assertTrue(PodcastDownloadedUtils.getPodcastDastabaseItem(activity, "100001").getIsHear());
    }

    /**
     * Writes three bytes so the file exists at the path the app looks up, then inserts the row
     * directly through the DAO, skipping the download flow. The duration is 240 000 ms, and the
     * download timestamp is what the date sorts order by.
     */
    private static void stored(String id, String title, long downloaded) {
        try {
            File file = new File(PodcastDownloadedUtils.getPodcastDownloadedFilePath(DownloadsHost.app(), id));
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        PodcastDownloaded row = new PodcastDownloaded();
        row.setItemId(id);
        row.setTitle(title);
        row.setDuration(240_000L);
        row.setDateOfEmission("01-02-2026 06:00:00");
        row.setDownloadDateTimestamp(downloaded);
        row.setProgramTitle("Las mañanas de la radio");
        DownloadsHost.app().getDaoSession().getPodcastDownloadedDao().insert(row);
    }

    /**
     * Opens the filter sheet, chooses the option by view id and accepts it.
     */
    private static void sort(MainActivity activity, int option) {
        DownloadsHost.downloadsFragment(activity).mFilter.performClick();
        activity.findViewById(option).performClick();
        activity.findViewById(R.id.downloads_filter_accept).performClick();
        // the filter event drops the list at once; the sorted one comes from a background read
        TestHost.settleUntil(() -> DownloadsHost.downloadsFragment(activity).mRecycler.getAdapter() != null, 10000);
    }

    /** The fragment drops its list and reads the database again on a background thread: waits for the new list, returns its size. */
    private static int loaded(DownloadsFragment fragment, int expected) {
        // Waits up to 10000 ms for an adapter holding the expected number of rows.
        TestHost.settleUntil(() -> fragment.mRecycler.getAdapter() != null && fragment.mRecycler.getAdapter().getItemCount() == expected, 10000);
        // Returns -1 when no adapter came, so the caller's assertEquals fails with a readable
        // value instead of a NullPointerException.
        return fragment.mRecycler.getAdapter() == null ? -1 : fragment.mRecycler.getAdapter().getItemCount();
    }

    private static View row(DownloadsFragment fragment, int position) {
        RecyclerView recycler = fragment.mRecycler;
        // Measuring and laying out at 1080 by 4000 px binds the view holders; without a layout
        // pass, findViewHolderForAdapterPosition has no holder to return for these rows.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the title at each position through row, which lays the list out again on every call.
     */
    private static List<String> titles(DownloadsFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.mRecycler.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(fragment, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}
