/*
 * Loads the live-stations section and shows it as a collapsing header plus a list. getDirectos
 * fetches the section's station list, then each station's own live list, into mLastDirectos, and
 * hands off to configureDirectos with the current time. configureDirectos picks the header item,
 * stores it as the app bar's tag, fills the header views and builds the adapter. That tag is the
 * shared state read by refreshTopImage, the once-a-minute header image timer and both play click
 * handlers. isLoading goes up at the start of getDirectos and down only at the end of
 * configureDirectos, so onFragmentResume does not start a second load while one is running.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.DirectosFragmentAdapter;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Task.LiveNotificationTask;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.View.CastView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Live-stations screen. The first live item of the first station with items fills the collapsing header, and every
 * station's remaining items go to the recycler list.
 */
public class DirectosFragment extends BaseFragment {

    /**
     * Title text that afterViews puts in mTitle; it is filled from the fragment arguments before
     * the views exist.
     */
    public String argTitle;

    public RecyclerView mRecycler;

    public CastView mCastView;

    public TextView mTitle;

    public ImageView mLogoImg;

    public ImageView mBgImg;

    public AppBarLayout mAppBarLayout;

    public TextView mLogoTitle;

    public TextView mLogoSubtitle;

    public View mWatch;

    public TextView mWatchText;

    public ProgressBar mWatchProgress;

    /**
     * Header control handled by clickViewFromInit; configureDirectos shows it only when the
     * section has a start-over base URL and the header item has both an idGolumi and an sgce
     * value.
     */
    public View mViewFromInit;

    /**
     * Each station item from the section page mapped to the items of its own live list, in page
     * order. It is replaced as a whole on each load, and a station whose live list came back null
     * is absent.
     */
    private LinkedHashMap<Item, List<Item>> mLastDirectos;

    /**
     * Handler and runnable of the header image timer; they are set and cleared together, and both
     * are null when no timer is pending.
     */
    private Handler mRefreshTopImageHandler;
    private Runnable mRefreshTopImageRunnable;

    /**
     * True from the start of getDirectos until configureDirectos finishes; onFragmentResume reads
     * it to skip a reload while one is running.
     */
    private boolean isLoading;

    private Context mContext;

