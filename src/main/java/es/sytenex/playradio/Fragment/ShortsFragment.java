/*
 * Shows a pager of short items loaded page by page from argUrl. afterViews closes the app's open
 * players, sets the title, registers the page callback and loads page 1 through getItems.
 * configureItems builds the adapter on the first non-empty result and appends later results to it.
 * Selecting a page starts that page's player through cachedFragment. Reaching the last item loads
 * the next page when pagination is on and no load is running. Swipe refresh resets to page 1 with
 * a fresh adapter. isPagerLoading, enablePagination and pagerLastPage are shared by these paths.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Event.ShortEvent;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.RTVEAudioApp;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShortsFragment extends BaseFragment
        implements  SwipeRefreshLayout.OnRefreshListener
{

    private Context mContext;
    private boolean isPagerLoading = false;
    private boolean enablePagination;
    private int pagerLastPage = 1;
    public String argTitle;
    public TextView mTitle;
    public ViewPager2 mPager;
    public TextView mNoResult;
    public SwipeRefreshLayout mSwipeRefreshLayout;

    public String argUrl;

    /**
     * Maps adapter position to its page fragment. It is filled by createFragment and read on
     * selection to start that page's player. No shown code removes entries; each entry is replaced
     * when its position's fragment is created again.
     */
    private final HashMap<Integer, ShortFragment> cachedFragment = new HashMap<>();


    public void afterViews() {
        mContext = getContext();
        // The app players are closed before any page starts playing.
        destroyAllAppPlayers();
        mTitle.setText(argTitle);
        try {
            // Three pages on each side of the current one stay created, together with their cache
            // entries.
            mPager.setOffscreenPageLimit(3);
            mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        if (mPager!= null && mPager.getAdapter() != null) {
                            // A ShortEvent(1) is posted on every selection, before the new page's
                            // player is configured.
                            EventBus.getDefault().post(new ShortEvent(1));
                            ShortFragment fragment = null;
                            if (!cachedFragment.isEmpty()) {
                                // This can be null when the page at this position has not been
                                // created yet, in which case no player is configured.
                                fragment = cachedFragment.get(position);
                            }
                            if (fragment != null){
                                fragment.configPlayer();
                            }

                            //We call new loading only when the current slide is the last one in the pager.
                            if (position == mPager.getAdapter().getItemCount() -1
                                    && !isPagerLoading
                                    && enablePagination){
                                // The page number is raised before the call because getItems
                                // requests pagerLastPage. For example, with 10 items, selecting
                                // position 9 requests page 2.
                                pagerLastPage += 1;
                                getItems();
                            }
                        }
                    } catch (Exception ignored) {}
                    super.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }

            });
        } catch (Exception ignored) {}

        mSwipeRefreshLayout.setOnRefreshListener(this);
        getItems();
    }

    private void destroyAllAppPlayers() {
        try {
            if (mContext != null) {
                // A VOD player is closed in preference to a live one; the live player is closed
                // only when no VOD player exists.
                RTVEAudioApp app = (RTVEAudioApp) mContext.getApplicationContext();
                if (app != null && app.getVodPlayer() != null) {
                    app.getVodPlayer().clickClose();
                } else if (app != null && app.getLivePlayer() != null) {
                    app.getLivePlayer().clickClose();
                }
                // Both audio services are handled independently of the players above.
                if (MainActivity.getLiveAudioPlayerService() != null && MainActivity.getLiveAudioPlayerService().getBinder() != null
                ) MainActivity.getLiveAudioPlayerService().getBinder().destroy();
                if (MainActivity.getVodAudioPlayerService() != null && MainActivity.getVodAudioPlayerService().getBinder() != null
                ) MainActivity.getVodAudioPlayerService().getBinder().setHistoric(true, null);
            }
        } catch (Exception ignored) {}
    }

    public void getItems() {
        // isPagerLoading guards onPageSelected and onRefresh against starting another load while
        // this one is marked as running.
        isPagerLoading = true;
        setSwipeRefreshing(true);
        Api api = Calls.getApi(argUrl, pagerLastPage);
        configureItems(api);
        setSwipeRefreshing(false);
        isPagerLoading = false;
    }

    public void setSwipeRefreshing(boolean refreshing){
        try {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(refreshing);
            }
        } catch (Exception ignored) {}
    }

    public void configureItems(Api api) {
        try {
            // A null result on page 1 shows the no-result view. On a later page it only stops
            // pagination and keeps the loaded items.
            if (api == null && 1 == pagerLastPage) {
                setResultErrorVisibility(true);
                enablePagination = false;
            } else if (api == null) {
                enablePagination = false;
            }
            // A non-null result with no items changes nothing, so enablePagination keeps its
            // previous value.
            if (api != null && api.getPage() != null
                    && api.getPage().getItems() != null
                    && !api.getPage().getItems().isEmpty()) {
                enablePagination = true;
                setResultErrorVisibility(false);
                // There is no adapter on the first load or after a refresh cleared it, so a new
                // adapter is built over this list; otherwise the items are appended.
                if (mPager.getAdapter() == null) {
                    mPager.setAdapter(
                            new ShortsPagerAdapter(
                                    ((BaseActivity) mContext).getSupportFragmentManager(),
                                    ((BaseActivity) mContext).getLifecycle(),
                                    api.getPage().getItems()));
                } else {
                    ((ShortsPagerAdapter) mPager.getAdapter()).addItems(api.getPage().getItems());
                }
            }
        } catch (Exception e) {
            // Any failure, such as mContext not being a BaseActivity, turns pagination off.
            enablePagination = false;
        }
    }

    public void setResultErrorVisibility(boolean visible){
        try{
            mNoResult.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {}
    }

    public void clickBack(){
        ((MainActivity) mContext).onBackPressed();
    }

    @Override
    public void onDestroyView() {
        try {
            EventBus.getDefault().post(new ShortEvent(1));
            // The adapter is detached while mPager is still bound, which is before
            // super.onDestroyView lets the subclass clear it.
            mPager.setAdapter(null);
        } catch (Exception ignored) {}
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        try {
            if (!isPagerLoading) {
                // A refresh restarts at page 1 with pagination off. Clearing the adapter makes
                // configureItems build a new one instead of appending.
                pagerLastPage = 1;
                enablePagination = false;
                EventBus.getDefault().post(new ShortEvent(1));
                mPager.setAdapter(null);
                getItems();
            }
        } catch (Exception ignored) {}
    }

    class ShortsPagerAdapter extends FragmentStateAdapter {

        /**
         * The adapter holds the list by reference and addItems appends into it. If the list
         * rejects addAll, the error is swallowed and nothing is added.
         */
        private List<Item> mItemList;
        public ShortsPagerAdapter(@NonNull FragmentManager fragmentManager,
                                  @NonNull Lifecycle lifecycle,
                                  List<Item> itemList) {
            super(fragmentManager, lifecycle);
            mItemList = itemList;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            ShortFragment shortFragment;
            // A new fragment is built for each request. The cache entry is overwritten.
            shortFragment = ShortFragment_.builder().build();
            // The page gets its item, its position and the pager itself.
            shortFragment.setData(mItemList.get(position), position, mPager);
            cachedFragment.put(position, shortFragment);
            return shortFragment;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero pages.
            return mItemList != null ? mItemList.size() : 0;
        }


        public void addItems(List<Item> itemList) {
            try {
                this.mItemList.addAll(itemList);
                // The whole adapter is refreshed rather than only the appended range.
                notifyDataSetChanged();
            } catch (Exception ignored) {}
        }
    }

}
