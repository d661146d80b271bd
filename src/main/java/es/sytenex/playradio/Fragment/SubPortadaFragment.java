/*
 * Shows a vertical list of rows loaded from a content URL, with a title or logo above it and a
 * no-result label for failures. afterViews sets up casting, adds a scroll listener that toggles a
 * top bar background, and calls configurePortadaUrl. For a logged-in user with argAddParams set,
 * configurePortadaUrl first asks Gigya for account info and adds subs=true to the URL when the OTT
 * subscription is active. The chosen URL goes to getPortada, whose result is rendered by
 * postGetPortada. On resume it re-attaches casting, reports a screen view and refreshes some
 * adapter item types; while started it listens on EventBus for favorites refreshes.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaCallback;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;
import com.google.gson.Gson;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.Portada.PortadaAdapter;
import es.sytenex.playradio.ApiObject.Estructura.CustomPortada;
import es.sytenex.playradio.ApiObject.Gigya.AccountInfo.GigyaAccountInfo;
import es.sytenex.playradio.ApiObject.Gigya.GigyaUser;
import es.sytenex.playradio.Event.FavoritesRefreshEvent;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.View.CastView;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubPortadaFragment extends BaseFragment {

    /**
     * Bound from the layout by id; may be null, which setupCast tolerates.
     */
    public CastView mCastView;

    /**
     * Set in afterViews from getContext() and null until then, so setupCast does nothing earlier.
     * It is cast to MainActivity in setupCast and clickBack, so the host must be a MainActivity.
     */
    private Context mContext = null;

    /**
     * Filled from the fragment arguments; postGetPortada replaces a null value with the response
     * title.
     */
    public String argTitle;
    public String argUrlContent;
    public String argUrlLogo;
    /**
     * When true for a logged-in user, the content URL may get a subs=true query parameter.
     */
    public boolean argAddParams;

    public RecyclerView mRecycler;
    public TextView mTitle;
    public ImageView mLogo;
    public View mTopBarBg;
    public TextView mNoResult;

    /**
     * Runs once the views are bound. mContext is set first because setupCast and the list setup
     * read it.
     */
    public void afterViews() {
        mContext = getContext();

        setupCast();

        // The listener is added only on API 23 and above; on older devices the top bar background
        // keeps its layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    try {
                        // Until postGetPortada installs a WrapContentLinearLayoutManager, the
                        // layout manager may be null or another type. In that case the cast or
                        // call throws, and the exception is ignored, leaving the bar unchanged.
                        int firstVisiblePosition = ((WrapContentLinearLayoutManager)mRecycler.getLayoutManager()).findFirstVisibleItemPosition();

                        // Once the first row has scrolled off (first visible position 1 or more)
                        // the background shows; at position 0 it hides again.
                        if (firstVisiblePosition >= 1) mTopBarBg.setVisibility(View.VISIBLE);
                        else mTopBarBg.setVisibility(View.GONE);
                    }catch (Exception ignored){}

                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }

        // Only the top padding is replaced by the dimension; the left, right and bottom padding
        // keep their current values.
        mRecycler.setPadding(mRecycler.getPaddingLeft(),
                getResources().getDimensionPixelSize(R.dimen.app_radio_mode_subportada_recycler_padding_top),
                mRecycler.getPaddingRight(),
                mRecycler.getPaddingBottom());

        configurePortadaUrl();
    }

    /**
     * Hands the cast view to the hosting MainActivity; skipped when either the context or the cast
     * view is null.
     */
    private void setupCast(){
        if (mContext != null){
            if (mCastView != null){
                ((MainActivity)mContext).setupCast(mCastView);
            }
        }
    }


    /**
     * With no content URL it goes straight to the error path through postGetPortada(null).
     */
    private void configurePortadaUrl(){
        if (argUrlContent != null){
            Gigya gigya = Gigya.getInstance();

            // The account lookup runs only for a logged-in user with argAddParams set; otherwise
            // the plain URL is loaded.
            if (gigya != null && GigyaUtils.isLogin() && argAddParams) {
                // Check for user OTT subscription
                gigya.send("accounts.getAccountInfo", null, new GigyaCallback<GigyaApiResponse>() {
                    @Override
                    public void onSuccess(@Nullable GigyaApiResponse gigyaApiResponse) {
                        try {
                            // Every uncertain case falls back to the plain URL: a null response,
                            // missing data or OTT info, an inactive subscription, an exception, or
                            // the onError callback.
                            if (gigyaApiResponse == null) {
                                getPortada(argUrlContent);
                                return;
                            }

                            // Gson maps the response JSON onto GigyaAccountInfo; a null result
                            // here throws and is caught below.
                            GigyaAccountInfo gigyaAccountInfo = new Gson().fromJson(gigyaApiResponse.asJson(), GigyaAccountInfo.class);
                            if (gigyaAccountInfo.getData() == null || gigyaAccountInfo.getData().getOtt() == null || !gigyaAccountInfo.getData().getOtt().isActiveSubscription()) {
                                getPortada(argUrlContent);
                                return;
                            }

                            GigyaUser gigyaUser = new GigyaUser();
                            gigyaUser.setUID(gigyaAccountInfo.getUid());
                            gigyaUser.setUIDSignature(gigyaAccountInfo.getUIDSignature());
                            // Long.parseLong throws on a null or non-numeric timestamp, which
                            // lands in the catch and loads the plain URL.
                            gigyaUser.setUIDSignatureTimestamp(Long.parseLong(gigyaAccountInfo.getSignatureTimestamp()));

                            // The parameter is appended to any existing query, e.g. a URL ending
                            // in ?id=5 becomes ...?id=5&subs=true. HttpUrl.parse returns null for
                            // an unparseable URL, so newBuilder throws and the catch loads the
                            // plain URL.
                            String url = HttpUrl.parse(argUrlContent).newBuilder().addQueryParameter("subs", "true").build().toString();
                            getPortada(url);
                        } catch (Exception ignored) {
                            getPortada(argUrlContent);
                        }
                    }

                    @Override
                    public void onError(GigyaError gigyaError) {
                        getPortada(argUrlContent);
                    }
                });
            } else {
                getPortada(argUrlContent);
            }
        } else {
            postGetPortada(null);
        }
    }

    /**
     * Fetches the portada for the URL and passes the result, possibly null, to postGetPortada.
     * SubPortadaFragment_ runs this off the main thread.
     */
    public void getPortada(String portadaUrl) {
        postGetPortada(Calls.getPortada(portadaUrl));
    }

    /**
     * A null response, or any exception while rendering, shows the no-result label instead of the
     * list.
     */
    public void postGetPortada(CustomPortada response) {
        try {
            if (response != null) {
                // A title passed as an argument wins; the response title is used only when none
                // was passed. The value is stored, so onFragmentResume can report it as the screen
                // name.
                argTitle = (argTitle != null) ? argTitle : response.getTitle();
                mTitle.setText(argTitle);

                // A non-empty logo URL replaces the text title with the image; the title text is
                // still set but hidden.
                if (argUrlLogo != null && !argUrlLogo.isEmpty()){
                    mTitle.setVisibility(View.GONE);
                    mLogo.setVisibility(View.VISIBLE);
                    try {
                        // Image loading errors are ignored so the list below is still built.
                        RTVEAudioGlide.with(mContext).load(argUrlLogo).into(mLogo);
                    } catch (Exception ignored) {}
                } else {
                    mTitle.setVisibility(View.VISIBLE);
                    mLogo.setVisibility(View.GONE);
                }

                // The layout manager is created only once. The scroll listener in afterViews
                // depends on it being a WrapContentLinearLayoutManager.
                if (mRecycler.getLayoutManager() == null) {
                    WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                    mRecycler.setLayoutManager(mLayoutManager);
                }

                PortadaAdapter mAdapter = new PortadaAdapter(mContext, response.getRows(), false, false);
                // setHasStableIds must be called before the adapter is attached, which this order
                // keeps.
                mAdapter.setHasStableIds(true);

                // The cache holds as many item views as there are rows, e.g. 8 rows gives a cache
                // of 8. If getRows() is null, this throws and the no-result label is shown.
                mRecycler.setItemViewCacheSize(response.getRows().size());
                // Without an item animator, item changes apply without animation.
                mRecycler.setItemAnimator(null);
                mRecycler.setAdapter(mAdapter);
            } else {
                setResultErrorVisibility(true);
            }
        } catch (Exception e) {
            setResultErrorVisibility(true);
        }
    }

    /**
     * mNoResult is null after onDestroyView; the resulting exception is ignored.
     */
    public void setResultErrorVisibility(boolean visible) {
        try {
            mNoResult.setVisibility((visible) ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {}
    }

    /**
     * Delegates to the host activity's back handling; SubPortadaFragment_ binds it to the back
     * view's click.
     */
    public void clickBack() {
        ((MainActivity) mContext).onBackPressed();
    }

    /**
     * Re-attaches casting, reports a screen view only when a title is known, and refreshes adapter
     * item types.
     */
    @Override
    public void onFragmentResume() {
        setupCast();

        if (argTitle != null)
            AdobeMobileSingleton.getInstance().sendScreenView(mContext, argTitle, null);

        // The type list depends on login: a logged-in user gets nine types, a guest only the five
        // of them that both lists share.
        if (mRecycler != null && mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof PortadaAdapter) {
            if (GigyaUtils.isLogin()) {
                ((PortadaAdapter) mRecycler.getAdapter()).refreshTypes(new int[]{0, 12, 11, 1, 2, 7, 10, 14, 19});
            } else {
                ((PortadaAdapter) mRecycler.getAdapter()).refreshTypes(new int[]{0, 12, 11, 14, 19});
            }
        }
    }

    /**
     * Delivered on the main thread. Because the parameter is Object, every posted event arrives
     * here, but only FavoritesRefreshEvent triggers a refresh of type 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object obj) {
        try {
            if (obj instanceof FavoritesRefreshEvent) {
                if (mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof PortadaAdapter){
                    ((PortadaAdapter)mRecycler.getAdapter()).refreshTypes(new int[]{2});
                }
            }
        } catch (Exception ignored){}
    }

    /**
     * Registration here is paired with unregistering in onStop, so events arrive only while the
     * fragment is started. A repeated registration throws and is ignored.
     */
    @Override
    public void onStart() {
        super.onStart();
        try{
            EventBus.getDefault().register(this);
        }catch (Exception ignored){}
    }

    @Override
    public void onStop() {
        super.onStop();
        try{
            EventBus.getDefault().unregister(this);
        }catch (Exception ignored){}
    }
}
