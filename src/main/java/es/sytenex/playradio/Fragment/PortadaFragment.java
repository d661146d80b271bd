/*
 * Shows the home screen as a vertical list of rows, filled either from a remote feed URL or from
 * row data already held in EstructuraManager. Once views are bound, afterViews() records a screen
 * view, sets up casting, checks the login banner and picks one of the two sources. The URL source
 * may first ask Gigya for account info, adding a subscription flag to the URL for subscribed
 * users. Its result goes through getPortada() into postGetPortada(), which installs the adapter or
 * shows the no-result view. Event-bus registration lasts from onStart to onStop, and resumes
 * refresh selected row types.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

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
import es.sytenex.playradio.ApiObject.Estructura.SeccionesPortada;
import es.sytenex.playradio.ApiObject.Gigya.AccountInfo.GigyaAccountInfo;
import es.sytenex.playradio.ApiObject.Gigya.GigyaUser;
import es.sytenex.playradio.Event.FavoritesRefreshEvent;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.View.CastView;
import es.sytenex.playradio.View.LoginBannerView;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Fragment para la página principal (Portada)
 */
public class PortadaFragment extends BaseFragment {

    public RecyclerView mRecycler;

    public CastView mCastView;

    public TextView mNoResult;

    public LoginBannerView mLoginBannerView;

    private Context mContext;