    /**
     * Runs once the views are bound: it records the context, wires cast, title and header fade,
     * then starts the first load.
     */
    public void afterViews() {

        mContext = getContext();

        // tagging
        AdobeMobileSingleton.getInstance().sendScreenView(mContext,"Directos",null);

        setupCast();

        mTitle.setText(argTitle);

        // Fades the header background as the bar collapses. Example: total scroll range 300 and
        // app bar y -150 give 1 - ((-150 / 300) * -1) = 0.5 alpha; y 0 gives 1 and y -300 gives 0.
        mAppBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            try {
                float scrollPerc = 1 - ((appBarLayout.getY() / mAppBarLayout.getTotalScrollRange()) * -1);
                mBgImg.setAlpha(scrollPerc);
            }  catch (Exception e) {}
        });

        getDirectos();
    }

    /**
     * The subclass runs this on a background executor. configureDirectos is called at the end
     * whether or not the section was found, which is what lowers isLoading again.
     */
    public void getDirectos() {
        isLoading = true;

        if (EstructuraManager.getEstructura()!=null
                && EstructuraManager.getEstructura().getAppMode()!=null
                && EstructuraManager.getEstructura().getAppMode().getSecciones()!=null
                && EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos()!=null
        ) {
            Api mApiDirectos = Calls.getApi(
                    EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos().getUrlContent()
            );

            if (mApiDirectos != null) {

                // A fresh map on each load, so a station whose fetch returns null drops out
                // instead of keeping old items; if the section API itself returns null, the
                // previous map stays.
                mLastDirectos = new LinkedHashMap();

                for (Item lastDirecto : mApiDirectos.getPage().getItems()) {
                    // Only stations with an HTML URL get a live-list fetch.
                    if (lastDirecto.getHtmlUrl() != null) {

                        String uriStr = lastDirecto.getUri();
                        // Derives the station's live-list URL, e.g. a/station.json becomes
                        // a/station/directos.json; String.replace changes every .json occurrence,
                        // not only the suffix.
                        uriStr = uriStr.replace(".json", "/directos.json");

                        Api mApiDirecto = Calls.getApi(uriStr);
                        if (mApiDirecto != null) {
                            mLastDirectos.put(lastDirecto, mApiDirecto.getPage().getItems());
                        }
                    }
                }

            }
        }

        // Current time from Calls.getMadridDateTime is passed on to the adapter.
        configureDirectos(Calls.getMadridDateTime());

    }

    /**
     * Header and list are rebuilt from mLastDirectos. Stations with an empty list before the first one
     * with items are left out, and that one gives the header item.
     */
    public void configureDirectos(DateTime now) {

        // Any exception here is swallowed, but isLoading is still lowered after the catch.
        try {

            // A null or empty map leaves the current header and list as they were.
            if (mLastDirectos != null && !mLastDirectos.isEmpty()) {

                LinkedHashMap<Item,List<Item>> items = new LinkedHashMap<>();

                Item itemTop = null;
                for (Item item : mLastDirectos.keySet()) {

                    // Example: stations A [], B [b1, b2], C [] give header b1 and rows B -> [b2]
                    // and C -> []; A is left out because it comes before B, while C stays because
                    // the header was already chosen.
                    List<Item> subitems = mLastDirectos.get(item);

                    // Stations with no live items are left out until one gives the header, so
                    // the header's station stays the first row.
                    if (itemTop==null && subitems.isEmpty()) continue;

                    // TOP DIRECTO
                    if (itemTop==null) {
                        itemTop = subitems.get(0);
                        // The tag is the header item that refreshTopImage, clickWatch and
                        // clickViewFromInit read.
                        mAppBarLayout.setTag(itemTop);

                        final String logo = itemTop.getLogo();
                        // Posted so the logo view is laid out and its width and height are known
                        // for the resizer URL; skipping the memory cache and using no disk cache
                        // makes Glide fetch the image again each time.
                        mLogoImg.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext).load(
                                        ResizerUtils.getUrlResizer(mContext,logo,mLogoImg.getWidth(),mLogoImg.getHeight())).
                                        skipMemoryCache(true).
                                        diskCacheStrategy(DiskCacheStrategy.NONE).
                                        into(mLogoImg);
                            }  catch (Exception ignored) {}
                        });

                        refreshTopImage();

                        // Destroy timer
                        if (mRefreshTopImageHandler!=null && mRefreshTopImageRunnable!=null) {
                            mRefreshTopImageHandler.removeCallbacks(mRefreshTopImageRunnable);
                            mRefreshTopImageHandler = null;
                            mRefreshTopImageRunnable = null;
                        }

                        // Run top image refresh timer
                        runRefreshTopImageTimer();

                        mLogoTitle.setText(itemTop.getTitulo());

                        // A header item that is not live offers a notification instead of
                        // playback; see clickWatch.
                        mWatchText.setText(itemTop.isLive() ? R.string.watch_now : R.string.let_me_know);

                        if (itemTop.getCanal()!=null) {
                            mWatchText.setContentDescription(String.format(mContext.getString(R.string.accesibility_play_live_of),itemTop.getTitulo(),itemTop.getCanal()));
                        } else {
                            mWatchText.setContentDescription(String.format(mContext.getString(R.string.accesibility_play_live),itemTop.getTitulo()));
                        }

                        try {
                            // Live items show their percentage; items not yet live show a full
                            // bar.
                            mWatchProgress.setProgress(itemTop.isLive() ? itemTop.getPorcentaje() : 100);
                        } catch (Exception e) {}

                        final String urlbasestartover;
                        if (EstructuraManager.getEstructura() != null
                                && EstructuraManager.getEstructura().getAppMode() != null
                                && EstructuraManager.getEstructura().getAppMode().getSecciones() != null
                                && EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos() != null) {
                            urlbasestartover = EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos().getUrlbasestartover();
                        } else urlbasestartover = null;

                        final String idGolumi = itemTop.getIdGolumi();
                        final String sgce = itemTop.getSgce();

                        // Start-over base URL, idGolumi and sgce must all be non-null for the
                        // control to show.
                        mViewFromInit.setVisibility(
                                urlbasestartover!=null && idGolumi!=null && sgce!=null ? View.VISIBLE : View.GONE
                        );

                        if (itemTop.getCanal()!=null) {
                            mViewFromInit.setContentDescription(String.format(mContext.getString(R.string.accesibility_play_live_of_from_begin),itemTop.getTitulo(),itemTop.getCanal()));
                        } else {
                            mViewFromInit.setContentDescription(String.format(mContext.getString(R.string.accesibility_play_live_from_begin),itemTop.getTitulo()));
                        }

                        // Clears the header station's title; this changes the same key object that
                        // mLastDirectos holds.
                        item.setTitle(null);
                        // The header item is dropped from its station's row; subList is a view
                        // over the fetched list, not a copy.
                        items.put(item,subitems.subList(1,subitems.size()));
                    } else {
                        items.put(item,subitems);
                    }
                }

                // The layout manager is set once and reused across reloads.
                if (mRecycler.getLayoutManager()==null) {
                    WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                    mRecycler.setLayoutManager(mLayoutManager);
                }

                // A new adapter on every load replaces the old one with the rebuilt map, header
                // item and time.
                DirectosFragmentAdapter adapter = new DirectosFragmentAdapter(mContext,items,itemTop,now);
                adapter.setHasStableIds(true);
                mRecycler.setAdapter(adapter);
            }
        } catch (Exception e) {}

        isLoading = false;
    }

    /**
     * Reloads the header background from the tagged item's image; does nothing before a header
     * item exists.
     */
    public void refreshTopImage() {

        try {
            if (mAppBarLayout.getTag()!=null && mAppBarLayout.getTag() instanceof Item) {
                final Item tag = (Item)mAppBarLayout.getTag();
                mBgImg.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext).load(
                                tag.getImagen()).
                                skipMemoryCache(true).
                                diskCacheStrategy(DiskCacheStrategy.NONE).
                                into(mBgImg);
                    }  catch (Exception ignored) {}
                });
            }
        } catch (Exception ignored) {}

    }

    /**
     * Every 60 * 1000 ms the runnable reloads the header image on the main looper and re-posts
     * itself. It stops when configureDirectos or onDestroyView removes it.
     */
    private void runRefreshTopImageTimer() {
        // Refreshes the image, then schedules itself again 60000 ms later through the same handler
        // field.
        mRefreshTopImageRunnable = () -> {
            refreshTopImage();
            mRefreshTopImageHandler.postDelayed(mRefreshTopImageRunnable, 60 *1000);
        };
        // Bound to the main looper so refreshTopImage and its Glide call run on the UI thread,
        // whichever thread started the timer.
        mRefreshTopImageHandler = new Handler(Looper.getMainLooper());
        mRefreshTopImageHandler.postDelayed(mRefreshTopImageRunnable, 60 *1000);
    }

    /**
     * Cast stuff
     */
    private void setupCast() {
        // Needs the context to be a MainActivity; skipped until both context and cast view exist.
        if (mContext!=null && mCastView!=null) {
            ((MainActivity) mContext).setupCast(mCastView);
        }
    }

    /**
     * Launches the header item together with the live items of the first list row, with the last
     * launcher argument true. clickWatch differs in passing false and in first checking that the
     * header item is live.
     */
    public void clickViewFromInit() {
        try {
            if (mContext!=null && mAppBarLayout.getTag()!=null && mAppBarLayout.getTag() instanceof Item) {
                final Item tag = (Item) mAppBarLayout.getTag();

                List<Item> items = null;
                if (mRecycler.getAdapter()!=null
                        && mRecycler.getAdapter() instanceof DirectosFragmentAdapter
                        && ((DirectosFragmentAdapter)mRecycler.getAdapter()).getItems()!=null) {
                    Collection<List<Item>> itemLists = ((DirectosFragmentAdapter)mRecycler.getAdapter()).getItems().values();
                    // An empty map throws NoSuchElementException here, and the outer catch ends
                    // the click without launching anything.
                    List<Item> firstValue = itemLists.iterator().next();
                    if (firstValue!=null) {
                        items = new ArrayList();
                        for (Item item : firstValue) {
                            if (item.isLive()) items.add(item);
                        }
                    }
                }

                if (items!=null) {
                    // The header item goes first, ahead of the filtered items: header h and row [x
                    // live, y not live] give [h, x].
                    items.add(0,tag);
                }

                // Cast launcher when the activity reports a cast connection, otherwise the local
                // player.
                if (((BaseActivity) mContext).isCastConnected()) {
                    CastLauncherUtils.launchLiveVideo(mContext, tag, items,true);
                } else {
                    PlayerLauncherUtils.launchLiveVideo(mContext, tag, items,true);
                }

            }
        } catch (Exception ignored) {}
    }

    public void clickWatch() {

        try {
            if (mContext!=null && mAppBarLayout.getTag()!=null && mAppBarLayout.getTag() instanceof Item) {
                final Item tag = (Item) mAppBarLayout.getTag();
                // A header item that is not live opens a yes/no sheet instead; yes starts
                // LiveNotificationTask with the context and item, no only closes it.
                if (tag.isLive()) {

                    List<Item> items = null;
                    if (mRecycler.getAdapter()!=null
                            && mRecycler.getAdapter() instanceof DirectosFragmentAdapter
                            && ((DirectosFragmentAdapter)mRecycler.getAdapter()).getItems()!=null) {
                        Collection<List<Item>> itemLists = ((DirectosFragmentAdapter)mRecycler.getAdapter()).getItems().values();
                        List<Item> firstValue = itemLists.iterator().next();
                        if (firstValue!=null) {
                            items = new ArrayList();
                            for (Item item : firstValue) {
                                if (item.isLive()) items.add(item);
                            }
                        }
                    }

                    if (items!=null) {
                        items.add(0,tag);
                    }

                    if (((BaseActivity) mContext).isCastConnected()) {
                        CastLauncherUtils.launchLiveVideo(mContext, tag, items,false);
                    } else {
                        PlayerLauncherUtils.launchLiveVideo(mContext, tag, items,false);
                    }
                } else {

                    new DialogSheet2(mContext)
                            .setTitle(R.string.alert)
                            .setMessage(R.string.live_begin_advertisement)
                            .setPositiveButton(R.string.yes, v -> {
                                try {
                                    new LiveNotificationTask().execute(mContext, tag);
                                } catch (Exception ignored) {}
                            })
                            .setNegativeButton(R.string.no, v -> {

                            })
                            .setIconResource(R.drawable.baseline_info_outline_black_36)
                            .setBackgroundColor(Color.parseColor("#e1e1e1"))
                            .setPositiveButtonColor(Color.parseColor("#ff4200"))
                            .setNegativeButtonColor(Color.parseColor("#262626"))
                            .setColoredNavigationBar(true).show();

                }
            }
        } catch (Exception ignored) {}

    }

    /**
     * Needs the context to be a MainActivity.
     */
    public void clickBack() {
        ((MainActivity)mContext).onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // Stops the header timer so no refresh is left pending once the view is torn down.
        if (mRefreshTopImageHandler!=null && mRefreshTopImageRunnable!=null) {
            mRefreshTopImageHandler.removeCallbacks(mRefreshTopImageRunnable);
            mRefreshTopImageHandler = null;
            mRefreshTopImageRunnable = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onFragmentResume() {

        setupCast();

        // tagging
        AdobeMobileSingleton.getInstance().sendScreenView(mContext,"Directos",null);

        // mRecycler is null while views are not bound, so a resume before binding or after
        // onDestroyView does not load; isLoading prevents overlapping loads.
        if (!isLoading && mRecycler!=null) {
            getDirectos();
        }

    }
}
