/*
 * Shows a swipeable carousel: a ViewPager2 holds one fragment per Item and a TabLayout with empty
 * tabs tracks the current page. setData clears the pager and starts GetDataTask, which fetches the
 * Api on a worker thread, puts the first page entry's getItemDestacado() item first and its
 * collection items after it, caps the list at twenty, then posts setupPager to the main thread
 * and, one second later, refreshSeguirViendo. The adapter records each fragment it hands out in
 * cachedFragment by position, and page selection and refreshSeguirViendo both work through that
 * map. mPager and mTabLayout must be assigned, and afterViews run, before the carousel can appear.
 */
package es.sytenex.playradio.View;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.SparkGetPreviewsResponseItem;
import es.sytenex.playradio.Event.VideoPrevEvent;
import es.sytenex.playradio.Fragment.ColeccionDestacadoFragment;
import es.sytenex.playradio.Fragment.ColeccionDestacadoFragment_;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Util.GigyaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class ColeccionDestacadoView extends RelativeLayout {

    /**
     * Cap on pages: GetDataTask keeps only the first twenty of the combined list, so one
     * getItemDestacado() item plus 25 collection items (26 in all) leaves that item and the first
     * 19 collection items.
     */
    private static final int MAX_ITEM_COUNT = 20;


    /**
     * Assigned from outside once the layout is inflated; while still null, afterViews and setData
     * fail inside their try blocks and do no work.
     */
    public ViewPager2 mPager;
    public TabLayout mTabLayout;


    /**
     * Stored by setData, even when the URL is null, and read only when setupPager builds a new
     * adapter.
     */
    private FragmentManager mFragmentManager;

    /**
     * Set in afterViews; setupPager casts it to BaseActivity to get the lifecycle for the adapter,
     * so the view must live in a BaseActivity context.
     */
    private Context mContext;

    /**
     * URL of the latest setData call; GetDataTask checks it in execute and reads it again on the
     * worker thread.
     */
    private String mUrlContent;

    /**
     * Items last handed to setupPager; onPageSelected does nothing while this is null, that is,
     * before the first load finishes.
     */
    private List<Item> mDefItems;


    // Fragments created by the pager, keyed by page position
    private HashMap<Integer, ColeccionDestacadoFragment> cachedFragment = new HashMap<>();

    /**
     * Kept so setupPager can detach the previous mediator before binding a new one to the same
     * TabLayout and pager.
     */
    private TabLayoutMediator mTabLayoutMediator;



    public ColeccionDestacadoView(Context context) {
        super(context);
    }

    public ColeccionDestacadoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColeccionDestacadoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run after mPager is set. On each page selection, once items are loaded, the callback
     * broadcasts VideoPrevEvent(1) on the default EventBus and then asks the fragment cached for
     * that position to configPreview.
     */
    public void afterViews() {
        mContext = getContext();
        try {

            mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        if(mDefItems != null && mPager != null) {
                            EventBus.getDefault().post(new VideoPrevEvent(1));

                            // A position whose fragment has not been created yet yields null and
                            // is skipped.
                            ColeccionDestacadoFragment fragment = cachedFragment != null && !cachedFragment.isEmpty() ? cachedFragment.get(position) : null;
                            if(fragment != null) {
                                fragment.configPreview();
                            }
                        }
                    } catch (Exception e) {

                    }
                    // Reached even when the block above throws, since the exception is caught
                    // there.
                    super.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }
            });

        } catch (Exception e) { }
    }


    /**
     * A null URL is ignored apart from storing the fragment manager. Otherwise the adapter is
     * removed and the cache emptied first, because createFragment reuses any cached fragment at
     * the same position: without the clear, page 0 of a new URL would get the old page-0 fragment.
     */
    public void setData(String url, FragmentManager mFragmentManager) {
        try {
            this.mFragmentManager = mFragmentManager;
            if(url != null) {
                mPager.setAdapter(null);
                cachedFragment.clear();
                mUrlContent = url;
                // The pager stays empty until GetDataTask posts setupPager.
                new GetDataTask().execute();
            }
        } catch (Exception e) { }
    }

    /**
     * Does nothing until fragments exist. When isLogin() is true, the work waits for
     * checkSaveIdTokenAndExecute: on success the fragments' items go to GetSeguirViendoTask; on
     * error, or when not logged in, every fragment gets resetWatchProgress.
     */
    public void refreshSeguirViendo() {
        try {
            if(cachedFragment != null && !cachedFragment.isEmpty()) {
                if(GigyaUtils.isLogin()) {
                    GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                        @Override
                        public void onSuccess() {
                            try {
                                // Fragments with no item are skipped; HashMap order does not
                                // matter because results are matched back by multimedia id, not by
                                // position.
                                List<Item> items = new ArrayList<>();
                                for (ColeccionDestacadoFragment fragment : cachedFragment.values()) {
                                    Item item = fragment.getItem();
                                    if (item != null) {
                                        items.add(item);
                                    }
                                }
                                // With no items there is nothing to ask for, so no request is made
                                // and the shown progress is left as it is.
                                if (!items.isEmpty()) {
                                    new GetSeguirViendoTask().execute(items);
                                }
                            } catch (Exception e) { }
                        }

                        @Override
                        public void onError() {
                            try {
                                for (ColeccionDestacadoFragment fragment : cachedFragment.values()) {
                                    fragment.resetWatchProgress();
                                }
                            } catch (Exception e) { }
                        }
                    });
                } else {
                    // Logged out: clear any progress shown.
                    for (ColeccionDestacadoFragment fragment : cachedFragment.values()) {
                        fragment.resetWatchProgress();
                    }
                }
            }
        } catch (Exception e) { }
    }


    ////////////////////////////////////////
    // METHODS
    ////////////////////////////////////////

    private static void runOnWorkerThread(Runnable task) {
        // Each call makes its own single-thread executor; shutdown right after execute still lets
        // the submitted task finish, and then the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(task);
        executor.shutdown();
    }

    /**
     * Runs on the main thread because GetDataTask posts it there. Replaces the adapter and sets
     * the off-screen limit to the item count so every page's fragment is kept alive; GetDataTask
     * only passes non-empty lists, so the limit is at least 1.
     */
    private void setupPager(List<Item> items, HashMap<String, SparkGetPreviewsResponseItem> prevs) {
        if(items != null) {
            try {
                mDefItems = items;

                mPager.setAdapter(new ColeccionDestacadoPager(mFragmentManager, ((BaseActivity) mContext).getLifecycle(), items, prevs));
                mPager.setOffscreenPageLimit(items.size());

                // Detaching the old mediator stops it from also repopulating tabs when the
                // TabLayout or adapter changes.
                if(mTabLayoutMediator != null) {
                    mTabLayoutMediator.detach();
                }
                // The configure callback is empty, so tabs carry no text or icon; attach() creates
                // one tab per page.
                mTabLayoutMediator = new TabLayoutMediator(mTabLayout, mPager, (tab, position) -> {
                });
                mTabLayoutMediator.attach();

                // getChildAt(0) is the strip holding the tab views; each tab gets the same dimen
                // margin on left and right and none on top and bottom, and requestLayout applies
                // it.
                for(int i = 0; i < mTabLayout.getTabCount(); i++) {
                    View tab = ((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(i);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                    layoutParams.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_destacado_tab_layout_margin), 0, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_destacado_tab_layout_margin), 0);
                    tab.requestLayout();
                }

            } catch (Exception e) { }
        }
    }



    ////////////////////////////////////////
    // CLASSES
    ////////////////////////////////////////

    class ColeccionDestacadoPager extends FragmentStateAdapter  {

        private List<Item> mItemList;
        private HashMap<String, SparkGetPreviewsResponseItem> mPrevs;

        /**
         * The lifecycle comes from the hosting BaseActivity.
         */
        public ColeccionDestacadoPager(FragmentManager fragmentManager, Lifecycle lifecycle, List<Item> items, HashMap<String, SparkGetPreviewsResponseItem> prevs) {
            super(fragmentManager, lifecycle);
            mItemList = items;
            mPrevs = prevs;
        }

        /**
         * Reuses a cached fragment for the position if there is one, otherwise builds a new one.
         * Either way setData gives it the Item, its position and a preview looked up in mPrevs by
         * a playlist URL made from the item's last multimedia id, or null when mPrevs or that
         * multimedia is missing.
         */
        @Override
        public Fragment createFragment(int position) {
            ColeccionDestacadoFragment fragment = null;
            if(cachedFragment != null && !cachedFragment.isEmpty() && cachedFragment.containsKey(position)) {
                fragment = cachedFragment.get(position);
            } else {
                fragment = ColeccionDestacadoFragment_.builder().build();
            }
            Item item = mItemList.get(position);
            fragment.setData(item, position, mPrevs != null && item.getLastMultimedia() != null ? mPrevs.get(String.format("https://ztnr.sytenex.es/ztnr/%s.m3u8", item.getLastMultimedia().getId())) : null);
            // Overwrites any entry at the same position, so the map holds at most one fragment per
            // page.
            cachedFragment.put(position, fragment);
            return fragment;
        }

        /**
         * A null list means no pages.
         */
        @Override
        public int getItemCount() {
            return mItemList != null ? mItemList.size() : 0;
        }
    }


    /**
     * Loads and prepares the page list off the main thread; all view work is posted back to the
     * main looper.
     */
    class GetDataTask {

        public void execute() {
            if(mUrlContent != null) {
                runOnWorkerThread(() -> {
                    try {
                        // Blocking fetch on the worker thread; a null result leaves the pager
                        // empty.
                        Api api = Calls.getApi(mUrlContent);
                        if(api != null) {
                            List<Item> list = new ArrayList<>();
                            // Only the first entry of the page's items is read; if there is none,
                            // get(0) throws, the exception is caught below and nothing is shown.
                            if(api.getPage().getItems().get(0).getItemDestacado() != null) {
                                list.add(api.getPage().getItems().get(0).getItemDestacado());
                            }
                            if(api.getPage().getItems().get(0).getCollectionItems() != null && !api.getPage().getItems().get(0).getCollectionItems().isEmpty()) {
                                list.addAll(api.getPage().getItems().get(0).getCollectionItems());
                            }

                            if(!list.isEmpty()) {
                                // subList returns a view of the first twenty entries.
                                if (list.size() > MAX_ITEM_COUNT) {
                                    list = list.subList(0, MAX_ITEM_COUNT);
                                }

                                List<String> prevsIds = new ArrayList<>();
                                for(Item item : list) {
                                    if(item.getLastMultimedia() != null && item.getLastMultimedia().getId() != null && item.getLastMultimedia().getContentType() != null && item.getLastMultimedia().getContentType().equals("video")) {
                                        prevsIds.add(item.getLastMultimedia().getId());
                                    }
                                }

                                if(list != null && !list.isEmpty()) {
                                    List<Item> finalList1 = list;
                                    // Views may only be touched on the main thread; finalList1
                                    // gives the lambda an effectively final reference.
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.post(() -> setupPager(finalList1, null));

                                    // Give the pager time to create its fragments before loading watch progress
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> refreshSeguirViendo(), 1000);
                                }

                            }

                        }
                    } catch (Exception e) { }
                });
            }
        }
    }


    /**
     * Fetches history for the given items on a worker thread and applies it to every cached
     * fragment on the main thread.
     */
    class GetSeguirViendoTask {

        public void execute(List<Item> items) {
            if(items != null && cachedFragment != null) {

                runOnWorkerThread(() -> {
                    // Only items with a last multimedia are sent, and the list holds those
                    // multimedia objects rather than the items themselves.
                    List<Item> multimedias = new ArrayList<>();
                    for(Item item : items) {
                        if(item.getLastMultimedia() != null) {
                            multimedias.add(item.getLastMultimedia());
                        }
                    }

                    // Blocking call; the result is keyed by multimedia id, as the lookup below
                    // uses it.
                    HashMap<String, Item> prevs = Calls.getHistoricIds(multimedias);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            // With a result, each fragment whose item has a last multimedia gets
                            // the entry for that id, or null if the id is absent; with no result,
                            // every fragment is reset.
                            if(prevs != null && cachedFragment != null && !cachedFragment.isEmpty() ) {
                                for (ColeccionDestacadoFragment fragment : cachedFragment.values()) {
                                    Item item = fragment.getItem();
                                    if(item != null && item.getLastMultimedia() != null) {
                                        fragment.configSeguirViendo(prevs.get(item.getLastMultimedia().getId()));
                                    }
                                }
                            } else {
                                if(cachedFragment != null && !cachedFragment.isEmpty() ) {
                                    for (ColeccionDestacadoFragment fragment : cachedFragment.values()) {
                                        fragment.resetWatchProgress();
                                    }
                                }
                            }
                        } catch (Exception e) { }
                    });
                });
            }
        }
    }

}