    /**
     * Runs only after the view fields are bound, since every step below reads them; the URL source
     * is used only when the whole chain down to getUrlContent() is non-null.
     */
    public void afterViews() {
        mContext = getContext();
        AdobeMobileSingleton.getInstance().sendScreenView(mContext, "Portada RTVE Audio", null);
        setupCast();
        checkBanner();

        if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                EstructuraManager.getEstructura().getAppMode().getSecciones() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getPortada() != null &&
                EstructuraManager.getEstructura().getAppMode().getSecciones().getPortada().getUrlContent() != null) {
            configurePortadaUrl(EstructuraManager.getEstructura().getAppMode().getSecciones().getPortada());
        } else {
            // Without a portada URL the rows come straight from the stored structure, with no
            // network call.
            configurePortadaEstructura();
        }
    }

    /**
     * Shows the banner only when a banner exists, the internet check passes and no user is logged
     * in. Even then it needs a non-null expiration time later than the current Madrid time. When
     * those outer checks pass but the banner has no expiration or has expired, the banner is
     * neither shown nor hidden.
     */
    public void checkBanner() {
        try {
            if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getBanner() != null && InternetUtils.checkInternetWithErrorToast(mContext) && !GigyaUtils.isLogin()) {
                if (EstructuraManager.getEstructura().getBanner().getExpirationTime() != null && Calls.getMadridDateTime().isBefore(new DateTime(EstructuraManager.getEstructura().getBanner().getExpirationTime()))) {
                    showBanner(EstructuraManager.getEstructura().getBanner().getMessage());
                }
            } else {
                hideBanner();
            }
        } catch (Exception ignored) {

        }
    }

    public void showBanner(String message) {
        try {
            mLoginBannerView.setData(message);
        } catch (Exception ignored) {

        }
    }

    public void hideBanner() {
        try {
            mLoginBannerView.setVisibility(View.GONE);
        } catch (Exception ignored) {

        }
    }

    public void scrollToTop() {
        try {
            mRecycler.scrollToPosition(0);
        } catch (Exception ignored) {
        }
    }

    /**
     * The cast only to MainActivity fails for any other host, so this fragment must live in
     * MainActivity.
     */
    private void setupCast() {
        if (mContext != null && mCastView != null)
            ((MainActivity) mContext).setupCast(mCastView);
    }

    /**
     * Every path ends in getPortada() or postGetPortada(), so the list or the error view is always
     * produced. The account lookup happens only for a logged-in user when the section asks for
     * extra parameters.
     */
    private void configurePortadaUrl(final SeccionesPortada portadaSeccion) {
        if (portadaSeccion.getUrlContent() != null) {
            Gigya gigya = Gigya.getInstance();
            if (gigya != null && GigyaUtils.isLogin() && portadaSeccion.isAddParams()) {
                gigya.send("accounts.getAccountInfo", null, new GigyaCallback<GigyaApiResponse>() {

                    @Override
                    public void onSuccess(GigyaApiResponse gigyaApiResponse) {
                        try {
                            if (gigyaApiResponse != null) {
                                GigyaAccountInfo gigyaAccountInfo = new Gson().fromJson(gigyaApiResponse.asJson(), GigyaAccountInfo.class);
                                // Only an active subscription changes the URL; a missing data or
                                // subscription block falls back to the plain URL.
                                if (gigyaAccountInfo.getData() != null && gigyaAccountInfo.getData().getOtt() != null && gigyaAccountInfo.getData().getOtt().isActiveSubscription()) {
                                    GigyaUser gigyaUser = new GigyaUser();
                                    gigyaUser.setUID(gigyaAccountInfo.getUid());
                                    gigyaUser.setUIDSignature(gigyaAccountInfo.getUIDSignature());
                                    // A signature timestamp that is not a number throws here, and
                                    // the catch below falls back to the plain URL.
                                    gigyaUser.setUIDSignatureTimestamp(Long.parseLong(gigyaAccountInfo.getSignatureTimestamp()));
                                    // addQueryParameter appends to any existing query, so a URL
                                    // ending in "?id=3" becomes "?id=3&subs=true".
                                    HttpUrl authorization = HttpUrl.parse(portadaSeccion.getUrlContent()).newBuilder().addQueryParameter("subs", "true").build();
                                    String uri = authorization.toString();
                                    getPortada(uri);
                                } else {
                                    getPortada(portadaSeccion.getUrlContent());
                                }
                            } else {
                                getPortada(portadaSeccion.getUrlContent());
                            }
                        } catch (Exception ignored) {
                            getPortada(portadaSeccion.getUrlContent());
                        }
                    }

                    @Override
                    public void onError(GigyaError e) {
                        // A failed account lookup still loads the content, without the
                        // subscription flag.
                        getPortada(portadaSeccion.getUrlContent());
                    }
                });
            } else {
                getPortada(portadaSeccion.getUrlContent());
            }
        } else {
            // Passing null makes postGetPortada show the no-result view.
            postGetPortada(null);
        }
    }

    /**
     * Calls.getPortada runs synchronously, so this must not run on the main thread.
     */
    public void getPortada(String url) {
        CustomPortada customPortada = Calls.getPortada(url);
        postGetPortada(customPortada);
    }

    /**
     * Both a null result and any exception while building the list, such as null rows, end in the
     * no-result view.
     */
    public void postGetPortada(CustomPortada customPortada) {
        try {
            if (customPortada != null) {
                // The layout manager is created once and kept across reloads; only the adapter is
                // replaced.
                if (mRecycler.getLayoutManager() == null) {
                    WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                    mRecycler.setLayoutManager(llm);
                }
                PortadaAdapter adapter = new PortadaAdapter(mContext, customPortada.getRows(), true, true);
                adapter.setHasStableIds(true);
                mRecycler.setItemAnimator(null);
                // The view cache matches the row count, so for 8 rows all 8 row views stay cached
                // instead of being rebound on scroll.
                mRecycler.setItemViewCacheSize(customPortada.getRows().size());
                mRecycler.setAdapter(adapter);
            } else {
                setResultErrorVisibility(true);
            }
        } catch (Exception ignored) {
            setResultErrorVisibility(true);
        }
    }

    /**
     * Unlike the URL path, a missing portada or a failure here leaves the screen empty with no
     * error view.
     */
    private void configurePortadaEstructura() {
        try {
            if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getPortada() != null) {
                if (mRecycler.getLayoutManager() == null) {
                    WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                    mRecycler.setLayoutManager(llm);
                }

                PortadaAdapter adapter = new PortadaAdapter(mContext, EstructuraManager.getEstructura().getAppMode().getPortada(), true, true);
                adapter.setHasStableIds(true);
                mRecycler.setItemAnimator(null);
                mRecycler.setItemViewCacheSize(EstructuraManager.getEstructura().getAppMode().getPortada().size());
                mRecycler.setAdapter(adapter);
            }
        } catch (Exception ignored) {

        }
    }

    public void setResultErrorVisibility(boolean visible) {
        try {
            mNoResult.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onFragmentResume() {
        resumeFragment();
    }

    /**
     * Logged-in users get nine row types refreshed and anonymous users five, because the logged-in
     * list has extra types.
     */
    public void resumeFragment() {
        try {
            AdobeMobileSingleton.getInstance().sendScreenView(mContext, "Portada RTVE Audio", null);
            setupCast();
            if (mRecycler != null && mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof PortadaAdapter) {
                if (GigyaUtils.isLogin()) {
                    ((PortadaAdapter) mRecycler.getAdapter()).refreshTypes(new int[]{0, 12, 11, 1, 2, 7, 10, 14, 19});
                } else {
                    ((PortadaAdapter) mRecycler.getAdapter()).refreshTypes(new int[]{0, 12, 11, 14, 19});
                }
            }
            // A login that happened while the fragment was away removes the banner on return.
            if (GigyaUtils.isLogin())
                hideBanner();
        } catch (Exception e) {
        }
    }

    /**
     * The method receives every posted object on the main thread but acts only on
     * FavoritesRefreshEvent, refreshing row type 2 alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        try {
            if (event instanceof FavoritesRefreshEvent) {
                if (mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof PortadaAdapter) {
                    ((PortadaAdapter) mRecycler.getAdapter()).refreshTypes(new int[]{2});
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registration is paired with unregister in onStop, so events reach this fragment only
            // while it is started; registration errors are swallowed.
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ignored) {
        }
    }
}
