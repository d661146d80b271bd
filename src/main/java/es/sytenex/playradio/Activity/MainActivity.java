/*
 * Hosts the whole app screen in one activity. Navigation methods add fragments on top of each
 * other in a single frame layout, and mFragmentStack mirrors the fragment back stack.
 * onBackPressed first closes any open bottom sheet, then pops one fragment, and with only one
 * fragment left it offers to exit. At startup it reads extras that choose downloads-only mode, a
 * launcher shortcut, a deeplink or a push notification, and it schedules banner checks. It binds
 * the live and on-demand audio services and exposes them through static getters. Fragments open
 * the sheets through the setVisibilityOf methods, and the sheets' buttons send the user's choice
 * back as EventBus events.
 */
package es.sytenex.playradio.Activity;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.marcoscg.dialogsheet.DialogSheet2;
import com.marcoscg.materialtoast.MaterialToast;

import es.sytenex.playradio.Adapter.RecyclerWheelPickerAdapter;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Genero;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.SubType;
import es.sytenex.playradio.ApiObject.Estructura.Canales;
import es.sytenex.playradio.ApiObject.Estructura.Categorias;
import es.sytenex.playradio.ApiObject.Gigya.SetHistoricBody;
import es.sytenex.playradio.Event.AZSelectorEvent;
import es.sytenex.playradio.Event.ConfigTemporizatorEvent;
import es.sytenex.playradio.Event.DownloadsDeleteEvent;
import es.sytenex.playradio.Event.DownloadsFilterEvent;
import es.sytenex.playradio.Event.FavoritesRefreshEvent;
import es.sytenex.playradio.Event.ListRefreshEvent;
import es.sytenex.playradio.Event.ProgramSeasonsEvent;
import es.sytenex.playradio.Event.ProgramYearMonthEvent;
import es.sytenex.playradio.Event.ProgramaSearchFragmentEvent;
import es.sytenex.playradio.Event.TemporizatorTickEvent;
import es.sytenex.playradio.Event.VideoPrevEvent;
import es.sytenex.playradio.Firebase.Topics;
import es.sytenex.playradio.Fragment.AZFragment;
import es.sytenex.playradio.Fragment.AZFragment_;
import es.sytenex.playradio.Fragment.BaseFragment;
import es.sytenex.playradio.Fragment.ConfigFragment;
import es.sytenex.playradio.Fragment.ConfigFragment_;
import es.sytenex.playradio.Fragment.DirectosFragment;
import es.sytenex.playradio.Fragment.DirectosFragment_;
import es.sytenex.playradio.Fragment.DownloadsFragment;
import es.sytenex.playradio.Fragment.DownloadsFragment_;
import es.sytenex.playradio.Fragment.FavoritesFragment;
import es.sytenex.playradio.Fragment.FavoritesFragment_;
import es.sytenex.playradio.Fragment.GuiaRadioFragment;
import es.sytenex.playradio.Fragment.GuiaRadioFragmentTablet;
import es.sytenex.playradio.Fragment.GuiaRadioFragmentTablet_;
import es.sytenex.playradio.Fragment.GuiaRadioFragment_;
import es.sytenex.playradio.Fragment.GuiaTVFragment;
import es.sytenex.playradio.Fragment.GuiaTVFragmentTablet;
import es.sytenex.playradio.Fragment.InfoFragment;
import es.sytenex.playradio.Fragment.InfoFragment_;
import es.sytenex.playradio.Fragment.KeepListeningFragment_;
import es.sytenex.playradio.Fragment.ListFragment;
import es.sytenex.playradio.Fragment.ListFragment_;
import es.sytenex.playradio.Fragment.MenuFragment;
import es.sytenex.playradio.Fragment.MenuFragment_;
import es.sytenex.playradio.Fragment.NoticiaFragment_;
import es.sytenex.playradio.Fragment.PortadaFragment;
import es.sytenex.playradio.Fragment.PortadaFragment_;
import es.sytenex.playradio.Fragment.ProgramaFragment_;
import es.sytenex.playradio.Fragment.ProgramaMovieFragment_;
import es.sytenex.playradio.Fragment.ProgramaRadioFragment_;
import es.sytenex.playradio.Fragment.ProgramaRadioSearchFragment;
import es.sytenex.playradio.Fragment.ProgramaRadioSearchFragment_;
import es.sytenex.playradio.Fragment.SearchFragment;
import es.sytenex.playradio.Fragment.SearchFragment_;
import es.sytenex.playradio.Fragment.ShortsFragment;
import es.sytenex.playradio.Fragment.ShortsFragment_;
import es.sytenex.playradio.Fragment.SubPortadaFragment_;
import es.sytenex.playradio.Fragment.TerritorialesFragment;
import es.sytenex.playradio.Fragment.TerritorialesFragment_;
import es.sytenex.playradio.Fragment.VideoDetalleFragment;
import es.sytenex.playradio.Fragment.VideoDetalleFragment_;
import es.sytenex.playradio.Fragment.ViewAllFragment_;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Listener.OnSnapPositionChangeListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Player.LiveAudioPlayer;
import es.sytenex.playradio.Player.LiveAudioPlayerMaxi;
import es.sytenex.playradio.Player.VodAudioPlayer;
import es.sytenex.playradio.Player.VodAudioPlayerMaxi;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Service.LiveAudioPlayerBinder;
import es.sytenex.playradio.Service.LiveAudioPlayerService;
import es.sytenex.playradio.Service.OnClearFromRecentService;
import es.sytenex.playradio.Service.VodAudioPlayerBinder;
import es.sytenex.playradio.Service.VodAudioPlayerService;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Singleton.ConvivaAnalyticsSingleton;
import es.sytenex.playradio.Singleton.PodcastDownloaderSingleton;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.Storage.Constants;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.AppUtils;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.Util.KeyboardUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.PodcastDownloadedUtils;
import es.sytenex.playradio.Util.ShareUtils;
import es.sytenex.playradio.Util.TextUtils;
import es.sytenex.playradio.Util.VideoDownloadedUtils;
import es.sytenex.playradio.View.CastView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import pl.droidsonroids.casty.Casty;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements CastStateListener, Casty.OnConnectChangeListener
{

    //ChromeCast
    public CastView mCastView;

    //Main View
    public View mFragmentShadow;
    /**
     * Bottom navigation bar. It is hidden when the activity starts in downloads-only mode, where
     * every tab method except goDownloadsFragment does nothing.
     */
    public View mBottonMenuContainer;

    //AudioPlayers
    public LiveAudioPlayer mLiveAudioPlayer;
    /**
     * The live mini and maxi players. The live service connection registers both as listeners, and
     * the sleep timer calls refreshTemp on the maxi player on every tick and on cancel.
     */
    public LiveAudioPlayerMaxi mLiveAudioPlayerMaxi;
    /**
     * The on-demand mini and maxi players, registered as listeners by the on-demand service
     * connection. The maxi player's visibility is one of the layers back closes.
     */
    public VodAudioPlayer mVodAudioPlayer;
    public VodAudioPlayerMaxi mVodAudioPlayerMaxi;

    //AZSelector
    public View mAZSelectorInclude;
    /**
     * Its heading switches between the channel and the category filter text, depending on which
     * setVisibilityOfAZSelectorInclude overload last filled the sheet.
     */
    public TextView mAZSelectorTitle;
    /**
     * Holds the shown titles as wheel data. Its tag holds the matching list of Canales or
     * Categorias objects, so the accept handler can map the current position back to the object.
     */
    public WheelPicker mAZSelectorWheelPicker;

    //ProgramSeasons
    public View mProgramSeasonsInclude;
    /**
     * Heading passed by the caller of setVisibilityOfSeasonsInclude. A null title shows an empty
     * string.
     */
    public TextView mProgramSeasonsTitle;
    /**
     * A RecyclerView that behaves like a wheel. A LinearSnapHelper centres one row, and symmetric
     * padding lets the first and last rows reach the centre.
     */
    public RecyclerView mProgramSeasonsWheelPicker;

    //ProgramYearMonth
    public View mProgramYearMonthInclude;
    /**
     * Month wheel with zero-based positions. The accept handler adds one to get a calendar month.
     */
    public WheelPicker mYearMonthMonthPicker;
    /**
     * Year wheel. Its range is set from 1980 to the current year in the Europe/Madrid zone, but
     * only when a preselection is passed.
     */
    public WheelYearPicker mYearMonthYearPicker;

    //DownloadsFilter
    public View mDownloadsFilterInclude;
    /**
     * Its text is set to the order string on every show and hide of the filter sheet.
     */
    public TextView mDownloadsFilterTitle;
    /**
     * The activated flags of the ascending and descending rows, text and check icon together, are
     * the only record of the pending choice. The accept handler turns them into code 1 or 2.
     */
    public TextView mOrderByDownloadDateAsc;
    public ImageView mOrderByDownloadDateAscCheck;
    /**
     * Each row click handler activates its own text and check and deactivates the other pair, so
     * at most one order stays selected.
     */
    public TextView mOrderByDownloadDateDesc;
    public ImageView mOrderByDownloadDateDescCheck;

    //DownloadsDelete
    public View mDownloadsDeleteInclude;
    public TextView mDownloadsDeleteTitle;
    /**
     * The activated flag of this row decides whether the delete button posts a delete-all event.
     * The sheet clears it on every show and hide.
     */
    public TextView mDownloadsDeleteAll;
    public ImageView mDownloadsDeleteAllCheck;

    //AudioPlayerPlaybackSpeed
    public View mAudioPlayerPlaybackSpeedInclude;
    /**
     * The five rows apply 0.5, 0.75, 1.0, 1.25 and 1.5. The 1.25 and 1.5 rows are disabled when
     * the sheet opens for live audio.
     */
    public TextView mAudioPlayerPlaybackSpeed05;
    public TextView mAudioPlayerPlaybackSpeed075;
    public TextView mAudioPlayerPlaybackSpeed1;
    public TextView mAudioPlayerPlaybackSpeed125;
    public TextView mAudioPlayerPlaybackSpeed15;

    //MultimediaMenu
    public View mMultimediaMenuInclude;
    /**
     * Title, subtitle and description are filled only when the sheet opens with an item. Each one
     * falls back to the item's title when its preferred source is null.
     */
    public TextView mMultimediaMenuTitle;
    public TextView mMultimediaMenuSubtitle;
    public TextView mMultimediaMenuDescription;
    /**
     * The tag of this view holds a Boolean that is true when the item's program is already a
     * favourite. setMultimediaMenuFav writes it, and clickProgramFavMenuAdd reads it to choose
     * between removing and adding.
     */
    public TextView mProgramFavMenuAdd;
    public ImageView mProgramMenuFavIcon;
    /**
     * The tag of this view holds a Boolean that is true when the item is already in the user's
     * list. setMultimediaMenuListAdd writes it, and clickMultimediaMenuAdd reads it.
     */
    public TextView mMultimediaMenuListAdd;
    public ImageView mMultimediaMenuListIcon;
    /**
     * Its text and icon show one of three states: delete the download, cancel the download, or
     * download.
     */
    public TextView mMultimediaMenuDownload;
    public ImageView mMultimediaMenuDownloadIcon;
    /**
     * The info row is shown only for video items. Tapping it opens the video detail fragment for
     * the tagged item.
     */
    public TextView mMultimediaMenuInfo;
    public ImageView mMultimediaMenuInfoIcon;

    //ConfigTemporizator
    private CountDownTimer mTemporizator;
    /**
     * Sleep timer sheet. The running countdown lives in mTemporizator, which checkTemporizator
     * cancels and replaces, so only the latest countdown keeps ticking.
     */
    public View mConfigTempInclude;
    /**
     * Hour and minute wheels whose positions index the config_temp_hours and config_temp_minutes
     * string arrays. Both return to position 0 whenever the sheet is shown or hidden.
     */
    public WheelPicker mConfigTempHourPicker;
    public WheelPicker mConfigTempMinutePicker;


    //ProgramaFragmentSearch
    public View mProgramaFragmentSearchInclude;
    public TextView mProgramaFragmentSearchTitle;
    /**
     * Free-text query. While it has text, the episode number field is disabled and dimmed.
     */
    public EditText mProgramaFragmentSearchText;
    /**
     * Episode number. While it has text, the text field and the date row are disabled and any
     * picked date is dropped.
     */
    public EditText mProgramaFragmentSearchNumber;
    public View mProgramaFragmentSearchNumberInfo;
    public View mProgramaFragmentSearchNumberContainer;
    /**
     * Shows the picked date as dd/MM/yyyy, or the select-date prompt after a reset.
     */
    public TextView mProgramaFragmentSearchDate;
    /**
     * Its tag holds the picked DateTime, or null when no date is chosen.
     * clickProgramaFragmentSearch reads the tag to pick which URL form to build.
     */
    public View mProgramaFragmentSearchDateContainer;

    //Navigation
    private static final int PORTADA_POS = 0;
    /**
     * These constants index mMenuIcons, mMenuTexts and mMenuViews. Those lists must hold the five
     * tabs in this order, otherwise the wrong tab is highlighted.
     */
    private static final int MY_LIST_POS = 1;
    private static final int DOWNLOADS_POS = 2;
    private static final int SEARCH_POS = 3;
    private static final int MENU_POS = 4;
    /**
     * Tab icons, labels and containers, indexed by the position constants. An activated icon, bold
     * text and an accessibility delegate mark the current tab, and desactivateSelectedMenuIcons
     * removes all three.
     */
    List<View> mMenuIcons;
    List<TextView> mMenuTexts;
    List<View> mMenuViews;
    /**
     * Every navigation method adds its fragment to this container and never replaces the one
     * below. Earlier fragments stay underneath until the back stack pops them.
     */
    @ViewById(R.id.frame_layout)
    public FrameLayout mFrameLayout;
    /**
     * The fragment treated as visible. Each navigation method sets it, and back recomputes it from
     * the last stack entry. It stops the current tab from reopening and receives onFragmentResume.
     */
    private Fragment mActualFragment;
    /**
     * Parallel record of fragments pushed with addToBackStack, one entry per push. Back and
     * removeMenuFragment remove the last entry together with popBackStack, and clearStack empties
     * both, so the last entry matches the top of the fragment back stack.
     */
    private List<Fragment> mFragmentStack = new ArrayList<>();

    //Notification
    @Extra
    public String notificationTitle;
    /**
     * Push payload extras. checkNotification reads them one second after a normal start, and only
     * when source and type are both non-empty.
     */
    @Extra
    public String notificationMessage;
    @Extra
    public String notificationSource;
    @Extra
    public String notificationType;
    @Extra
    public String notificationImage;

    //Shortcut
    @Extra
    public String shortcut;

    //Deeplink
    public String deeplinkData;
    /**
     * Deeplink kind, compared with DeeplinkActivity's type constants. Null data or -1 makes
     * checkDeeplink skip.
     */
    public int deeplinkType;

    //Others
    private boolean callOnResume = false;
    /**
     * True between onResume and onPause; isInForeground() returns it.
     */
    private boolean isInForeground;
    /**
     * Downloads-only start. In this mode most navigation methods are no-ops, the sleep timer is
     * not started, the deeplink and notification checks are skipped, and back exits the app and
     * restarts the splash screen.
     */
    @Extra
    public boolean goToDownloadsAtInit;

    //AudioVideo service
    private static LiveAudioPlayerService liveAudioPlayerService;
    /**
     * The service is held in a static field, so code that has no reference to this activity can
     * reach it through getLiveAudioPlayerService(). The field is null until the service connects
     * and again after onServiceDisconnected.
     */
    protected ServiceConnection liveAudioPlayerServiceConnection = new ServiceConnection() {

        // Runs on the main thread after bindService succeeds. It stores the service, gives it this
        // activity as context and registers both live players as listeners. Only then does it try
        // autoplay, gated by the notification permission check, so the listeners exist before any
        // playback callback. Any exception, including a ClassCastException from an unexpected
        // binder, is swallowed.
        public void onServiceConnected(ComponentName className,
                                       IBinder service)
        {

            try
            {
                liveAudioPlayerService = ((LiveAudioPlayerBinder) service).getService();

                //Le facilitamos al servicio el context de esta actividad
                ((LiveAudioPlayerBinder) service).setContext(MainActivity.this);

                //Registramos listeners a ejecutar por el servicio
                ((LiveAudioPlayerBinder) service).registerListener(mLiveAudioPlayer);
                ((LiveAudioPlayerBinder) service).registerListener(mLiveAudioPlayerMaxi);

                //Si tenemos el permiso a mostrar notificaciones, iniciamos la reproducción
                checkNotificationPermission(() -> PlayerLauncherUtils.launchAutoPlayLiveAudio(MainActivity.this));
            } catch (Exception e)
            {
            }

        }

        // Android calls this only when the service's process dies, not on a normal unbind.
        // Clearing the field makes callers see null until the service reconnects.
        public void onServiceDisconnected(ComponentName arg0)
        {
            liveAudioPlayerService = null;
        }
    };

    /**
     * Can return null. Callers in this class check both the service and its binder before using
     * them.
     */
    public static LiveAudioPlayerService getLiveAudioPlayerService()
    {
        return liveAudioPlayerService;
    }

    /**
     * Same static pattern as the live service, for on-demand audio. It is read through
     * getVodAudioPlayerService().
     */
    private static VodAudioPlayerService vodAudioPlayerService;
    protected ServiceConnection vodAudioPlayerServiceConnection = new ServiceConnection() {

        // Stores the service, passes this activity as context and registers both on-demand players
        // as listeners. Unlike the live connection, it starts no playback when it connects.
        public void onServiceConnected(ComponentName className,
                                       IBinder service)
        {

            try
            {
                vodAudioPlayerService = ((VodAudioPlayerBinder) service).getService();

                //Le facilitamos al servicio el context de esta actividad
                ((VodAudioPlayerBinder) service).setContext(MainActivity.this);

                //Registramos listeners a ejecutar por el servicio
                ((VodAudioPlayerBinder) service).registerListener(mVodAudioPlayer);
                ((VodAudioPlayerBinder) service).registerListener(mVodAudioPlayerMaxi);
            } catch (Exception ignored)
            {
            }
        }

        // Cleared only when the service dies. A normal unbind in onDestroy does not reach this
        // method.
        public void onServiceDisconnected(ComponentName arg0)
        {
            vodAudioPlayerService = null;
        }
    };

    /**
     * Null until the on-demand service has connected.
     */
    public static VodAudioPlayerService getVodAudioPlayerService()
    {
        return vodAudioPlayerService;
    }

    /**
     * Runs once the views are injected, and the order matters. The push topic subscription and the
     * sleep timer come first. Then both audio services are bound and OnClearFromRecentService is
     * started. Then exactly one start screen is chosen. Downloads-only mode stops there. Otherwise
     * the deeplink is handled, and the notification and three banner checks are posted after 1000,
     * 1000, 1500 and 1800 ms, so the start fragment has time to load first.
     */
    @AfterViews
    public void afterViews()
    {
        //Push
        Topics.manageSubscription(this);

        //Temporizator
        checkTemporizator();

        //Service
        try
        {
            //AudioPlayer services
            bindService(new Intent(this, LiveAudioPlayerService.class), liveAudioPlayerServiceConnection, Context.BIND_AUTO_CREATE);
            // BIND_AUTO_CREATE creates each service if it is not running. The connection callbacks
            // arrive later on the main thread, so the static getters are still null for the rest
            // of afterViews.
            bindService(new Intent(this, VodAudioPlayerService.class), vodAudioPlayerServiceConnection, Context.BIND_AUTO_CREATE);

            // This service is started, not bound, so its lifetime does not depend on the
            // unbindService calls in onDestroy.
            Intent receiverService = new Intent(MainActivity.this.getBaseContext(), OnClearFromRecentService.class);
            startService(receiverService);
        } catch (Exception ignored)
        {
        }

        //Comprobara si debemos ir a Descargas o a la portada
        if (goToDownloadsAtInit)
        {
            // Downloads becomes the only screen and the bottom bar is hidden. The other tab
            // methods would ignore taps in this mode anyway.
            goDownloadsFragment();
            mBottonMenuContainer.setVisibility(View.GONE);
        } else
        {
            // Launcher shortcut ids pick a section. A null, empty or unknown id falls back to the
            // cover.
            if (shortcut != null && !shortcut.isEmpty())
            {
                switch (shortcut)
                {
                    case "shortcutradio5":
                        // The station's section page becomes the first and only fragment, with no
                        // cover beneath it. Back from it therefore finds one back stack entry and
                        // shows the exit dialog.
                        goSubPortadaFragment("RADIO 5", "http://www.sytenex.es/play/radio/radio-5/index_apps.json", "http://img.sytenex.es/css/rtve.directos/logos_cadenas/r-5.png", true);
                        break;
                    case "shortcutmy_downloads":
                        goDownloadsFragment();
                        break;
                    case "shortcutrne":
                        goSubPortadaFragment("RADIO NACIONAL", "http://www.sytenex.es/play/radio/rne/index_apps.json", "http://img.sytenex.es/css/rtve.directos/logos_cadenas/rne.png", true);
                        break;
                    case "shortcutradioclasica":
                        goSubPortadaFragment("RADIO CLÁSICA", "http://www.sytenex.es/play/radio/radio-clasica/index_apps.json", "http://img.sytenex.es/css/rtve.directos/logos_cadenas/r-clasica.png", true);
                        break;
                    case "shortcutradio3":
                        goSubPortadaFragment("RADIO 3", "http://www.sytenex.es/play/radio/radio-3/index_apps.json", "http://img.sytenex.es/css/rtve.directos/logos_cadenas/r-3.png", true);
                        break;
                    case "shortcutradioexterior":
                        goSubPortadaFragment("RADIO EXTERIOR", "http://www.sytenex.es/play/radio/radio-exterior/index_apps.json", "http://img.sytenex.es/css/rtve.directos/logos_cadenas/r-exterior.png", true);
                        break;
                    case "shortcutsearch":
                        goSearchFragment();
                        break;
                    default:
                        goPortadaFragment();
                        break;
                }
            } else
            {
                // With no shortcut, the cover becomes the root. goPortadaFragment clears the empty
                // stack and highlights the first tab.
                goPortadaFragment();
            }

            //Vemos si vienen elementos deeplink
            checkDeeplink(deeplinkData, deeplinkType);

            //Notification
            //Pequeño delay para que tenga tiempo de cargar la portada y no nos pisemos con la carga del fragment de detalle
            new Handler(Looper.getMainLooper()).postDelayed(() -> checkNotification(notificationTitle, notificationMessage, notificationSource, notificationType, notificationImage), 1000);

            //Observamos si debemos mostrar el banner de acción
            new Handler(Looper.getMainLooper()).postDelayed(this::checkBannerAccion, 1000);

            //Observamos si debemos mostrar el banner de puntuar
            new Handler(Looper.getMainLooper()).postDelayed(this::checkBannerPuntua, 1500);

            //Observamos si debemos mostrar el banner de apps
            new Handler(Looper.getMainLooper()).postDelayed(this::checkBannerApp, 1800);
        }
    }

    /**
     * Opens the action banner activity when the loaded structure has an active action banner. A
     * missing structure or banner skips it, and any exception is ignored.
     */
    private void checkBannerAccion()
    {
        try
        {
            if (EstructuraManager.getEstructura() != null)
            {
                if (EstructuraManager.getEstructura().getBannerAccion() != null)
                {
                    if (EstructuraManager.getEstructura().getBannerAccion().isActive())
                    {
                        // The banner is launched as a separate activity on top of this one. Back
                        // from it returns here.
                        BannerAccionActivity_.intent(MainActivity.this).start();
                    }
                }
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Starts the store rating flow only when the banner is active and the successful-run counter
     * (default 1) is one of TIMES_TO_SHOW_MARK_APP. The counter is overwritten before the request
     * starts, and a failed or declined request does not restore it.
     */
    private void checkBannerPuntua()
    {
        try
        {
            if (EstructuraManager.getEstructura() != null)
            {
                if (EstructuraManager.getEstructura().getBannerPuntua() != null)
                {
                    // Both conditions are read at call time, 1500 ms after startup. A structure
                    // that is still null at that moment skips the check for this run.
                    if (EstructuraManager.getEstructura().getBannerPuntua().isActive() && Constants.TIMES_TO_SHOW_MARK_APP.contains(PreferencesManager.getInt("es.sytenex.playradio.app_execution_successful", 1)))
                    {
                        //Reseteamos los intentos para no volver a mostrar el dialogo en futuras ejecuciones
                        PreferencesManager.setInt("es.sytenex.playradio.app_execution_successful", -9999999);

                        // The rating API is asynchronous. The request's completion listener
                        // launches the flow only when the task succeeded and returned a
                        // ReviewInfo, and the flow's own completion is ignored.
                        ReviewManager manager = ReviewManagerFactory.create(MainActivity.this);
                        Task<ReviewInfo> request = manager.requestReviewFlow();
                        request.addOnCompleteListener(task -> {
                            if (task.isSuccessful())
                            {
                                // Obtenemos el objeto ReviewInfo
                                ReviewInfo reviewInfo = task.getResult();
                                // A successful task with a null result launches nothing.
                                if (reviewInfo != null)
                                {
                                    // Iniciamos el flujo de revisión
                                    Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
                                    flow.addOnCompleteListener(task2 -> {
                                        // El flujo ha terminado
                                    });
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Opens the apps banner when the nested app-mode sections carry an active apps banner and the
     * app-open counter (default 1) is one of TIMES_TO_SHOW_BANNER. Unlike the rating banner, this
     * method does not change the counter.
     */
    private void checkBannerApp()
    {
        try
        {
            if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBannerApps() != null)
            {
                // The whole null chain of structure, app mode, sections and banner is checked
                // above, so a partly loaded structure skips the banner instead of throwing.
                if (EstructuraManager.getEstructura().getAppMode().getSecciones().getBannerApps().isActive() && Constants.TIMES_TO_SHOW_BANNER.contains(PreferencesManager.getInt("es.sytenex.playradio.times_app_is_open", 1)))
                {
                    BannerAppActivity_.intent(MainActivity.this).start();
                }
            }
        } catch (Exception ignored)
        {
        }
    }


    /**
     * Routes a push by its type. Live and video pushes go to intermediate activities with all five
     * values. Audio, square-collection, live-radio and news pushes are handled here. An unknown
     * type does nothing, and failures thrown on the main thread are swallowed.
     */
    public void checkNotification(String notificationTitle, String notificationMessage, String notificationSource, String notificationType, String notificationImage)
    {
        try
        {
            // Source and type must both be non-null and non-empty. Title, message and image may be
            // null and are passed on unchanged.
            if (null != notificationSource && null != notificationType && !notificationSource.isEmpty() && !notificationType.isEmpty())
            {
                switch (notificationType)
                {
                    // Case labels are compared with String.equals, so a type in different letter
                    // case matches nothing.
                    case "directo":
                        //Llamada intermedia
                        LiveNotificationActivity_.intent(MainActivity.this).notificationTitle(notificationTitle).notificationMessage(notificationMessage).notificationSource(notificationSource).notificationType(notificationType).notificationImage(notificationImage).start();
                        break;
                    case "video":
                        //Llamada intermedia
                        VODNotificationActivity_.intent(MainActivity.this).notificationTitle(notificationTitle).notificationMessage(notificationMessage).notificationSource(notificationSource).notificationType(notificationType).notificationImage(notificationImage).start();
                        break;
                    case "audio":
                        // The source is fetched on a new worker thread. When the response is
                        // non-null, the main thread plays its first item and opens that item's
                        // program radio page. An empty item list throws inside the posted block
                        // and is ignored.
                        Executors.newSingleThreadExecutor().execute(() -> {
                            Api api = Calls.getApi(notificationSource);
                            if (null != api)
                            {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    try
                                    {
                                        //Lanzamos el playerAudio
                                        PlayerLauncherUtils.launchVodAudio(MainActivity.this, api.getPage().getItems().get(0), null, false, false);
                                        //Cargamos el detalle de radio del audio
                                        goProgramaRadioFragment(api.getPage().getItems().get(0).getProgramIdByProgramRef(), "programa", null);
                                    } catch (Exception ignored)
                                    {
                                    }
                                });
                            }
                        });
                        break;
                    case "directo_radio":
                        // Builds a minimal live item from the source URL alone. The asset id is
                        // the URL's last path segment with ".json" removed; for example, a segment
                        // "abc.json" gives "abc".
                        Item item = new Item();
                        item.setIdAsset(Uri.parse(notificationSource).getLastPathSegment().replace(".json", ""));
                        // A null push title falls back to the live-emission string. The image may
                        // be null.
                        item.setTitulo(notificationTitle != null ? notificationTitle : getString(R.string.live_emission));
                        item.setImagen(notificationImage);
                        PlayerLauncherUtils.launchLiveAudio(MainActivity.this, item, false, false);
                        break;
                    case "coleccioncuadrada":
                        // Opens the view-all screen on the push source with layout type 6. The
                        // push title becomes the screen title.
                        goViewAllFragment(notificationTitle, notificationSource, 6);
                        break;
                    case "noticia":
                        // Fetches the source, takes the first item and hands its id, content type
                        // and subtype to goDetail. goDetail then chooses which screen to open.
                        Executors.newSingleThreadExecutor().execute(() -> {
                            Api api = Calls.getApi(notificationSource);
                            if (null != api)
                            {
                                Item first = api.getPage().getItems().get(0);
                                new Handler(Looper.getMainLooper()).post(() -> goDetail(first.getId(), first.getContentType(), first.getSubType()));
                            }
                        });
                        break;
                }
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Only the URI's last path segment is used, as the content id. Video, audio and program
     * deeplinks look the item up on a worker thread and, when it is found, act one second later on
     * the main thread. Live deeplinks build the item locally. A null lookup result does nothing.
     */
    public void checkDeeplink(String deeplinkData, int deeplinkType)
    {
        if (null != deeplinkData && -1 != deeplinkType)
        {
            try
            {
                //Vamos a crear un handler para luego de cargada la portada realizar la navegación.
                Uri uri = Uri.parse(deeplinkData);
                // Case values are DeeplinkActivity's constants. Any other type is ignored.
                switch (deeplinkType)
                {
                    case DeeplinkActivity.DEEPLINK_TYPE_VIDEO:
                        // Each lookup runs on a new single-thread executor, because the Calls
                        // methods return their results synchronously.
                        Executors.newSingleThreadExecutor().execute(() -> {
                            //Realizamos una llamada de video
                            Item video = Calls.getVideo(uri.getLastPathSegment());
                            if (video != null)
                            {
                                // A video deeplink goes through goDetail with content type
                                // "video", so a video without a program reference opens the
                                // multimedia sheet, not a screen.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> goDetail(video.getId(), "video", video.getSubType()), 1000);
                            }
                        });
                        break;
                    case DeeplinkActivity.DEEPLINK_TYPE_AUDIO:
                        Executors.newSingleThreadExecutor().execute(() -> {
                            //Realizamos una llamada de audio
                            Item audio = Calls.getAudio(uri.getLastPathSegment());
                            if (null != audio)
                            {
                                // An audio deeplink starts on-demand playback directly and opens
                                // no detail screen.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> PlayerLauncherUtils.launchVodAudio(MainActivity.this, audio, null, false, false), 1000);
                            }
                        });
                        break;
                    case DeeplinkActivity.DEEPLINK_TYPE_PROGRAM:
                        Executors.newSingleThreadExecutor().execute(() -> {
                            //Realizamos una llamada de programa
                            Item program = Calls.getProgram(uri.getLastPathSegment());
                            if (program != null)
                            {
                                // Program deeplinks go through goDetail with content type
                                // "programa". That method fetches the program again before
                                // choosing the screen.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> goDetail(program.getId(), "programa", program.getSubType()), 1000);
                            }
                        });
                        break;
                    case DeeplinkActivity.DEEPLINK_TYPE_LIVE:
                        // A live deeplink needs no lookup. The last path segment becomes the asset
                        // id of a live video, started one second later with the live-emission
                        // title.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            Item item = new Item();
                            item.setIdAsset(uri.getLastPathSegment());
                            item.setTitulo(getString(R.string.live_emission));
                            //Lanzamos el player de video en directo
                            PlayerLauncherUtils.launchLiveVideo(MainActivity.this, item, null, false);
                        }, 1000);
                        break;
                }
            } catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Stores the given CastView and attaches the media route button to it. The connect listener
     * and the button are re-attached on every call. Exceptions are swallowed.
     */
    public void setupCast(CastView castView)
    {
        try
        {
            this.mCastView = castView;
            // The Casty instance is created only on the first call and reused afterwards.
            if (mCasty == null)
            {
                mCasty = Casty.create(this, this);
            }
            mCasty.setOnConnectChangeListener(this);
            mCasty.setUpMediaRouteButton(mCastView);
        } catch (Exception ignored)
        {
        }
    }

    //Casty.OnConnectChangeListener
    @Override()
    public void onConnected()
    {
        //No hace falta definirlo
    }

    @Override
    public void onDisconnected()
    {
        //No hace falta definirlo
    }

    /**
     * Starts or restarts the sleep timer from the remaining milliseconds saved under config_temp;
     * -1 means there is no timer. Each one-second tick saves the remaining time, so a restarted
     * app resumes from the last saved value. For example, a 30-minute timer (1,800,000 ms) has
     * about 1,790,000 ms stored after ten ticks.
     */
    public void checkTemporizator()
    {
        try
        {
            long programmedMilis = PreferencesManager.getLong("es.sytenex.playradio.config_temp", -1L);
            // A downloads-only start never creates the countdown, even when a value is saved. Any
            // previous countdown is cancelled before the new one starts.
            if (-1L != programmedMilis && !goToDownloadsAtInit)
            {
                if (mTemporizator != null)
                {
                    mTemporizator.cancel();
                }
                // The countdown uses 1000 ms ticks, which is also how often the preference and the
                // maxi players' display are refreshed.
                mTemporizator = new CountDownTimer(programmedMilis, 1000) {
                    public void onTick(long millisUntilFinished)
                    {
                        try
                        {
                            //Guardamos la cantidad de milisegundos que ha pasado hasta entonces
                            PreferencesManager.setLong("es.sytenex.playradio.config_temp", millisUntilFinished);

                            //Se lo comunicamos al Fragment de configuración.
                            EventBus.getDefault().post(new TemporizatorTickEvent(millisUntilFinished, false));

                            //Se lo comunicamos a los AudioPlayerMaxis para que refresquen la cuenta atrás del temporizador
                            mVodAudioPlayerMaxi.refreshTemp();
                            mLiveAudioPlayerMaxi.refreshTemp();
                        } catch (Exception ignored)
                        {
                        }
                    }

                    // On expiry, cancelTemporizator removes the saved value and resets the config
                    // screen, a finished tick (-1, true) is posted, the live binder is destroyed
                    // and the on-demand binder gets setHistoric(true, null). Each service step
                    // runs only if its service and binder are present.
                    public void onFinish()
                    {
                        try
                        {
                            //Se cancela este mismo temporizador
                            cancelTemporizator();

                            //Lanzamos evento avisando que ha acabado el temporizador
                            EventBus.getDefault().post(new TemporizatorTickEvent(-1, true));

                            //Nos cargamos el player si estuviera en play
                            if ((null != MainActivity.getLiveAudioPlayerService() && null != MainActivity.getLiveAudioPlayerService().getBinder()))
                            {
                                // Live playback is torn down through its binder. The on-demand
                                // player is not destroyed; it gets only the setHistoric call
                                // below.
                                MainActivity.getLiveAudioPlayerService().getBinder().destroy();
                            }
                            if (null != MainActivity.getVodAudioPlayerService() && null != MainActivity.getVodAudioPlayerService().getBinder())
                            {
                                // The arguments true and null are passed exactly as written; this
                                // call is the on-demand player's only handling when the timer
                                // expires.
                                MainActivity.getVodAudioPlayerService().getBinder().setHistoric(true, null);
                            }
                        } catch (Exception ignored)
                        {
                        }
                    }
                }.start();
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Does nothing when this activity never created a countdown, even if a value is saved.
     * Otherwise it stops the countdown, deletes the saved value, refreshes both maxi players and
     * posts ConfigTemporizatorEvent(-1, -1) for the config screen.
     */
    public void cancelTemporizator()
    {
        try
        {
            if (mTemporizator != null)
            {
                mTemporizator.cancel();
                PreferencesManager.remove("es.sytenex.playradio.config_temp");

                //Se lo comunicamos a los AudioPlayerMaxis para que refresquen la cuenta atrás del temporizador
                mVodAudioPlayerMaxi.refreshTemp();
                mLiveAudioPlayerMaxi.refreshTemp();

                //Se lo comunicamos al configtemporizator para que refresque sus datos
                EventBus.getDefault().post(new ConfigTemporizatorEvent(-1, -1));
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Shows the cast introduction overlay anchored to the CastView stored by setupCast. Without a
     * CastView nothing happens. The build runs in a runnable posted to the main looper.
     */
    private void showIntroductoryOverlay()
    {
        if (mCastView != null)
        {
            new Handler(Looper.getMainLooper())
                    .post(() -> {
                        try
                        {
                            // setSingleTime limits the overlay to one showing. The dismiss
                            // listener clears the field so a later build starts fresh.
                            mIntroductoryOverlay = new IntroductoryOverlay.Builder(
                                    this, mCastView)
                                    .setTitleText(R.string.chromecast_introductory_overlay)
                                    .setSingleTime()
                                    .setOnOverlayDismissedListener(
                                            () -> {
                                                mIntroductoryOverlay = null;
                                            })
                                    .build();
                            mIntroductoryOverlay.show();
                        } catch (Exception ignored)
                        {
                        }
                    });
        }
    }

    //CastStateListener method
    @Override
    public void onCastStateChanged(int newState)
    {
        // Any state other than no-devices shows the overlay. For a logged-in user, it also syncs
        // the watch history of the buffered media loaded on the receiver, provided its duration
        // and position are both above zero.
        if (newState != CastState.NO_DEVICES_AVAILABLE)
        {
            showIntroductoryOverlay();

            //Cuando teniamos aviliados dispositivos chrome cast, miramos a ver si abia algun video
            try
            {
                //Lanzamos la llamada a marcar un video como visualizado si fuera preciso
                RemoteMediaClient mediaClient = mCasty.getPlayer().getRemoteMediaClient();
                // The login check comes before the media client check, so a logged-out user never
                // reads the remote media.
                if (GigyaUtils.isLogin())
                {
                    if (mediaClient != null)
                    {
                        MediaInfo mediaInfo = mediaClient.getMediaInfo();
                        // Requiring STREAM_TYPE_BUFFERED excludes live streams from the history
                        // sync.
                        if (null != mediaInfo && null != mediaInfo.getMetadata() && MediaInfo.STREAM_TYPE_BUFFERED == mediaInfo.getStreamType() && 0 < mediaClient.getStreamDuration() && 0 < mediaClient.getApproximateStreamPosition())
                        {
                            // The receiver's media entity serves as the video id for the lookup.
                            // When the entity is null, no history call is made.
                            String mId = mediaInfo.getEntity();
                            SetHistoricBody setHistoricBody = new SetHistoricBody();
                            // The cast client reports milliseconds and the body takes whole
                            // seconds; for example, 125,400 ms becomes 125 by integer division.
                            setHistoricBody.setDuration(mediaClient.getStreamDuration() / 1000);
                            setHistoricBody.setProgress(mediaClient.getApproximateStreamPosition() / 1000);
                            if (null != mId)
                            {
                                // The history write runs only on the token callback's success
                                // branch. onError does nothing.
                                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                                    @Override
                                    public void onSuccess()
                                    {
                                        // The video is fetched by id on a worker thread, so the
                                        // body can carry the content id, the VIDEO typology, the
                                        // paid flag and the device session id before
                                        // Calls.setHistoric is sent.
                                        Executors.newSingleThreadExecutor().execute(() -> {
                                            try
                                            {
                                                //Ya tenemos la info de esta asset, controlamos su historial
                                                Item item = Calls.getVideo(mId);
                                                if (null != item)
                                                {
                                                    // These fields come from the fetched item, not from
                                                    // the receiver. A null item skips the whole write.
                                                    setHistoricBody.setCmsId(item.getId());
                                                    setHistoricBody.setTipology("video".toUpperCase());
                                                    setHistoricBody.setPaidContent(item.isPaidContent());
                                                    setHistoricBody.setSessionId(DeviceUtils.getDeviceId(MainActivity.this, false));
                                                    Calls.setHistoric(setHistoricBody);
                                                    // After the write, the current fragment is asked to
                                                    // refresh on the main thread. This happens only
                                                    // outside downloads-only mode and after the activity
                                                    // has resumed at least once.
                                                    new Handler(Looper.getMainLooper()).post(() -> {
                                                        if (!goToDownloadsAtInit && callOnResume)
                                                        {
                                                            callActualFragmentResume();
                                                        }
                                                    });
                                                }
                                            } catch (Exception ignored)
                                            {
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError()
                                    {
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Calls super and then empties the bundle, so nothing the framework saved, including fragment
     * state, is restored when the activity is recreated. mFragmentStack is not saved either, so
     * the two start empty together.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        try
        {
            super.onSaveInstanceState(outState);
            // Clearing after super is what discards the saved fragment state. Reversing the two
            // calls would let super write it back.
            outState.clear();
        } catch (Exception ignored)
        {
        }
    }

    //Lanza el evento para parar cualquier video en curso
    private void callVideoPrevEventReset()
    {
        try
        {
            // Every navigation method that calls this posts VideoPrevEvent(1) on the default
            // EventBus before it builds its transaction.
            EventBus.getDefault().post(new VideoPrevEvent(1));
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Shows the pattern the navigation methods share. mActualFragment and mFragmentStack are
     * updated first, then the fragment is added over the frame layout and pushed on the back
     * stack, so one back press pops exactly one entry. commitAllowingStateLoss lets the commit go
     * through even after state has been saved. Unlike goDetail, this method checks no connection.
     */
    public void goVideoDetalleFragment(String id)
    {
        if (!goToDownloadsAtInit)
        {
            try
            {
                //Ejecutamos un evento para parar cualquier video
                callVideoPrevEventReset();
                VideoDetalleFragment videoDetalleFragment = VideoDetalleFragment_.builder().selectedItemId(id).build();
                this.mActualFragment = videoDetalleFragment;
                mFragmentStack.add(videoDetalleFragment);
                FragmentTransaction fragmentTransaction = getFragmentTransaction();
                // On push the new fragment slides in, and on pop it slides out. The fade resources
                // apply to fragments that the transaction removes or re-shows.
                fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                fragmentTransaction.add(R.id.frame_layout, videoDetalleFragment).addToBackStack(null).commitAllowingStateLoss();
            } catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Opens the right detail for an id, outside downloads-only mode and only with a connection.
     * News opens NoticiaFragment with no fetch. Other types are fetched as a program ("programa"
     * or "program") or otherwise as a video, and a null result stops there. On the main thread,
     * movie-genre videos and videos without a program reference open the multimedia sheet. Program
     * 61150 opens its latest video, subtype 130734 opens ProgramaMovieFragment, and everything
     * else opens ProgramaFragment.
     */
    public void goDetail(String id, String contentType, SubType st)
    {
        if (!goToDownloadsAtInit)
        {
            //Primero controlamos el internet
            if (InternetUtils.checkInternetWithErrorToast(this))
            {
                //Ejecutamos un evento para parar cualquier video
                callVideoPrevEventReset();

                //Si fuera de tipo noticia tenemos que usar otra llamada.
                Executors.newSingleThreadExecutor().execute(() -> {
                    try
                    {
                        // A null contentType throws here, and the catch drops the navigation
                        // without any message.
                        if (contentType.equals("noticia"))
                        {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                try
                                {
                                    //Tratamiento de noticias
                                    Fragment noticiaFragment;
                                    noticiaFragment = NoticiaFragment_.builder().initialItemId(id).build();
                                    mActualFragment = noticiaFragment;
                                    mFragmentStack.add(noticiaFragment);
                                    FragmentTransaction fragmentTransaction = getFragmentTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                                    fragmentTransaction.add(R.id.frame_layout, noticiaFragment).addToBackStack(null).commitAllowingStateLoss();
                                } catch (Exception ignored)
                                {
                                }
                            });
                        } else
                        {
                            //Realizamos la llamada a por los detalles del item: Programa, video ant...
                            Item item;
                            // Any content type other than the two program spellings is looked up
                            // as a video.
                            item = "programa".equals(contentType) || "program".equals(contentType) ? Calls.getProgram(id) : Calls.getVideo(id);
                            if (null != item)
                            {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    try
                                    {
                                        //Vemos si el item llevará a la peli del dia o no
                                        boolean isMovie = false;
                                        // The genre scan runs only for items whose own content
                                        // type is "video", that carry genres and have no program
                                        // reference. One genre with id "166470" is enough to set
                                        // isMovie.
                                        if (item.getGeneros() != null && item.getProgramIdByProgramRef() == null && item.getContentType() != null && item.getContentType().equals("video"))
                                        {
                                            for (Genero genero : item.getGeneros())
                                            {
                                                if (genero.getGeneroId() != null)
                                                {
                                                    if (genero.getGeneroId().equals("166470"))
                                                    {
                                                        isMovie = true;
                                                    }
                                                }
                                            }
                                        }

                                        // Both sheet branches show the multimedia sheet for the
                                        // fetched item instead of pushing a fragment, so no stack
                                        // entry is added.
                                        if (isMovie)
                                        {
                                            //Cargamos el Menú multimedia
                                            setVisibilityOfMultimediaMenuInclude(item, true);
                                        } else if ("video".equals(contentType) && (item.getProgramIdByProgramRef() == null || item.getProgramIdByProgramRef().isEmpty()))
                                        {
                                            //Cargamos el Menú multimedia
                                            setVisibilityOfMultimediaMenuInclude(item, true);
                                        } else if (id.equals("61150"))
                                        {
                                            //El programa 61150 carga como programa movie con su ultimo video
                                            Executors.newSingleThreadExecutor().execute(() -> {
                                                //Llamada especial para programas con tipo movie para reproducir el ultimo video del programa
                                                Api api = Calls.getProgramVideos(id, 39816, "multimedia_date_emission,desc", 1);
                                                // Requests this program's videos with type 39816
                                                // sorted by emission date, newest first, and opens
                                                // the movie fragment on the first returned id. A
                                                // null response shows an error toast on the main
                                                // thread.
                                                new Handler(Looper.getMainLooper()).post(() -> {
                                                    try
                                                    {
                                                        if (null != api)
                                                        {
                                                            //Llamamos al fragment del programa type movie
                                                            Fragment programaMovieFragment;
                                                            programaMovieFragment = ProgramaMovieFragment_.builder().initialItemId(api.getPage().getItems().get(0).getId()).build();
                                                            mActualFragment = programaMovieFragment;
                                                            mFragmentStack.add(programaMovieFragment);
                                                            FragmentTransaction fragmentT = getFragmentTransaction();
                                                            fragmentT.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                                                            fragmentT.add(R.id.frame_layout, programaMovieFragment).addToBackStack(null).commitAllowingStateLoss();
                                                        } else
                                                        {
                                                            //Toast de error de la api
                                                            MaterialToast.makeText(this, R.string.error_get_info_element, Toast.LENGTH_LONG).setBackgroundColor(Color.parseColor("#E2E2E2")).show();
                                                        }
                                                    } catch (Exception ignored)
                                                    {
                                                    }
                                                });
                                            });
                                        } else
                                        {
                                            //Cargamos el fragmentDetail que nos corresponda
                                            BaseFragment programaFragment;
                                            // Subtype 130734 opens the movie layout keyed on the
                                            // given id. Every other item opens ProgramaFragment
                                            // with both the id and the caller's content type.
                                            if (st != null && 130734 == st.getId())
                                            {
                                                //Entra aqui si es PROGRAMA MOVIE
                                                programaFragment = ProgramaMovieFragment_.builder().initialItemId(id).build();
                                            } else
                                            {
                                                //Llamamos al fragment del programa type program - series - magazines - territorial OR item.contentype is "video"
                                                programaFragment = ProgramaFragment_.builder().initialItemId(id).initialItemContentType(contentType).build();
                                            }
                                            mActualFragment = programaFragment;
                                            mFragmentStack.add(programaFragment);
                                            FragmentTransaction fragmentT = getFragmentTransaction();
                                            fragmentT.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                                            fragmentT.add(R.id.frame_layout, programaFragment).addToBackStack(null).commitAllowingStateLoss();
                                        }
                                    } catch (Exception ignored)
                                    {
                                    }
                                });
                            }
                        }
                    } catch (Exception ignored)
                    {
                    }
                });
            }
        }
    }

    /**
     * Radio program detail. It requires a connection, but unlike the other detail methods it sends
     * no video reset event.
     */
    public void goProgramaRadioFragment(String id, String contentType, SubType subType)
    {
        if (!goToDownloadsAtInit)
        {
            try
            {
                if (InternetUtils.checkInternetWithErrorToast(this))
                {
                    //Llamamos al fragmentRadio del programa
                    Fragment programaRadioFragment = ProgramaRadioFragment_.builder().initialItemId(id).initialItemContentType(contentType).build();
                    mActualFragment = programaRadioFragment;
                    mFragmentStack.add(programaRadioFragment);
                    FragmentTransaction fragmentTransaction = getFragmentTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                    fragmentTransaction.add(R.id.frame_layout, programaRadioFragment).addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (Exception ignored)
            {
            }
        }
    }

    /**
     * notificationSource is the URL the view-all screen loads, and type is passed through
     * unchanged. There is no check for an existing instance, so each call pushes another copy.
     */
    public void goViewAllFragment(String title, String notificationSource, int type)
    {
        if (!goToDownloadsAtInit)
        {
            try
            {
                //Evento para parar cualquier video que estuviera en curso
                callVideoPrevEventReset();
                Fragment viewAllFragment = ViewAllFragment_.builder().argTitle(title).argUrl(notificationSource).argType(type).build();
                mActualFragment = viewAllFragment;
                mFragmentStack.add(viewAllFragment);
                FragmentTransaction fragmentTransaction = getFragmentTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                fragmentTransaction.add(R.id.frame_layout, viewAllFragment).addToBackStack(null).commitAllowingStateLoss();
            } catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Opens the live channels screen only if no DirectosFragment is anywhere in the stack. When
     * one exists lower down, the call does nothing and does not return to it.
     */
    public void goDirectosFragment(String title)
    {
        if (!goToDownloadsAtInit)
        {
            try
            {
                boolean existDirectoFragment = false;
                for (Fragment fragment : mFragmentStack)
                {
                    if (fragment instanceof DirectosFragment)
                    {
                        existDirectoFragment = true;
                    }
                }
                //Nos aseguramos que aun no existe el fragment creado
                if (!existDirectoFragment)
                {
                    //Evento para parar cualquier video que estuviera en curso
                    callVideoPrevEventReset();
                    Fragment directosFragment = DirectosFragment_.builder().argTitle(title).build();
                    mActualFragment = directosFragment;
                    mFragmentStack.add(directosFragment);
                    FragmentTransaction fragmentTransaction = getFragmentTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                    fragmentTransaction.add(R.id.frame_layout, directosFragment).addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Any TV or radio guide anywhere in the stack blocks a new one. The only guide this method
     * creates is the radio guide.
     */
    public void goParrilla(String title)
    {
        if (!goToDownloadsAtInit)
        {
            try
            {
                boolean existParrilla = false;
                for (Fragment fragment : mFragmentStack)
                {
                    if (fragment instanceof GuiaTVFragment || fragment instanceof GuiaRadioFragment)
                    {
                        existParrilla = true;
                    }
                }
                if (!existParrilla)
                {
                    //Evento para parar cualquier video que estuviera en curso
                    callVideoPrevEventReset();
                    Fragment guiaRadioFragment = GuiaRadioFragment_.builder().argTitle(title).build();
                    mActualFragment = guiaRadioFragment;
                    mFragmentStack.add(guiaRadioFragment);
                    FragmentTransaction fragmentTransaction = getFragmentTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                    fragmentTransaction.add(R.id.frame_layout, guiaRadioFragment).addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Tablet counterpart of goParrilla. Either tablet guide in the stack blocks it, and it creates
     * the radio tablet guide.
     */
    public void goGuiaTVFragmentTablet(String title)
    {
        if (!goToDownloadsAtInit)
        {
            try
            {
                boolean existParrilla = false;
                for (Fragment fragment : mFragmentStack)
                {
                    if (fragment instanceof GuiaTVFragmentTablet || fragment instanceof GuiaRadioFragmentTablet)
                    {
                        existParrilla = true;
                    }
                }
                if (!existParrilla)
                {
                    //Evento para parar cualquier video que estuviera en curso
                    callVideoPrevEventReset();
                    Fragment guiaRadioFragmentTablet = GuiaRadioFragmentTablet_.builder().argTitle(title).build();
                    mActualFragment = guiaRadioFragmentTablet;
                    mFragmentStack.add(guiaRadioFragmentTablet);
                    FragmentTransaction fragmentTransaction = getFragmentTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                    fragmentTransaction.add(R.id.frame_layout, guiaRadioFragmentTablet).addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (Exception ignored)
            {
            }
        }
    }

    /**
     * The A-Z listing is allowed once per stack; the whole stack is scanned, not just the top.
     */
    public void goAZFragment(String title)
    {
        if (!goToDownloadsAtInit)
        {
            try
            {
                boolean existAZFragment = false;
                for (Fragment fragment : mFragmentStack)
                {
                    if (fragment instanceof AZFragment)
                    {
                        existAZFragment = true;
                    }
                }
                if (!existAZFragment)
                {
                    //Evento para parar cualquier video que estuviera en curso
                    callVideoPrevEventReset();
                    Fragment azFragment = AZFragment_.builder().argTitle(title).build();
                    mActualFragment = azFragment;
                    mFragmentStack.add(azFragment);
                    FragmentTransaction fragmentTransaction = getFragmentTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                    fragmentTransaction.add(R.id.frame_layout, azFragment).addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Only the top fragment is checked, so a second favourites screen can be pushed when another
     * screen sits above an existing one. The stack is not cleared.
     */
    public void goFavoritesFragment()
    {
        if (!goToDownloadsAtInit)
        {
            //Nos aseguramos que aun no existe el fragment creado
            if (null == mActualFragment || !(mActualFragment instanceof FavoritesFragment))
            {
                try
                {
                    //Evento para parar cualquier video que estuviera en curso
                    callVideoPrevEventReset();
                    Fragment favoritesFragment = FavoritesFragment_.builder().build();
                    mActualFragment = favoritesFragment;
                    mFragmentStack.add(favoritesFragment);
                    FragmentTransaction fragmentTransaction = getFragmentTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                    fragmentTransaction.add(R.id.frame_layout, favoritesFragment).addToBackStack(null).commitAllowingStateLoss();
                } catch (Exception ignored)
                {
                }
            }
        }
    }

    /**
     * If the cover is already on top, it is scrolled to the top and refreshed in place. Otherwise
     * the whole stack is cleared, a new cover becomes the only entry and its tab is highlighted.
     */
    public void goPortadaFragment()
    {
        if (!goToDownloadsAtInit)
        {
            //Si existiera ya la portada ,simplemente nos dirigiremos a ella
            if (null != mActualFragment && mActualFragment instanceof PortadaFragment)
            {
                try
                {
                    ((PortadaFragment) mActualFragment).scrollToTop();
                    ((PortadaFragment) mActualFragment).resumeFragment();
                } catch (Exception ignored)
                {
                }
            } else
            {
                // Clearing first makes the cover the root. With one back stack entry, a later back
                // shows the exit dialog.
                clearStack();

                try
                {
                    //Evento para parar cualquier video que estuviera en curso
                    callVideoPrevEventReset();
                    Fragment portadaFragment = PortadaFragment_.builder().build();
                    mActualFragment = portadaFragment;
                    mFragmentStack.add(portadaFragment);
                    // The cover is added without custom animations, unlike every other screen.
                    getFragmentTransaction().add(R.id.frame_layout, portadaFragment).addToBackStack(null).commitAllowingStateLoss();
                    activateCorrespondentMenuIcon();
                } catch (Exception ignored)
                {
                }
            }
        }
    }

    /**
     * This method has no downloads-only guard because downloads is that mode's only screen. It
     * resets the stack so downloads becomes the root, and does nothing when downloads is already
     * on top.
     */
    public void goDownloadsFragment()
    {
        //Nos aseguramos que aun no existe el fragment creado
        if (null == mActualFragment || !(mActualFragment instanceof DownloadsFragment))
        {
            clearStack();

            try
            {
                //Evento para parar cualquier video que estuviera en curso
                callVideoPrevEventReset();
                Fragment downloadsFragment = DownloadsFragment_.builder().build();
                mActualFragment = downloadsFragment;
                mFragmentStack.add(downloadsFragment);
                FragmentTransaction fragmentTransaction = getFragmentTransaction();
                // Tab screens fade in and out, while pushed detail screens slide.
                fragmentTransaction.setCustomAnimations(R.anim.fadein_short, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fadeout_short);
                fragmentTransaction.add(R.id.frame_layout, downloadsFragment).addToBackStack(null).commitAllowingStateLoss();
                activateCorrespondentMenuIcon();
            } catch (Exception ignored)
            {
            }
        }
    }

    /**
     * My-list tab: same root reset as downloads, blocked in downloads-only mode, and skipped when
     * the list is already on top.
     */
    public void goListFragment()
    {
        if (!goToDownloadsAtInit)
        {
            //Nos aseguramos que aun no existe el fragment creado
            if (null == mActualFragment || !(mActualFragment instanceof ListFragment))
            {
                clearStack();

                try
                {
                    //Evento para parar cualquier video que estuviera en curso
                    callVideoPrevEventReset();
                    Fragment listFragment = ListFragment_.builder().build();
                    mActualFragment = listFragment;
                    mFragmentStack.add(listFragment);
                    FragmentTransaction fragmentTransaction = getFragmentTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fadein_short, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fadeout_short);
                    fragmentTransaction.add(R.id.frame_layout, listFragment).addToBackStack(null).commitAllowingStateLoss();
                    activateCorrespondentMenuIcon();
                } catch (Exception ignored)
                {
                }
            }
        }
    }

    /**
     * Search tab: same root reset. The search shortcut at startup also uses it.
     */
    public void goSearchFragment()
    {
        if (!goToDownloadsAtInit)
        {
            //Nos aseguramos que aun no existe el fragment creado
            if (null == mActualFragment || !(mActualFragment instanceof SearchFragment))
            {
                clearStack();
                try
                {
                    //Evento para parar cualquier video que estuviera en curso
                    callVideoPrevEventReset();
                    Fragment searchFragment = SearchFragment_.builder().build();
                    mActualFragment = searchFragment;
                    mFragmentStack.add(searchFragment);
                    FragmentTransaction fragmentTransaction = getFragmentTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fadein_short, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fadeout_short);
                    fragmentTransaction.add(R.id.frame_layout, searchFragment).addToBackStack(null).commitAllowingStateLoss();
                    activateCorrespondentMenuIcon();
                } catch (Exception ignored)
                {
                }
            }
        }
    }

    /**
     * Needs a connection. It has no video reset, no duplicate check and no catch, so an exception
     * from the builder or the transaction reaches the caller.
     */
    public void goProgramaRadioSearchFragment(String id)
    {
        if (!goToDownloadsAtInit)
        {
            //Primero controlamos el internet
            if (InternetUtils.checkInternetWithErrorToast(this))
            {
                ProgramaRadioSearchFragment programaRadioSearchFragment = ProgramaRadioSearchFragment_.builder().mProgramId(id).build();
                mActualFragment = programaRadioSearchFragment;
                mFragmentStack.add(programaRadioSearchFragment);
                FragmentTransaction fragmentTransaction = getFragmentTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                fragmentTransaction.add(R.id.frame_layout, programaRadioSearchFragment).addToBackStack(null).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Continue-listening screen. It is pushed on every call without a duplicate check.
     */
    public void goKeepListeningFragment(String title)
    {
        if (!goToDownloadsAtInit)
        {
            try
            {
                //Evento para parar cualquier video que estuviera en curso
                callVideoPrevEventReset();
                Fragment keepListeningFragment = KeepListeningFragment_.builder().argTitle(title).build();
                mActualFragment = keepListeningFragment;
                mFragmentStack.add(keepListeningFragment);
                FragmentTransaction fragmentTransaction = getFragmentTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                fragmentTransaction.add(R.id.frame_layout, keepListeningFragment).addToBackStack(null).commitAllowingStateLoss();
            }
            catch (Exception ignored) {
            }
        }
    }

    /**
     * requestMetadata becomes the fragment's argAddParams flag. The screen is pushed without a
     * duplicate check, and station shortcuts use it as the first fragment at startup.
     */
    public void goSubPortadaFragment(String title, String url, String logoUrl, boolean requestMetadata)
    {
        if (!goToDownloadsAtInit)
        {
            try
            {
                //Evento para parar cualquier video que estuviera en curso
                callVideoPrevEventReset();
                Fragment subportadaFragment = SubPortadaFragment_.builder().argTitle(title).argUrlContent(url).argUrlLogo(logoUrl).argAddParams(requestMetadata).build();
                mActualFragment = subportadaFragment;
                mFragmentStack.add(subportadaFragment);
                FragmentTransaction fragmentTransaction = getFragmentTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                fragmentTransaction.add(R.id.frame_layout, subportadaFragment).addToBackStack(null).commitAllowingStateLoss();
            } catch (Exception ignored)
            {
            }
        }
    }

    /**
     * The menu is pushed on top of the current stack, not made the root, so back or
     * removeMenuFragment returns to the screen beneath it.
     */
    public void goMenuFragment()
    {
        if (!goToDownloadsAtInit)
        {
            //Nos aseguramos que aun no existe el fragment creado
            if (null == mActualFragment || !(mActualFragment instanceof MenuFragment))
            {
                try
                {
                    //Evento para parar cualquier video que estuviera en curso
                    callVideoPrevEventReset();
                    Fragment menuFragment = MenuFragment_.builder().build();
                    mActualFragment = menuFragment;
                    mFragmentStack.add(menuFragment);
                    FragmentTransaction fragmentTransaction = getFragmentTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fadein_short, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fadeout_short);
                    fragmentTransaction.add(R.id.frame_layout, menuFragment).addToBackStack(null).commitAllowingStateLoss();
                    // The menu tab is highlighted directly here, not through
                    // activateCorrespondentMenuIcon. All highlights are cleared first so only the
                    // menu tab stays marked.
                    desactivateSelectedMenuIcons();
                    mMenuIcons.get(MENU_POS).setActivated(true);
                    mMenuTexts.get(MENU_POS).setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                    // The delegate announces the tab as the current page and removes its click
                    // action, so screen readers do not offer to reopen it.
                    mMenuViews.get(MENU_POS).setAccessibilityDelegate(new View.AccessibilityDelegate() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
                        {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setContentDescription(getString(R.string.menu) + ". " + getString(R.string.accesibility_actual_page));
                            info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                            info.setClickable(false);
                        }
                    });
                } catch (Exception ignored)
                {
                }
            }
        }
    }

    /**
     * Config screen. It is pushed above the current stack and skipped only when config is already
     * on top.
     */
    public void goConfigFragment(String title)
    {
        if (!goToDownloadsAtInit)
        {
            //Nos aseguramos que aun no existe el fragment creado
            if (null == mActualFragment || !(mActualFragment instanceof ConfigFragment))
            {
                try
                {
                    //Evento para parar cualquier video que estuviera en curso
                    callVideoPrevEventReset();
                    Fragment configFragment = ConfigFragment_.builder().argTitle(title).build();
                    mActualFragment = configFragment;
                    mFragmentStack.add(configFragment);
                    FragmentTransaction fragmentTransaction = getFragmentTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                    fragmentTransaction.add(R.id.frame_layout, configFragment).addToBackStack(null).commitAllowingStateLoss();
                } catch (Exception ignored)
                {
                }
            }
        }
    }

    /**
     * Territorial screen. It is pushed above the current stack and skipped only when it is already
     * on top.
     */
    public void goTerritorialesFragment(String title)
    {
        if (!goToDownloadsAtInit)
        {
            //Nos aseguramos que aun no existe el fragment creado
            if (null == mActualFragment || !(mActualFragment instanceof TerritorialesFragment))
            {
                try
                {
                    //Evento para parar cualquier video que estuviera en curso
                    callVideoPrevEventReset();
                    Fragment territorialesFragment = TerritorialesFragment_.builder().argTitle(title).build();
                    mActualFragment = territorialesFragment;
                    mFragmentStack.add(territorialesFragment);
                    FragmentTransaction fragmentTransaction = getFragmentTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                    fragmentTransaction.add(R.id.frame_layout, territorialesFragment).addToBackStack(null).commitAllowingStateLoss();
                } catch (Exception ignored)
                {
                }
            }
        }
    }

    /**
     * Shorts screen. url is passed as argUrl, and the screen is skipped only when shorts is
     * already on top.
     */
    public void goShortsFragment(String title, String url)
    {
        if (!goToDownloadsAtInit)
        {
            //Nos aseguramos que aun no existe el fragment creado
            if (null == mActualFragment || !(mActualFragment instanceof ShortsFragment))
            {
                try
                {
                    //Evento para parar cualquier video que estuviera en curso
                    callVideoPrevEventReset();
                    Fragment shortsFragment = ShortsFragment_.builder().argTitle(title).argUrl(url).build();
                    mActualFragment = shortsFragment;
                    mFragmentStack.add(shortsFragment);
                    FragmentTransaction fragmentTransaction = getFragmentTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                    fragmentTransaction.add(R.id.frame_layout, shortsFragment).addToBackStack(null).commitAllowingStateLoss();
                } catch (Exception ignored)
                {
                }
            }
        }
    }

    /**
     * Info screen. It is pushed above the current stack and skipped only when info is already on
     * top.
     */
    public void goInfoFragment(String title)
    {
        if (!goToDownloadsAtInit)
        {
            //Nos aseguramos que aun no existe el fragment creado
            if (null == mActualFragment || !(mActualFragment instanceof InfoFragment))
            {
                try
                {
                    //Evento para parar cualquier video que estuviera en curso
                    callVideoPrevEventReset();
                    Fragment infoFragment = InfoFragment_.builder().argTitle(title).build();
                    mActualFragment = infoFragment;
                    mFragmentStack.add(infoFragment);
                    FragmentTransaction fragmentTransaction = getFragmentTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_slidein, R.anim.fadeout_short, R.anim.fadein_short, R.anim.fragment_slideout);
                    fragmentTransaction.add(R.id.frame_layout, infoFragment).addToBackStack(null).commitAllowingStateLoss();
                } catch (Exception ignored)
                {
                }
            }
        }
    }

    /**
     * Scans the whole stack and highlights the tab of each tab fragment it finds. It only sets
     * highlights, so callers clear them first. After goPortadaFragment the stack holds just the
     * cover, so only the PORTADA_POS tab is lit. Nothing happens before the menu lists exist.
     */
    private void activateCorrespondentMenuIcon()
    {
        try
        {
            if (null != mFragmentStack && null != mMenuIcons)
            {
                for (Fragment fragment : mFragmentStack)
                {
                    if (fragment instanceof PortadaFragment)
                    {
                        mMenuIcons.get(PORTADA_POS).setActivated(true);
                        mMenuTexts.get(PORTADA_POS).setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        // The delegate sets the content description to the tab name followed by
                        // the current-page text and removes the click action, mirroring the visual
                        // highlight for accessibility services.
                        mMenuViews.get(PORTADA_POS).setAccessibilityDelegate(new View.AccessibilityDelegate() {
                            @Override
                            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
                            {
                                super.onInitializeAccessibilityNodeInfo(host, info);
                                info.setContentDescription(getString(R.string.home) + ". " + getString(R.string.accesibility_actual_page));
                                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                                info.setClickable(false);
                            }
                        });
                    } else if (fragment instanceof ListFragment)
                    {
                        mMenuIcons.get(MY_LIST_POS).setActivated(true);
                        mMenuTexts.get(MY_LIST_POS).setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        mMenuViews.get(MY_LIST_POS).setAccessibilityDelegate(new View.AccessibilityDelegate() {
                            @Override
                            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
                            {
                                super.onInitializeAccessibilityNodeInfo(host, info);
                                info.setContentDescription(getString(R.string.my_lists) + ". " + getString(R.string.accesibility_actual_page));
                                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                                info.setClickable(false);
                            }
                        });
                    } else if (fragment instanceof DownloadsFragment)
                    {
                        mMenuIcons.get(DOWNLOADS_POS).setActivated(true);
                        mMenuTexts.get(DOWNLOADS_POS).setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        mMenuViews.get(DOWNLOADS_POS).setAccessibilityDelegate(new View.AccessibilityDelegate() {
                            @Override
                            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
                            {
                                super.onInitializeAccessibilityNodeInfo(host, info);
                                info.setContentDescription(getString(R.string.downloads) + ". " + getString(R.string.accesibility_actual_page));
                                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                                info.setClickable(false);
                            }
                        });
                    } else if (fragment instanceof SearchFragment)
                    {
                        mMenuIcons.get(SEARCH_POS).setActivated(true);
                        mMenuTexts.get(SEARCH_POS).setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        mMenuViews.get(SEARCH_POS).setAccessibilityDelegate(new View.AccessibilityDelegate() {
                            @Override
                            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
                            {
                                super.onInitializeAccessibilityNodeInfo(host, info);
                                info.setContentDescription(getString(R.string.search) + ". " + getString(R.string.accesibility_actual_page));
                                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                                info.setClickable(false);
                            }
                        });
                    } else if (fragment instanceof MenuFragment)
                    {
                        mMenuIcons.get(MENU_POS).setActivated(true);
                        mMenuTexts.get(MENU_POS).setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        mMenuViews.get(MENU_POS).setAccessibilityDelegate(new View.AccessibilityDelegate() {
                            @Override
                            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
                            {
                                super.onInitializeAccessibilityNodeInfo(host, info);
                                info.setContentDescription(getString(R.string.menu) + ". " + getString(R.string.accesibility_actual_page));
                                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                                info.setClickable(false);
                            }
                        });
                    }
                }
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Resets every tab to not activated, normal weight and default accessibility behaviour. Only
     * mMenuIcons is null-checked; a null in the other lists is caught.
     */
    private void desactivateSelectedMenuIcons()
    {
        try
        {
            if (null != mMenuIcons)
            {
                for (View view : mMenuIcons)
                {
                    view.setActivated(false);
                }
                for (TextView textView : mMenuTexts)
                {
                    textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                }
                for (View view : mMenuViews)
                {
                    view.setAccessibilityDelegate(null);
                }
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Resets to an empty stack. The current fragment and the list are cleared, then every back
     * stack entry is popped and the tab highlights are removed.
     */
    public void clearStack()
    {
        try
        {
            //Eliminamos todos los fragments cargados.
            mActualFragment = null;
            mFragmentStack.clear();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued, and
            // the caller's following commit is queued after it, so the new root is added once the
            // old entries are gone.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            desactivateSelectedMenuIcons();
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Returns a new transaction on every call. Each navigation method configures and commits its
     * own.
     */
    private FragmentTransaction getFragmentTransaction()
    {
        return getSupportFragmentManager().beginTransaction();
    }

    /**
     * Tapping the dim layer behind a sheet acts like back, which closes the topmost open sheet
     * first.
     */
    public void clickFragmentShadow()
    {
        //Ejecutar el backpressed
        onBackPressed();
    }

    /**
     * Pops one back stack entry and the matching list entry, makes the new last entry current and
     * recomputes the tab highlight. Unlike back, it does not send onFragmentResume. It is ignored
     * in downloads-only mode.
     */
    public void removeMenuFragment()
    {
        try
        {
            if (!goToDownloadsAtInit)
            {
                //Eliminamos el ultimo fragment cargado.
                getSupportFragmentManager().popBackStack();
                mFragmentStack.remove((mFragmentStack.size() - 1));
                mActualFragment = mFragmentStack.get(mFragmentStack.size() - 1);
                desactivateSelectedMenuIcons();
                activateCorrespondentMenuIcon();
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Back closes the first visible layer in this fixed order: speed sheet, multimedia sheet,
     * seasons, year-month, A-Z, downloads filter, downloads delete, sleep timer, program search,
     * then the on-demand and live maxi players. Only when none is open does it pop a fragment.
     * With one back stack entry or fewer it asks whether to exit.
     */
    @Override
    public void onBackPressed()
    {
        if (!goToDownloadsAtInit)
        {
            try
            {
                // The speed sheet is checked first because it can open over the maxi player, which
                // is checked later.
                if (mAudioPlayerPlaybackSpeedInclude.getVisibility() == View.VISIBLE)
                {
                    setVisibilityOfAudioPlayerSpeedInclude(false);
                } else if (mMultimediaMenuInclude.getVisibility() == View.VISIBLE)
                {
                    setVisibilityOfMultimediaMenuInclude(null, false);
                } else if (mProgramSeasonsInclude.getVisibility() == View.VISIBLE)
                {
                    setVisibilityOfSeasonsInclude(null, null, -1, false);
                } else if (mProgramYearMonthInclude.getVisibility() == View.VISIBLE)
                {
                    setVisibilityOfAgeMonthInclude(-1, -1, false);
                } else if (mAZSelectorInclude.getVisibility() == View.VISIBLE)
                {
                    setVisibilityOfAZSelectorInclude((List<Canales>) null, null, false);
                } else if (mDownloadsFilterInclude.getVisibility() == View.VISIBLE)
                {
                    setVisibilityOfDownloadsFilterInclude(-1, false);
                } else if (mDownloadsDeleteInclude.getVisibility() == View.VISIBLE)
                {
                    setVisibilityOfDownloadsDeleteInclude(false);
                } else if (mConfigTempInclude.getVisibility() == View.VISIBLE)
                {
                    setVisibilityOfConfigTempInclude(false);
                } else if (mProgramaFragmentSearchInclude.getVisibility() == View.VISIBLE)
                {
                    setVisibilityOfProgramaFragmentSearch(null, false);
                } else if (mVodAudioPlayerMaxi.getVisibility() == View.VISIBLE)
                {
                    // Both maxi players come after every sheet, so a sheet opened over a player
                    // closes before the player does.
                    setVisibilityOfVodAudioPlayerMaxi(false);
                } else if (mLiveAudioPlayerMaxi.getVisibility() == View.VISIBLE)
                {
                    setVisibilityOfLiveAudioPlayerMaxi(false);
                } else
                {
                    //Si la lista tiene mas de 1, entonces saltaremos a la anterior. Si no, mostraremos el dialogo de salir
                    if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                    {
                        //Eliminamos el ultimo fragment cargado.
                        getSupportFragmentManager().popBackStack();
                        // The list and the back stack shrink together, so the new last list entry
                        // is the fragment now showing. It gets onFragmentResume, and then the tab
                        // highlight is recomputed.
                        mFragmentStack.remove((mFragmentStack.size() - 1));
                        mActualFragment = mFragmentStack.get(mFragmentStack.size() - 1);

                        // The resume call comes before the highlight update, but both run only
                        // after the pop has been queued.
                        callActualFragmentResume();
                        desactivateSelectedMenuIcons();
                        activateCorrespondentMenuIcon();
                    } else
                    {
                        //Mostramos un diálog sheet preguntando si salir de la app
                        new DialogSheet2(this).setTitle(R.string.exit).setMessage(R.string.question_exit_app).setPositiveButton(R.string.yes, v -> AppUtils.exitApp(MainActivity.this)).setNegativeButton(R.string.no, v -> {
                        }).setIconResource(R.drawable.baseline_info_outline_black_36).setBackgroundColor(Color.parseColor("#e1e1e1")).setPositiveButtonColor(Color.parseColor("#ff4200")).setNegativeButtonColor(Color.parseColor("#262626")).setColoredNavigationBar(true).setCancelable(false).show();
                    }
                }
            } catch (Exception ignored)
            {
            }
        } else
        {
            // In downloads-only mode, back leaves at once. The app is exited and the splash
            // activity is started again.
            AppUtils.exitApp(MainActivity.this);
            SplashActivity_.intent(MainActivity.this).start();
        }
    }

    //Comprueba y setea la visibilidad del vodaudioplayermaxi
    public void setVisibilityOfVodAudioPlayerMaxi(boolean isVisible)
    {
        try
        {
            // Acts only on a real transition: showing requires GONE and hiding requires VISIBLE,
            // so repeated calls do not replay visibleView or goneView. An INVISIBLE player is left
            // unchanged in both directions.
            if ((isVisible && View.GONE == mVodAudioPlayerMaxi.getVisibility()) || (!isVisible && View.VISIBLE == mVodAudioPlayerMaxi.getVisibility()))
            {
                if (isVisible)
                {
                    mVodAudioPlayerMaxi.visibleView();
                } else
                {
                    mVodAudioPlayerMaxi.goneView();
                }
            }
        } catch (Exception ignored)
        {
        }
    }

    //Comprueba y setea la visibilidad del liveaudioplayermaxi
    public void setVisibilityOfLiveAudioPlayerMaxi(boolean isVisible)
    {
        try
        {
            // Same transition rule for the live maxi player.
            if ((isVisible && View.GONE == mLiveAudioPlayerMaxi.getVisibility()) || (!isVisible && View.VISIBLE == mLiveAudioPlayerMaxi.getVisibility()))
            {
                if (isVisible)
                {
                    mLiveAudioPlayerMaxi.visibleView();
                } else
                {
                    mLiveAudioPlayerMaxi.goneView();
                }
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Unbinds both services before super. The connection fields are assigned at construction, so
     * both unbinds are attempted. An unbind that throws, for example when that bind never
     * succeeded, is ignored.
     */
    @Override
    protected void onDestroy()
    {
        try
        {
            if (null != liveAudioPlayerServiceConnection)
            {
                //Desvinculamos el servicio remoto
                unbindService(liveAudioPlayerServiceConnection);
            }

            if (null != vodAudioPlayerServiceConnection)
            {
                //Desvinculamos el servicio remoto
                unbindService(vodAudioPlayerServiceConnection);
            }
        } catch (Exception ignored)
        {
        }
        super.onDestroy();
    }

    /**
     * Marks the activity as in the background before super. The background report is sent only
     * while either audio binder is playing. The live service's now-next refresh timer is stopped,
     * and onResume restarts it.
     */
    @Override
    public void onPause()
    {
        isInForeground = false;
        try
        {
            //Vamos a mirar si debemos reportar el estado a conviva
            if ((getLiveAudioPlayerService() != null && getLiveAudioPlayerService().getBinder() != null && getLiveAudioPlayerService().getBinder().isPlaying()) || (getVodAudioPlayerService() != null && getVodAudioPlayerService().getBinder() != null && getVodAudioPlayerService().getBinder().isPlaying()))
            {
                // The analytics call depends only on playback state, so a paused player sends no
                // background report.
                ConvivaAnalyticsSingleton.getInstance().reportAppBackgrounded();
            }

            //Paramos los timers de las llamadas now next realizadas a los directos
            if (getLiveAudioPlayerService() != null && getLiveAudioPlayerService().getBinder() != null)
            {
                // Stopping the timer needs only the live binder; whether it is playing does not
                // matter.
                getLiveAudioPlayerService().getBinder().stopRefreshNowNextTimer();
            }
        } catch (Exception ignored)
        {
        }
        super.onPause();
    }

    /**
     * callOnResume starts false, so the first onResume after creation skips this block. From the
     * second one on, the current fragment gets onFragmentResume, a foreground report is sent if
     * audio is playing, and the live service reloads now-next data and restarts its timer.
     */
    @Override
    public void onResume()
    {
        isInForeground = true;
        try
        {
            if (callOnResume)
            {
                //Siempre llamaremos al metodo onFragmentResume del fragment actual para poder realizar los procedimientos necesarios
                callActualFragmentResume();

                //Vamos a mirar si debemos reportar el estado a conviva
                if ((getLiveAudioPlayerService() != null && getLiveAudioPlayerService().getBinder() != null && getLiveAudioPlayerService().getBinder().isPlaying()) || (getVodAudioPlayerService() != null && getVodAudioPlayerService().getBinder() != null && getVodAudioPlayerService().getBinder().isPlaying()))
                {
                    ConvivaAnalyticsSingleton.getInstance().reportAppForegrounded();
                }
                //Iniciamos los timers de las llamadas now next realizadas a los directos, y realizamos una llamada inmediata
                if (getLiveAudioPlayerService() != null && getLiveAudioPlayerService().getBinder() != null)
                {
                    // The data is requested once right away and then periodically through the
                    // timer created next.
                    getLiveAudioPlayerService().getBinder().loadAndNotifyNowNext();
                    getLiveAudioPlayerService().getBinder().createRefreshNowNextTimer();
                }
            }
            // The flag is set after the block, so only later resumes run it. The cast history
            // callback also checks it before refreshing the fragment.
            callOnResume = true;
        } catch (Exception ignored)
        {
        }
        super.onResume();
    }

    /**
     * Android calls this only for configuration changes the activity declares it handles. Both
     * night-mode values reach the same dialog because the light case has no break; an undefined
     * value shows nothing. Either answer stores 0 as the selected theme, and yes also exits and
     * restarts through the splash screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        try
        {
            // UI_MODE_NIGHT_MASK keeps only the night bits of uiMode and drops the UI type bits,
            // so the switch sees NO, YES or UNDEFINED.
            int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (currentNightMode)
            {
                case Configuration.UI_MODE_NIGHT_NO:
                    // Night mode is not active, we're using the light theme
                case Configuration.UI_MODE_NIGHT_YES:
                    // Night mode is active, we're using dark theme
                    new DialogSheet2(this)
                            .setTitle(R.string.alert)
                            .setMessage(R.string.change_app_theme_mode_question)
                            .setPositiveButton(R.string.yes, v -> {
                                // The same 0 is written on both buttons, so the stored theme
                                // choice changes whatever the user answers. Only the restart
                                // depends on the answer.
                                PreferencesManager.setInt("es.sytenex.playradio.key_app_theme_selected", 0);
                                AppUtils.exitApp(MainActivity.this);
                                SplashActivity_.intent(MainActivity.this).start();
                            })
                            .setNegativeButton(R.string.no, v -> {
                                PreferencesManager.setInt("es.sytenex.playradio.key_app_theme_selected", 0);
                            })
                            .setIconResource(R.drawable.baseline_info_outline_black_36)
                            .setBackgroundColor(Color.parseColor("#e1e1e1"))
                            .setPositiveButtonColor(Color.parseColor("#ff4200"))
                            .setNegativeButtonColor(Color.parseColor("#262626"))
                            .setColoredNavigationBar(true)
                            .setCancelable(false)
                            .show();
                    break;
            }
        } catch (Exception ignored)
        {
        }
        super.onConfigurationChanged(newConfig);
    }

    //Llama al metodo onFragmentResume del fragment actual, si este extiende de BaseFragment
    public void callActualFragmentResume()
    {
        try
        {
            // Only BaseFragment subclasses have onFragmentResume. Other fragments and a null
            // current fragment are skipped.
            if (null != mActualFragment && mActualFragment instanceof BaseFragment)
            {
                ((BaseFragment) mActualFragment).onFragmentResume();
            }
        } catch (Exception ignored)
        {
        }
    }

    //Nos permite conocer si la mainActivity está en primer plano
    public boolean isInForeground()
    {
        // Read by code outside this class; it is true between onResume and onPause.
        return isInForeground;
    }

    //========================    DOWNLOADS DELETE
    @Click(R.id.downloads_delete_delete)
    public void clickDownloadsDeleteDelete()
    {
        // A DownloadsDeleteEvent is posted even without choosing all. The delete-all flag is set
        // only when that row is activated. The sheet closes afterwards.
        DownloadsDeleteEvent downloadsDeleteEvent = new DownloadsDeleteEvent();
        if (mDownloadsDeleteAll.isActivated())
        {
            // Only the text row's activated flag is read; the check icon mirrors it for display.
            downloadsDeleteEvent.setDeleteAll(true);
        }

        try
        {
            EventBus.getDefault().post(downloadsDeleteEvent);
        } catch (Exception ignored)
        {
        }
        setVisibilityOfDownloadsDeleteInclude(false);
    }

    /**
     * Choosing all only marks the row. Nothing is deleted until the delete button is pressed.
     */
    @Click(R.id.downloads_delete_all_container)
    public void clickDownloadsDeleteAllContainer()
    {
        mDownloadsDeleteAll.setActivated(true);
        mDownloadsDeleteAllCheck.setActivated(true);
    }

    @Click(R.id.downloads_delete_cancel)
    public void clickDownloadsDeleteCancel()
    {
        setVisibilityOfDownloadsDeleteInclude(false);
    }

    @Click(R.id.downloads_delete_close)
    public void clickDownloadsDeleteClose()
    {
        setVisibilityOfDownloadsDeleteInclude(false);
    }

    /**
     * Shows or hides the delete sheet together with the dim layer and a slide animation. On both
     * paths it then clears the all choice, so each opening starts unselected.
     */
    public void setVisibilityOfDownloadsDeleteInclude(boolean isVisible)
    {
        try
        {
            if (isVisible)
            {
                mFragmentShadow.setVisibility(View.VISIBLE);
                mDownloadsDeleteInclude.setVisibility(View.VISIBLE);
                mDownloadsDeleteInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            } else
            {
                mFragmentShadow.setVisibility(View.GONE);
                mDownloadsDeleteInclude.setVisibility(View.GONE);
                mDownloadsDeleteInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
            }

            //Desactivamos las opciones del filter para un nuevo uso
            mDownloadsDeleteAll.setActivated(false);
            // Runs after the visibility change on both paths, including the close that follows a
            // delete.
            mDownloadsDeleteAllCheck.setActivated(false);
        } catch (Exception ignored)
        {
        }
    }

    //========================    DOWNLOADS FILTER
    @Click(R.id.downloads_filter_accept)
    public void clickDownloadsFilterAccept()
    {
        // Maps the activated row to a code: 1 for ascending, 2 for descending, -1 when neither is
        // set.
        int filterSelected = -1;
        if (mOrderByDownloadDateAsc.isActivated())
        {
            filterSelected = 1;
        } else if (mOrderByDownloadDateDesc.isActivated())
        {
            filterSelected = 2;
        }

        // Only a real choice is posted as DownloadsFilterEvent. With no selection, accept just
        // closes the sheet.
        if (-1 != filterSelected)
        {
            //Controlamos el evento que le vamos a enviar al fragment para que filtre los datos
            DownloadsFilterEvent downloadsFilterEvent = new DownloadsFilterEvent(filterSelected);
            try
            {
                EventBus.getDefault().post(downloadsFilterEvent);
            } catch (Exception ignored)
            {
            }
        }
        setVisibilityOfDownloadsFilterInclude(-1, false);
    }

    /**
     * Selecting ascending deactivates descending, keeping at most one choice.
     */
    @Click(R.id.downloads_filter_order_by_download_date_asc_container)
    public void clickDownloadsOrderByDownloadDateAscContainer()
    {
        mOrderByDownloadDateAsc.setActivated(true);
        mOrderByDownloadDateAscCheck.setActivated(true);
        mOrderByDownloadDateDesc.setActivated(false);
        mOrderByDownloadDateDescCheck.setActivated(false);
    }

    @Click(R.id.downloads_filter_order_by_download_date_desc_container)
    public void clickDownloadsOrderByDownloadDateDescContainer()
    {
        mOrderByDownloadDateAsc.setActivated(false);
        mOrderByDownloadDateAscCheck.setActivated(false);
        mOrderByDownloadDateDesc.setActivated(true);
        mOrderByDownloadDateDescCheck.setActivated(true);
    }

    @Click(R.id.downloads_filter_cancel)
    public void clickDownloadsFilterCancel()
    {
        setVisibilityOfDownloadsFilterInclude(-1, false);
    }

    @Click(R.id.downloads_filter_close)
    public void clickDownloadsFilterClose()
    {
        setVisibilityOfDownloadsFilterInclude(-1, false);
    }

    /**
     * On open or close, preselects the row matching filterSelected, 1 or 2. Passing -1 clears both
     * rows, which is how the close paths reset the sheet.
     */
    public void setVisibilityOfDownloadsFilterInclude(int filterSelected, boolean isVisible)
    {
        try
        {
            // The heading is reset on every call, not just on open.
            mDownloadsFilterTitle.setText(R.string.order);

            if (isVisible)
            {
                mFragmentShadow.setVisibility(View.VISIBLE);
                mDownloadsFilterInclude.setVisibility(View.VISIBLE);
                mDownloadsFilterInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            } else
            {
                mFragmentShadow.setVisibility(View.GONE);
                mDownloadsFilterInclude.setVisibility(View.GONE);
                mDownloadsFilterInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
            }

            // The two equality checks keep the selection exclusive; any value other than 1 or 2
            // leaves both rows off.
            mOrderByDownloadDateAsc.setActivated(1 == filterSelected);
            mOrderByDownloadDateAscCheck.setActivated(1 == filterSelected);
            mOrderByDownloadDateDesc.setActivated(2 == filterSelected);
            mOrderByDownloadDateDescCheck.setActivated(2 == filterSelected);
        } catch (Exception ignored)
        {
        }
    }

    //========================    A-Z

    @Click(R.id.azselector_accept)
    public void clickAZSelectorAccept()
    {
        // The tag is an untyped list of either channels or categories, and the wheel's current
        // position indexes it directly, so the wheel data and the tag must come from the same
        // list. The event carries the selected object itself.
        if (mAZSelectorWheelPicker.getTag() != null && mAZSelectorWheelPicker.getTag() instanceof List)
        {
            //Controlamos el evento que le vamos a enviar al fragment para que filtre los datos
            AZSelectorEvent azSelectorEvent = new AZSelectorEvent(((List<?>) mAZSelectorWheelPicker.getTag()).get(mAZSelectorWheelPicker.getCurrentItemPosition()));
            try
            {
                EventBus.getDefault().post(azSelectorEvent);
            } catch (Exception ignored)
            {
            }
        }
        // The cast picks the channel overload; a bare null would be ambiguous between the two
        // overloads. Both overloads hide the sheet the same way.
        setVisibilityOfAZSelectorInclude((List<Canales>) null, null, false);
    }

    @Click(R.id.azselector_cancel)
    public void clickAZSelectorCancel()
    {
        setVisibilityOfAZSelectorInclude((List<Canales>) null, null, false);
    }

    @Click(R.id.azselector_close)
    public void clickAZSelectorClose()
    {
        setVisibilityOfAZSelectorInclude((List<Canales>) null, null, false);
    }

    /**
     * Refills the wheel only when the channel list is non-empty and a selection is given;
     * otherwise only the visibility changes and the previous data and tag remain. The selected
     * index is the first channel whose title matches ignoring case; for example, titles "Uno" and
     * "Dos" with "dos" selected give 1. With no match, -1 is passed on.
     */
    public void setVisibilityOfAZSelectorInclude(List<Canales> channels, Canales channelSelected, boolean isVisible)
    {
        try
        {
            //Seteamos todos los datos
            if (channels != null && !channels.isEmpty() && channelSelected != null)
            {
                mAZSelectorTitle.setText(R.string.filter_by_channel);

                //Dejamos los datos en el wheel picker cargado
                mAZSelectorWheelPicker.setTag(channels);
                // Position 0 is set before the data swap. The final selection is applied after
                // setData below.
                mAZSelectorWheelPicker.setSelectedItemPosition(0, false);

                //Vamos a recorrer todos los datos para crear una lista y un indice seleccionado
                List<String> channelsTitle = new ArrayList<>();
                int selectedIndex = -1;

                for (Canales item : channels)
                {
                    // Null titles become empty strings, so every channel still takes a row and
                    // wheel positions stay aligned with the tag list.
                    channelsTitle.add(item.getTitle() != null ? item.getTitle() : "");
                }

                //Montamos la lista de canales
                mAZSelectorWheelPicker.setData(channelsTitle);

                //Seleccionamos el elemento activo.
                for (int i = 0; i < channels.size(); i++)
                {
                    // Only the first match counts, so duplicate titles select the earliest one.
                    if (-1 == selectedIndex)
                    {
                        if (channels.get(i).getTitle() != null && channelSelected.getTitle() != null)
                        {
                            if (channels.get(i).getTitle().equalsIgnoreCase(channelSelected.getTitle()))
                            {
                                selectedIndex = i;
                            }
                        }
                    }
                }

                //Lo ponemos sin animaciones
                mAZSelectorWheelPicker.setSelectedItemPosition(selectedIndex, false);

                //Guardar el contentdescription al seleccionar un item
                mAZSelectorWheelPicker.setOnItemSelectedListener((picker, data, position) -> mAZSelectorWheelPicker.setContentDescription(channelsTitle.get(position)));
            }

            if (isVisible)
            {
                mFragmentShadow.setVisibility(View.VISIBLE);
                mAZSelectorInclude.setVisibility(View.VISIBLE);
                mAZSelectorInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            } else
            {
                mFragmentShadow.setVisibility(View.GONE);
                mAZSelectorInclude.setVisibility(View.GONE);
                mAZSelectorInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
            }
        } catch (
                Exception ignored)
        {
        }

    }

    /**
     * Same steps for categories, with the category heading. The tag then holds Categorias objects,
     * which the accept handler also reads by position.
     */
    public void setVisibilityOfAZSelectorInclude(List<Categorias> categorias, Categorias categoriaSelected, boolean isVisible)
    {
        try
        {
            //Seteamos todos los datos
            if (categorias != null && !categorias.isEmpty() && categoriaSelected != null)
            {
                mAZSelectorTitle.setText(R.string.filter_by_category);
                //Dejamos los datos en el wheel picker cargado
                mAZSelectorWheelPicker.setTag(categorias);
                mAZSelectorWheelPicker.setSelectedItemPosition(0, false);

                //Vamos a recorrer todos los datos para crear una lista y un indice seleccionado
                List<String> categoriasTitle = new ArrayList<>();
                int selectedIndex = -1;

                for (Categorias item : categorias)
                {
                    // As with channels, null titles become empty rows, keeping positions aligned
                    // with the tag.
                    categoriasTitle.add(item.getTitle() != null ? item.getTitle() : "");
                }

                //Montamos la lista de categorias
                mAZSelectorWheelPicker.setData(categoriasTitle);

                //Seleccionamos el elemento activo.
                for (int i = 0; i < categorias.size(); i++)
                {
                    if (-1 == selectedIndex)
                    {
                        if (categorias.get(i).getTitle() != null && categoriaSelected.getTitle() != null)
                        {
                            if (categorias.get(i).getTitle().equalsIgnoreCase(categoriaSelected.getTitle()))
                            {
                                selectedIndex = i;
                            }
                        }
                    }
                }

                //Lo ponemos sin animaciones
                mAZSelectorWheelPicker.setSelectedItemPosition(selectedIndex, false);

                //Guardar el contentdescription al seleccionar un item
                mAZSelectorWheelPicker.setOnItemSelectedListener((picker, data, position) -> mAZSelectorWheelPicker.setContentDescription(categoriasTitle.get(position)));
            }

            if (isVisible)
            {
                mFragmentShadow.setVisibility(View.VISIBLE);
                mAZSelectorInclude.setVisibility(View.VISIBLE);
                mAZSelectorInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            } else
            {
                mFragmentShadow.setVisibility(View.GONE);
                mAZSelectorInclude.setVisibility(View.GONE);
                mAZSelectorInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
            }
        } catch (Exception ignored)
        {
        }
    }


    //========================    PROGRAM AGE MONTHS
    @Click(R.id.program_yearmonth_accept)
    public void clickProgramYearMonthAccept()
    {
        //Enviamos el evento al fragment para que pueda filtrar los contenidos por fecha y lanzamos la busqueda
        ProgramYearMonthEvent programYearMonthEvent = new ProgramYearMonthEvent(mYearMonthYearPicker.getCurrentYear(), mYearMonthMonthPicker.getCurrentItemPosition() + 1);
        // The event built above turns the month wheel's zero-based position into a calendar month,
        // so position 0 becomes 1. The year is read straight from the year wheel.
        try
        {
            EventBus.getDefault().post(programYearMonthEvent);
        } catch (Exception ignored)
        {
        }
        setVisibilityOfAgeMonthInclude(-1, -1, false);
    }

    @Click(R.id.program_yearmonth_cancel)
    public void clickProgramYearMonthCancel()
    {
        setVisibilityOfAgeMonthInclude(-1, -1, false);
    }

    @Click(R.id.program_yearmonth_close)
    public void clickProgramYearMonthClose()
    {
        setVisibilityOfAgeMonthInclude(-1, -1, false);
    }

    /**
     * Reloads the month names on every call, open or close. A preselection is applied only when
     * both year and month differ from -1: the year range runs from 1980 to the current Madrid
     * year, and month 3 selects position 2. The close paths pass -1, -1 and leave both wheels
     * where they were.
     */
    public void setVisibilityOfAgeMonthInclude(int yearSeleccionado, int monthSeleccionado, boolean isVisible)
    {
        try
        {
            if (isVisible)
            {
                mFragmentShadow.setVisibility(View.VISIBLE);
                mProgramYearMonthInclude.setVisibility(View.VISIBLE);
                mProgramYearMonthInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            } else
            {
                mFragmentShadow.setVisibility(View.GONE);
                mProgramYearMonthInclude.setVisibility(View.GONE);
                mProgramYearMonthInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
            }

            //Cargamos los datos de los meses
            List<String> meses = new ArrayList<>();
            // The months array must list twelve names in calendar order, because positions map to
            // month numbers with a plus-one offset.
            Collections.addAll(meses, this.getResources().getStringArray(R.array.months));
            mYearMonthMonthPicker.setData(meses);

            //Se nos pasaran mes y año pero si se nos pasan como seleccionado -1 y -1 no cambiaremos el valor seleccionado del picker
            if (-1 != yearSeleccionado && -1 != monthSeleccionado)
            {
                //Definimos el frame y ponemos el año actual el calendario
                mYearMonthYearPicker.setYearFrame(1980, DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))).getYear());
                // The year is selected after the range is set, so a year outside 1980 to the
                // current year is not in the list.
                mYearMonthYearPicker.setSelectedYear(yearSeleccionado);
                //Seteamos el mes
                mYearMonthMonthPicker.setSelectedItemPosition((monthSeleccionado - 1), false);
            }

            //Guardar el contentdescription al seleccionar un item
            mYearMonthMonthPicker.setOnItemSelectedListener((picker, data, position) -> mYearMonthMonthPicker.setContentDescription(meses.get(position)));
            // The year's content description is taken from the wheel's data object, while the
            // month's comes from the names list by position.
            mYearMonthYearPicker.setOnItemSelectedListener((picker, data, position) -> mYearMonthYearPicker.setContentDescription(data.toString()));
        } catch (Exception ignored)
        {
        }
    }

    //========================    PROGRAM SEASONS
    @Click(R.id.program_seasons_cancel)
    public void clickProgramSeasonsCancel()
    {
        setVisibilityOfSeasonsInclude(null, null, -1, false);
    }

    /**
     * The chosen season is the adapter position of the view the snap helper has centred. Without a
     * layout manager, a snap helper or a centred view, no event is sent. The sheet then closes.
     */
    @Click(R.id.program_seasons_accept)
    public void clickProgramSeasonsAccept()
    {
        try
        {
            //Pillamos el indice de la posicion seleccionada actual.
            if (null != mProgramSeasonsLayoutManager && null != mProgramSeasonsSnap)
            {
                // findSnapView returns the view the snap helper would centre. If the list was
                // never laid out, it returns null.
                View view = mProgramSeasonsSnap.findSnapView(mProgramSeasonsLayoutManager);
                if (null != view)
                {
                    // The position is the adapter index, which matches the index in the seasons
                    // list passed to setVisibilityOfSeasonsInclude.
                    int pos = mProgramSeasonsLayoutManager.getPosition(view);
                    //Enviamos el evento al fragment para que filtre los contenidos y cambie el titulo de la temporada y recargue los contenidos.
                    ProgramSeasonsEvent programSeasonsEvent = new ProgramSeasonsEvent(pos);
                    try
                    {
                        EventBus.getDefault().post(programSeasonsEvent);
                    } catch (Exception ignored)
                    {
                    }
                }
            }
            setVisibilityOfSeasonsInclude(null, null, -1, false);
        } catch (Exception ignored)
        {
        }
    }

    @Click(R.id.program_seasons_close)
    public void clickProgramSeasonsClose()
    {
        setVisibilityOfSeasonsInclude(null, null, -1, false);
    }

    /**
     * Passed to the adapter. When invoked, it posts the same ProgramSeasonsEvent as accept and
     * closes the sheet, so no accept is needed.
     */
    private OnSnapPositionChangeListener mProgramSeasonsSnapPositionListener;
    /**
     * Recreated for each new seasons list and set to null when the sheet is reset without data.
     */
    private LinearLayoutManager mProgramSeasonsLayoutManager;
    /**
     * Created and attached to the wheel once, then reused for every later list.
     */
    private SnapHelper mProgramSeasonsSnap;

    /**
     * With seasons, builds one row per season (its long title or a placeholder), installs a new
     * vertical layout manager and adapter, and after 300 ms pads the list and scrolls to
     * selectedIndex. Without seasons, the adapter, listener and manager are dropped. The
     * visibility change then follows isVisible in both cases.
     */
    public void setVisibilityOfSeasonsInclude(String title, List<Item> seasons, int selectedIndex, boolean isVisible)
    {
        try
        {
            //Seteamos todos los datos
            if (seasons != null && !seasons.isEmpty())
            {
                //Vamos a recorrer todos los datos para crear una lista
                List<String> seasonsTitle = new ArrayList<>();

                for (Item item : seasons)
                {
                    seasonsTitle.add(item.getLongTitle() != null ? item.getLongTitle() : getString(R.string.season_without_name));
                }

                // A new layout manager is created on each fill, and the accept handler reads
                // positions from it.
                mProgramSeasonsLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

                // attachToRecyclerView runs only once, because the same RecyclerView is reused
                // across lists.
                if (null == mProgramSeasonsSnap)
                {
                    mProgramSeasonsSnap = new LinearSnapHelper();
                    mProgramSeasonsSnap.attachToRecyclerView(mProgramSeasonsWheelPicker);
                }

                // The listener closes the sheet by calling this method with null seasons, which
                // also runs the reset branch.
                mProgramSeasonsSnapPositionListener = pos -> {
                    //Enviamos el evento al fragment para que filtre los contenidos y cambie el titulo de la temporada y recargue los contenidos.
                    ProgramSeasonsEvent programSeasonsEvent = new ProgramSeasonsEvent(pos);
                    try
                    {
                        EventBus.getDefault().post(programSeasonsEvent);
                    } catch (Exception ignored)
                    {
                    }

                    //Al finalizar, cerramos el dialogo
                    setVisibilityOfSeasonsInclude(null, null, -1, false);
                };

                mProgramSeasonsWheelPicker.setLayoutManager(mProgramSeasonsLayoutManager);
                // The adapter receives the titles and the listener, which is how a selected row
                // reaches the event.
                mProgramSeasonsWheelPicker.setAdapter(new RecyclerWheelPickerAdapter(this, seasonsTitle, mProgramSeasonsSnapPositionListener));

                // Lo ponemos sin animaciones y mediante handler para dejar tiempo a realizar todos los procesos
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // The top and bottom padding, half the wheel minus half a row, let the first
                    // and last rows reach the centre. For example, a 600 px wheel with 100 px rows
                    // gets 250 px on each side. The 300 ms delay gives the wheel time to be
                    // measured.
                    int wheelpickerHeight = mProgramSeasonsWheelPicker.getHeight();
                    int itemHeight = getResources().getDimensionPixelSize(R.dimen.recycler_wheelpicker_viewholder_height);
                    int padding = (wheelpickerHeight / 2) - (itemHeight / 2);
                    // Agregamos el padding y movemos el recyclerView al elemento seleccionado
                    mProgramSeasonsWheelPicker.setPadding(0, padding, 0, padding);
                    mProgramSeasonsWheelPicker.scrollToPosition(selectedIndex);
                }, 300);

                // A null title shows an empty heading.
                mProgramSeasonsTitle.setText(title != null ? title : "");
            } else
            {
                // Dropping the adapter, listener and manager leaves nothing for the accept
                // handler, which checks the manager for null before reading a position.
                mProgramSeasonsSnapPositionListener = null;
                mProgramSeasonsWheelPicker.setAdapter(null);
                mProgramSeasonsWheelPicker.setLayoutManager(null);
                mProgramSeasonsLayoutManager = null;
            }

            if (isVisible)
            {
                mFragmentShadow.setVisibility(View.VISIBLE);
                mProgramSeasonsInclude.setVisibility(View.VISIBLE);
                mProgramSeasonsInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            } else
            {
                mFragmentShadow.setVisibility(View.GONE);
                mProgramSeasonsInclude.setVisibility(View.GONE);
                mProgramSeasonsInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
            }
        } catch (Exception ignored)
        {
        }
    }

    //========================    MULTIMEDIA MENU
    @Click(R.id.multimedia_menu_programs_add_container)
    public void clickMultimediaMenuAdd()
    {
        //Primero controlamos el internet
        if (InternetUtils.checkInternetWithErrorToast(this))
        {
            // Requires a connection, an Item in the sheet's tag and a Boolean state in the list
            // button's tag; otherwise the tap does nothing. A logged-out user gets the button
            // reset and the registration screen.
            if (null != mMultimediaMenuInclude && null != mMultimediaMenuInclude.getTag() && mMultimediaMenuInclude.getTag() instanceof Item)
            {
                //Comprobamos el estado del boton
                if (null != mMultimediaMenuListAdd && null != mMultimediaMenuListAdd.getTag() && mMultimediaMenuListAdd.getTag() instanceof Boolean)
                {
                    Item item = (Item) mMultimediaMenuInclude.getTag();
                    //Si estamos logueados
                    if (GigyaUtils.isLogin())
                    {
                        // The add-or-remove decision is made inside the token callback's success
                        // branch from the button's tag: true asks for confirmation and removes,
                        // false adds at once. onError resets the button to not-in-list.
                        GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                            @Override
                            public void onSuccess()
                            {
                                //El video ya existe en la lista
                                if (Boolean.parseBoolean(String.valueOf(mMultimediaMenuListAdd.getTag())))
                                {

                                    //Mostramos un diálog sheet preguntando si se desea eliminar el video de Mi lista
                                    new DialogSheet2(MainActivity.this).setTitle(R.string.alert).setMessage(R.string.video_list_delete_alert).setPositiveButton(R.string.yes,
                                            v -> Executors.newSingleThreadExecutor().execute(() -> {
                                                // The removal runs on a worker thread between the
                                                // two progress dialog calls. Only a successful
                                                // Calls.delFromList flips the button and posts
                                                // ListRefreshEvent with the item id for subscribers.
                                                showIndeterminateProgressDialog(true);

                                                try
                                                {
                                                    if (Calls.delFromList(item))
                                                    {
                                                        //Mostramos el estado necesario al botón
                                                        setMultimediaMenuListAdd(false);

                                                        //Le notificamos el cambio a los fragments
                                                        EventBus.getDefault().post(new ListRefreshEvent(item.getId()));
                                                    }
                                                } catch (Exception ignored)
                                                {
                                                }
                                                showIndeterminateProgressDialog(false);
                                            })).setNegativeButton(R.string.no, v -> {
                                    }).setIconResource(R.drawable.baseline_info_outline_black_36).setBackgroundColor(Color.parseColor("#e1e1e1")).setPositiveButtonColor(Color.parseColor("#ff4200")).setNegativeButtonColor(Color.parseColor("#262626")).setColoredNavigationBar(true).show();
                                } else
                                {
                                    //El video NO existe en la lista, por lo que nos encargamos de añadirlo
                                    Executors.newSingleThreadExecutor().execute(() -> {
                                        showIndeterminateProgressDialog(true);

                                        try
                                        {
                                            // After a successful add, analytics receive the last
                                            // screen name and the item, then the button flips and
                                            // ListRefreshEvent is posted. A failed add leaves the
                                            // button as it was.
                                            if ((Calls.addItemToList(item)))
                                            {
                                                //Enviamos el mensaje al AdobeMobile
                                                AdobeMobileSingleton.getInstance().sendRF4_7(MainActivity.this, AdobeMobileSingleton.getInstance().getLastScreenNameSend(), item);

                                                //Cambiamos el estado del boton
                                                setMultimediaMenuListAdd(true);

                                                //Le notificamos el cambio a los fragments
                                                EventBus.getDefault().post(new ListRefreshEvent(item.getId()));
                                            }
                                        } catch (Exception ignored)
                                        {
                                        }
                                        showIndeterminateProgressDialog(false);
                                    });
                                }
                            }

                            @Override
                            public void onError()
                            {
                                // A token failure shows the not-in-list state whatever the tag
                                // held before.
                                setMultimediaMenuListAdd(false);
                            }
                        });
                    } else
                    {
                        // Logged-out users see the button reset and are sent to registration. The
                        // sheet stays open.
                        setMultimediaMenuListAdd(false);
                        RegisterAdvActivity_.intent(MainActivity.this).start();
                    }
                }
            }
        }
    }

    /**
     * Same structure as the list button, but acting on the item's program. The id removed is the
     * program reference when present, otherwise the item's own id.
     */
    @Click(R.id.multimedia_menu_programs_fav_container)
    public void clickProgramFavMenuAdd()
    {
        //Primero controlamos el internet
        if (InternetUtils.checkInternetWithErrorToast(this))
        {
            if (null != mMultimediaMenuInclude && null != mMultimediaMenuInclude.getTag() && mMultimediaMenuInclude.getTag() instanceof Item)
            {
                //Comprobamos el estado del boton
                if (null != mProgramFavMenuAdd && null != mProgramFavMenuAdd.getTag() && mProgramFavMenuAdd.getTag() instanceof Boolean)
                {
                    //Recogemos el item de programa
                    Item item = (Item) mMultimediaMenuInclude.getTag();
                    //Si estamos logueados
                    if (GigyaUtils.isLogin())
                    {
                        GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                            @Override
                            public void onSuccess()
                            {
                                //El programa ya existe en la lista
                                if (null != mProgramFavMenuAdd && null != mProgramFavMenuAdd.getTag() && mProgramFavMenuAdd.getTag() instanceof Boolean && Boolean.parseBoolean(String.valueOf(mProgramFavMenuAdd.getTag())))
                                {
                                    //Mostramos un diálog sheet preguntando si se desea eliminar el programa de Mi lista
                                    new DialogSheet2(MainActivity.this).setTitle(R.string.alert).setMessage(R.string.program_list_delete_alert).setPositiveButton(R.string.yes,
                                            v -> Executors.newSingleThreadExecutor().execute(() -> {
                                                showIndeterminateProgressDialog(true);

                                                try
                                                {
                                                    // For example, a video whose program reference is
                                                    // "123" removes favourite "123", and
                                                    // FavoritesRefreshEvent("123", false) is posted.
                                                    String programId = item.getProgramIdByProgramRef() != null ? item.getProgramIdByProgramRef() : item.getId();
                                                    if (Calls.delFavorite(programId))
                                                    {
                                                        //Mostramos el estado necesario al botón
                                                        setMultimediaMenuFav(false);

                                                        //Le notificamos el cambio a los fragments
                                                        EventBus.getDefault().post(new FavoritesRefreshEvent(programId, false));
                                                    }
                                                } catch (Exception ignored)
                                                {
                                                }
                                                showIndeterminateProgressDialog(false);
                                            })).setNegativeButton(R.string.no, v -> {
                                    }).setIconResource(R.drawable.baseline_info_outline_black_36).setBackgroundColor(Color.parseColor("#e1e1e1")).setPositiveButtonColor(Color.parseColor("#ff4200")).setNegativeButtonColor(Color.parseColor("#262626")).setColoredNavigationBar(true).show();
                                } else
                                {
                                    //El programa NO existe en la lista, por lo que nos encargamos de añadirlo
                                    Executors.newSingleThreadExecutor().execute(() -> {
                                        showIndeterminateProgressDialog(true);

                                        try
                                        {
                                            //Como podemos venir desde un video, comprobamos si tiene el id del programa por referencia o no
                                            Item programa = Calls.getProgram(item.getProgramIdByProgramRef() != null ? item.getProgramIdByProgramRef() : item.getId());
                                            // Adding fetches the program first, so the favourite
                                            // uses the returned program's id and title. A null
                                            // program ends the add without calling addFavorite.
                                            if (null != programa)
                                            {
                                                //Enviamos el mensaje al AdobeMobile
                                                AdobeMobileSingleton.getInstance().sendRF4_3(MainActivity.this, programa.getTitle(), programa);

                                                // The analytics call above runs before this, so it
                                                // is sent even when addFavorite fails.
                                                if ((Calls.addFavorite(programa.getId())))
                                                {
                                                    //Cambiamos el estado del boton
                                                    setMultimediaMenuFav(true);

                                                    //Le notificamos el cambio a los fragments
                                                    EventBus.getDefault().post(new FavoritesRefreshEvent(programa.getId(), true));
                                                }
                                            }
                                        } catch (Exception ignored)
                                        {
                                        }
                                        showIndeterminateProgressDialog(false);
                                    });
                                }
                            }

                            @Override
                            public void onError()
                            {
                                setMultimediaMenuFav(false);
                            }
                        });
                    } else
                    {
                        setMultimediaMenuFav(false);
                        RegisterAdvActivity_.intent(MainActivity.this).start();
                    }
                }
            }
        }
    }

    /**
     * Shares the tagged item, then closes the sheet even when there was no item.
     */
    @Click(R.id.multimedia_menu_programs_share_container)
    public void clickMultimediaMenuShare()
    {
        if (null != mMultimediaMenuInclude && null != mMultimediaMenuInclude.getTag() && mMultimediaMenuInclude.getTag() instanceof Item)
        {
            ShareUtils.shareApiItem(this, (Item) mMultimediaMenuInclude.getTag());
        }
        setVisibilityOfMultimediaMenuInclude(null, false);
    }

    /**
     * Videos are handed to VideoDownloadSingleton.checkVideoDownloadsCases. Podcasts follow a
     * fixed order: an existing download offers deletion, an active download offers cancellation,
     * and otherwise, with a connection and below the queue limit, mobile data asks first while
     * other networks download at once. The sheet then closes, and any dialog shown stays open.
     */
    @Click(R.id.multimedia_menu_programs_download_container)
    public void clickMultimediaMenuDownload()
    {
        if (InternetUtils.checkInternetWithErrorToast(this))
        {
            if (null != mMultimediaMenuInclude && null != mMultimediaMenuInclude.getTag() && mMultimediaMenuInclude.getTag() instanceof Item)
            {
                Item item = (Item) mMultimediaMenuInclude.getTag();
                // Content types other than video and audio do nothing here, apart from the close
                // at the end.
                if ("video".equals(item.getContentType()))
                {
                    //Comprobamos si lo podemos descargar o si tenemos que darle al usuario un dialogo de opciones
                    VideoDownloadSingleton.getInstance().checkVideoDownloadsCases(getApp(), this, item);
                } else if ("audio".equals(item.getContentType()))
                {
                    //Descargar o borrar el podcast
                    boolean existDownloadedPodcast = PodcastDownloadedUtils.existPodcastDownloadedFileAndDatabase(MainActivity.this, item.getId());

                    try
                    {
                        // The existence check covers both the downloaded file and its database
                        // entry, matching how the sheet chose its delete label.
                        if (existDownloadedPodcast)
                        {
                            //Mostramos un diálog sheet preguntando si debería borrarse
                            new DialogSheet2(MainActivity.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.delete_podcast_alert)
                                    .setPositiveButton(R.string.yes, v -> PodcastDownloaderSingleton.getInstance().deletePodcast(MainActivity.this, item))
                                    .setNegativeButton(R.string.no, v -> {
                                    })
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                    .setColoredNavigationBar(true)
                                    .show();
                        } else
                        {
                            //Comprobamos que no se estuviera ya descargando y en ese caso mostramos un dialogo para cancelar el podcast
                            if (PodcastDownloaderSingleton.getInstance().isPodcastItemDownload(item.getId()))
                            {
                                //Mostramos un dialogo para que se nos pregunte si queremos cancelar el podcast
                                new DialogSheet2(MainActivity.this)
                                        .setTitle(R.string.alert)
                                        .setMessage(R.string.error_already_download_podcast)
                                        .setPositiveButton(R.string.yes, v -> PodcastDownloaderSingleton.getInstance().cancelDownloadPodcast(item))
                                        .setNegativeButton(R.string.no, v -> {
                                        })
                                        .setIconResource(R.drawable.baseline_info_outline_black_36)
                                        .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                        .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                        .setNegativeButtonColor(Color.parseColor("#262626"))
                                        .setColoredNavigationBar(true)
                                        .show();
                            } else
                            {
                                // The connection is checked again here, right before the limit and
                                // network questions.
                                if (InternetUtils.checkInternetWithErrorToast(MainActivity.this))
                                {
                                    //Antes de preguntar o ejecutar debemos comprobar que no excediera el número máximo de podcast en cola
                                    if (PodcastDownloaderSingleton.getInstance().isDownloadLimitExceded())
                                    {
                                        // When the queue limit is reached, only an accept button
                                        // is offered and nothing is queued.
                                        new DialogSheet2(MainActivity.this)
                                                .setTitle(R.string.alert)
                                                .setMessage(R.string.download_podcast_max_request)
                                                .setPositiveButton(R.string.accept, v -> {
                                                })
                                                .setIconResource(R.drawable.baseline_info_outline_black_36)
                                                .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                                .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                                .setNegativeButtonColor(Color.parseColor("#262626"))
                                                .setColoredNavigationBar(true)
                                                .show();
                                    } else
                                    {
                                        // True here means the connection is mobile data, so the
                                        // user must confirm before downloadPodcast is called.
                                        if (InternetUtils.checkInternetWithMobileData(MainActivity.this))
                                        {
                                            //Mostramos un dialogo preguntando si descargamos por datos
                                            new DialogSheet2(MainActivity.this)
                                                    .setTitle(R.string.alert)
                                                    .setMessage(R.string.download_podcast_with_mobile_data_alert)
                                                    .setPositiveButton(R.string.yes, v -> PodcastDownloaderSingleton.getInstance().downloadPodcast(MainActivity.this, item))
                                                    .setNegativeButton(R.string.no, v -> {
                                                    })
                                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                                    .setColoredNavigationBar(true)
                                                    .show();
                                        } else
                                        {
                                            //Ejecutamos sin preguntar la descarga
                                            PodcastDownloaderSingleton.getInstance().downloadPodcast(MainActivity.this, item);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored)
                    {
                    }
                }
            }
        }
        // Runs after any of the branches above. The dialogs are separate windows and stay open
        // after the sheet closes.
        setVisibilityOfMultimediaMenuInclude(null, false);
    }

    /**
     * Opens the video detail for the tagged item, then closes the sheet.
     */
    @Click(R.id.multimedia_menu_programs_info_container)
    public void clickMultimediaMenuInfo()
    {
        if (null != mMultimediaMenuInclude && null != mMultimediaMenuInclude.getTag() && mMultimediaMenuInclude.getTag() instanceof Item)
        {
            goVideoDetalleFragment(((Item) mMultimediaMenuInclude.getTag()).getId());
        }
        setVisibilityOfMultimediaMenuInclude(null, false);
    }

    @Click(R.id.multimedia_menu_programs_close)
    public void clickMultimediaMenuClose()
    {
        setVisibilityOfMultimediaMenuInclude(null, false);
    }

    /**
     * Showing needs an item. Its texts fill the header, the rows shown depend on the content type,
     * the item is stored in the sheet's tag, and the list and favourite states are refreshed
     * asynchronously. Hiding happens only when item is null and resets both buttons and their
     * tags. isVisible false with a non-null item does nothing.
     */
    public void setVisibilityOfMultimediaMenuInclude(Item item, boolean isVisible)
    {
        try
        {
            if (isVisible && item != null)
            {
                // Fallbacks: the program title or else the item title, the presenter or else the
                // item title, and the stripped, trimmed description or else the item title.
                mMultimediaMenuTitle.setText(item.getProgramInfo() != null ? item.getProgramInfo().getTitle() : item.getTitle());
                mMultimediaMenuSubtitle.setText(item.getShowMan() != null ? item.getShowMan() : item.getTitle());
                mMultimediaMenuDescription.setText(item.getDescription() != null ? TextUtils.stripHtml(item.getDescription()).trim() : item.getTitle());

                // Video items first show every row, and the download row is narrowed again just
                // below.
                if ("video".equals(item.getContentType()))
                {
                    //Mostramos todos los botones de VIDEO
                    mMultimediaMenuListAdd.setVisibility(View.VISIBLE);
                    mMultimediaMenuListIcon.setVisibility(View.VISIBLE);
                    mMultimediaMenuDownload.setVisibility(View.VISIBLE);
                    mMultimediaMenuDownloadIcon.setVisibility(View.VISIBLE);
                    mMultimediaMenuInfoIcon.setVisibility(View.VISIBLE);
                    mMultimediaMenuInfo.setVisibility(View.VISIBLE);

                    //Seteamos el texto de descargar y el icono
                    mMultimediaMenuDownload.setVisibility((!item.isNotDownloadable() && (!item.isPaidContent() || PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_active_subscription", false)) && (item.getType() == null || item.getType().getId() == 39816)) ? View.VISIBLE : View.GONE);
                    mMultimediaMenuDownloadIcon.setVisibility((!item.isNotDownloadable() && (!item.isPaidContent() || PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_active_subscription", false)) && (item.getType() == null || item.getType().getId() == 39816)) ? View.VISIBLE : View.GONE);

                    //Vemos si existe la descarga o no, para cambiar el estado del boton
                    boolean existDownload = VideoDownloadedUtils.existVideoDownloadedDastabaseItem(MainActivity.this, item.getId());
                    boolean activeDownload = VideoDownloadSingleton.getInstance().isActiveDownload(item.getId());
                    mMultimediaMenuDownload.setText(existDownload ? R.string.delete_download : activeDownload ? R.string.cancel_download : R.string.download);
                    mMultimediaMenuDownloadIcon.setImageResource(existDownload ? R.drawable.icono_borrar : activeDownload ? R.drawable.icono_cerrar : R.drawable.icono_menu_descarga);

                    //Si el item es un video entonces debemos montar tambien la info acerca de favoritos...
                    //Guardamos el elemento en el include para luego poder usarlo.
                    mMultimediaMenuInclude.setTag(item);
                    // The tag is set before this point because both refresh methods read the item
                    // from it. Subtype 130734 hides the favourites row; other videos show it and
                    // start the favourite lookup.
                    if (item.getSubType() != null && 130734 == item.getSubType().getId())
                    {
                        //Vamos a ocultar la opción de añadir a mi programas para el programa movie
                        mProgramFavMenuAdd.setVisibility(View.GONE);
                        mProgramMenuFavIcon.setVisibility(View.GONE);
                    } else
                    {
                        //Montamos la info necesaria de la opcion de favoritos
                        mProgramFavMenuAdd.setVisibility(View.VISIBLE);
                        mProgramMenuFavIcon.setVisibility(View.VISIBLE);
                        refreshProgramMenuIncludeFavoriteState();
                    }

                    //Comprobaremos si ya estaba en nuestra lista, y en caso que estuviera cambiaremos la imagen del icono y seteamos en el texto que se encuentra actualmente
                    refreshMultimediaMenuIncludeListState();
                } else if ("audio".equals(item.getContentType()))
                {
                    // Audio items show the list and favourites rows but never the info row.
                    // Download appears only for downloadable items whose consumption is "podcast",
                    // in any letter case.
                    mMultimediaMenuListAdd.setVisibility(View.VISIBLE);
                    mMultimediaMenuListIcon.setVisibility(View.VISIBLE);
                    mMultimediaMenuDownload.setVisibility(View.GONE);
                    mMultimediaMenuDownloadIcon.setVisibility(View.GONE);
                    mMultimediaMenuInfoIcon.setVisibility(View.GONE);
                    mMultimediaMenuInfo.setVisibility(View.GONE);

                    //Seteamos el texto de descargar y el icono
                    mMultimediaMenuDownload.setVisibility((!item.isNotDownloadable() && null != item.getConsumption() && item.getConsumption().equalsIgnoreCase("podcast")) ? View.VISIBLE : View.GONE);
                    mMultimediaMenuDownloadIcon.setVisibility((!item.isNotDownloadable() && null != item.getConsumption() && item.getConsumption().equalsIgnoreCase("podcast")) ? View.VISIBLE : View.GONE);


                    // Podcast state comes from the downloaded file and database entry and from the
                    // podcast downloader's queue, with the same delete, cancel, download priority
                    // as videos.
                    boolean existDownloadPodcast = PodcastDownloadedUtils.existPodcastDownloadedFileAndDatabase(MainActivity.this, item.getId());
                    boolean activeDownload = PodcastDownloaderSingleton.getInstance().isPodcastItemDownload(item.getId());
                    mMultimediaMenuDownload.setText(existDownloadPodcast ? R.string.delete_download : activeDownload ? R.string.cancel_download : R.string.download);
                    mMultimediaMenuDownloadIcon.setImageResource(existDownloadPodcast ? R.drawable.icono_borrar : activeDownload ? R.drawable.icono_cerrar : R.drawable.icono_menu_descarga);


                    //Guardamos el elemento en el include para luego poder usarlo.
                    mMultimediaMenuInclude.setTag(item);
                    //Montamos la info necesaria de la opcion de favoritos
                    mProgramFavMenuAdd.setVisibility(View.VISIBLE);
                    mProgramMenuFavIcon.setVisibility(View.VISIBLE);
                    refreshProgramMenuIncludeFavoriteState();
                    //Comprobaremos si ya estaba en nuestra lista, y en caso que estuviera cambiaremos la imagen del icono y seteamos en el texto que se encuentra actualmente
                    refreshMultimediaMenuIncludeListState();
                } else
                {
                    //Vamos a ocultar todos los botones que no son de programa
                    mMultimediaMenuListAdd.setVisibility(View.GONE);
                    // Every other content type keeps only the favourites row, and no list lookup
                    // is started for it.
                    mMultimediaMenuListIcon.setVisibility(View.GONE);
                    mMultimediaMenuDownload.setVisibility(View.GONE);
                    mMultimediaMenuDownloadIcon.setVisibility(View.GONE);
                    mMultimediaMenuInfoIcon.setVisibility(View.GONE);
                    mMultimediaMenuInfo.setVisibility(View.GONE);

                    //Guardamos el elemento en el include para luego poder usarlo.
                    mMultimediaMenuInclude.setTag(item);

                    //Montamos la info necesaria de la opcion de favoritos
                    mProgramFavMenuAdd.setVisibility(View.VISIBLE);
                    mProgramMenuFavIcon.setVisibility(View.VISIBLE);
                    refreshProgramMenuIncludeFavoriteState();
                }

                // The dim layer and slide-in are applied after the rows are set, for every content
                // type.
                mFragmentShadow.setVisibility(View.VISIBLE);
                mMultimediaMenuInclude.setVisibility(View.VISIBLE);
                mMultimediaMenuInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            } else if (item == null)
            {
                //Al ocultar nos aseguramos que pondremos los botones en su estado normal
                setMultimediaMenuFav(false);
                // Both buttons are reset and their tags cleared on hide, so a tap that arrives
                // before the next refresh finds no Boolean tag and does nothing.
                setMultimediaMenuListAdd(false);

                //Retiramos todos los tags
                mProgramFavMenuAdd.setTag(null);
                mMultimediaMenuListAdd.setTag(null);

                mFragmentShadow.setVisibility(View.GONE);
                mMultimediaMenuInclude.setVisibility(View.GONE);
                mMultimediaMenuInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
            }
        } catch (Exception ignored)
        {
        }

    }

    //Comprueba si el video mostrado está o no en nuestra lista y modifica los estilos necesarios.
    private void refreshMultimediaMenuIncludeListState()
    {
        // Asks the server whether the tagged item is in the user's lists. A one-item list is sent
        // to Calls.myListsContents, and any non-null answer counts as present. Logged-out users
        // and token failures get not-in-list.
        if (null != mMultimediaMenuInclude && null != mMultimediaMenuInclude.getTag() && mMultimediaMenuInclude.getTag() instanceof Item)
        {
            //Item que usaremos para comprobar el estado en la lista
            Item item = (Item) mMultimediaMenuInclude.getTag();

            //Si estamos logueados
            if (GigyaUtils.isLogin())
            {
                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                    @Override
                    public void onSuccess()
                    {
                        Executors.newSingleThreadExecutor().execute(() -> {
                            try
                            {
                                // Double-brace initialisation creates an anonymous ArrayList
                                // subclass that holds only this item.
                                List<Item> items = new ArrayList<Item>()
                                {{
                                    add(item);
                                }};
                                //Comprobamos si el item existe o no en nuestra lista
                                boolean exists = Calls.myListsContents(items) != null;
                                // The result is applied on the main thread. Until then, the button
                                // keeps whatever state it showed before.
                                new Handler(Looper.getMainLooper()).post(() -> setMultimediaMenuListAdd(exists));
                            } catch (Exception ignored)
                            {
                            }
                        });
                    }

                    @Override
                    public void onError()
                    {
                        setMultimediaMenuListAdd(false);
                    }
                });
            } else
            {
                setMultimediaMenuListAdd(false);
            }
        }
    }

    //Comprueba si el programa está o no en nuestros favoritos y modifica los estilos necesarios.
    private void refreshProgramMenuIncludeFavoriteState()
    {
        // Reads every favourites page, then marks the button when any favourite's id equals the
        // item's program reference, or the item's id when it has no reference. No favourites at
        // all means not a favourite; logged-out users and token failures get the same result.
        if (null != mMultimediaMenuInclude && null != mMultimediaMenuInclude.getTag() && mMultimediaMenuInclude.getTag() instanceof Item)
        {
            //Item que usaremos para comprobar el estado en favoritos
            Item item = (Item) mMultimediaMenuInclude.getTag();

            //Si estamos logueados
            if (GigyaUtils.isLogin())
            {
                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                    @Override
                    public void onSuccess()
                    {
                        Executors.newSingleThreadExecutor().execute(() -> {
                            try
                            {
                                // Favorites are read page by page from page 1 until a request
                                // returns null or the last page it reports has been read, so
                                // every page is searched. A request that fails early ends the
                                // scan with the pages read so far.
                                List<Item> programsResponse = new ArrayList<>();
                                Api api;
                                // Pages start at 1. With totalPages 3, pages 1, 2 and 3 are
                                // requested, then loop becomes 4 and the condition ends the loop.
                                int loop = 1;
                                do
                                {
                                    api = Calls.myFavorites(loop);
                                    if (null != api)
                                    {
                                        programsResponse.addAll(api.getPage().getItems());
                                    }
                                    loop++;
                                } while (null != api && loop <= api.getPage().getTotalPages());

                                //Recorremos todos los items y comprobamos si existen o no en nuestra lista
                                if (!programsResponse.isEmpty())
                                {
                                    boolean existFav = false;
                                    for (Item program : programsResponse)
                                    {
                                        //Recogemos el id del programa
                                        String programId = item.getProgramIdByProgramRef() != null ? item.getProgramIdByProgramRef() : item.getId();
                                        // The comparison uses the favourite's id as the receiver,
                                        // so a favourite with a null id throws, and the catch
                                        // leaves the button unchanged.
                                        if (program.getId().equals(programId))
                                        {
                                            existFav = true;
                                        }
                                    }

                                    //Seteamos el estado del menu
                                    setMultimediaMenuFav(existFav);
                                } else
                                {
                                    //No existe, aseguramos los estilos por si acaso
                                    setMultimediaMenuFav(false);
                                }
                            } catch (Exception ignored)
                            {
                            }
                        });
                    }

                    @Override
                    public void onError()
                    {
                        setMultimediaMenuFav(false);
                    }
                });
            } else
            {
                setMultimediaMenuFav(false);
            }
        }
    }

    /**
     * Text, tag and icon change together. The Boolean tag is what clickMultimediaMenuAdd checks
     * before acting.
     */
    public void setMultimediaMenuListAdd(boolean exist)
    {
        try
        {
            mMultimediaMenuListAdd.setText(exist ? R.string.remove_video_to_my_list : R.string.add_video_to_my_list);
            mMultimediaMenuListAdd.setTag(exist);
            mMultimediaMenuListIcon.setImageResource(exist ? R.drawable.icon_delete_item_list : R.drawable.icono_plus);
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Same three-way update for the favourites row. Its tag drives clickProgramFavMenuAdd.
     */
    public void setMultimediaMenuFav(boolean exist)
    {
        try
        {
            mProgramMenuFavIcon.setImageResource(exist ? R.drawable.icon_favoritoadded_blanco : R.drawable.icon_favorito_blanco);
            mProgramFavMenuAdd.setTag(exist);
            mProgramFavMenuAdd.setText(exist ? R.string.remove_program_from_my_list : R.string.add_program_to_my_list);
        } catch (Exception ignored)
        {
        }
    }

    //========================    CONFIG TEMPORIZATOR
    @Click(R.id.configtemp_accept)
    public void clickConfigTempAccept()
    {
        //Enviamos el evento al fragment para que muestre las horas y minutos seleccionados y lanzamos el temporizador
        ConfigTemporizatorEvent configTemporizatorEvent = new ConfigTemporizatorEvent(mConfigTempHourPicker.getCurrentItemPosition(), mConfigTempMinutePicker.getCurrentItemPosition());
        // Converts the wheel choices to milliseconds: the hour string times 3,600,000 plus the
        // minute string times 60,000. For example, "1" and "30" give 3,600,000 + 1,800,000 =
        // 5,400,000 ms. A non-numeric entry throws and skips the save, the restart and the event,
        // and the sheet closes either way.
        try
        {
            //Transformamos los datos a milisegundos y los guardamos como key para la config del ultimo programado.
            long futureMilis = (long) (Integer.parseInt(this.getResources().getStringArray(R.array.config_temp_hours)[configTemporizatorEvent.getHourPosSelected()]) * (1000 * 60 * 60)) //milisegundos * segundos * minutos
                    + (Integer.parseInt(this.getResources().getStringArray(R.array.config_temp_minutes)[configTemporizatorEvent.getMinutesPosSelected()]) * (1000 * 60)); //milisegundos * segundos

            // The timer is saved before checkTemporizator runs, because that method reads its
            // starting value back from this preference.
            PreferencesManager.setLong("es.sytenex.playradio.config_temp", futureMilis);

            //Habilitamos el temporizador
            checkTemporizator();

            //Se lo comunicamos al config fragment
            EventBus.getDefault().post(configTemporizatorEvent);
        } catch (Exception ignored)
        {
        }
        setVisibilityOfConfigTempInclude(false);
    }

    @Click(R.id.configtemp_cancel)
    public void clickConfigTempCancel()
    {
        setVisibilityOfConfigTempInclude(false);
    }

    @Click(R.id.configtemp_close)
    public void clickConfigTempClose()
    {
        setVisibilityOfConfigTempInclude(false);
    }

    /**
     * Every show or hide puts both wheels back on position 0 and attaches new listeners. These
     * copy the selected hour or minute text into the wheel's content description.
     */
    public void setVisibilityOfConfigTempInclude(boolean isVisible)
    {
        try
        {
            if (isVisible)
            {
                mFragmentShadow.setVisibility(View.VISIBLE);
                mConfigTempInclude.setVisibility(View.VISIBLE);
                mConfigTempInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            } else
            {
                mFragmentShadow.setVisibility(View.GONE);
                mConfigTempInclude.setVisibility(View.GONE);
                mConfigTempInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
            }

            //Posicionamos los wheelpicker en la primera opcion por defecto
            mConfigTempHourPicker.setSelectedItemPosition(0);
            mConfigTempMinutePicker.setSelectedItemPosition(0);

            // The arrays are read on every call. The listeners index them by the wheel's current
            // position, so wheel data and arrays must line up.
            String[] config_hours = getResources().getStringArray(R.array.config_temp_hours);
            //Guardar el contentdescription al seleccionar un item
            mConfigTempHourPicker.setOnItemSelectedListener((picker, data, position) -> mConfigTempHourPicker.setContentDescription(config_hours[mConfigTempHourPicker.getCurrentItemPosition()]));

            String[] config_minutes = getResources().getStringArray(R.array.config_temp_minutes);
            //Guardar el contentdescription al seleccionar un item
            mConfigTempMinutePicker.setOnItemSelectedListener((picker, data, position) -> mConfigTempMinutePicker.setContentDescription(config_minutes[mConfigTempMinutePicker.getCurrentItemPosition()]));

        } catch (Exception ignored)
        {

        }
    }

    //========================    PROGRAMA FRAGMENT SEARCH
    @Click(R.id.programa_fragment_search_text_container)
    public void clickProgramaFragmentSearchTextGlass()
    {
        // Tapping the text row or the number magnifier runs the same search as accept.
        clickProgramaFragmentSearch();
    }

    @Click(R.id.programa_fragment_search_number_glass)
    public void clickProgramaFragmentSearchNumberGlass()
    {
        clickProgramaFragmentSearch();
    }

    /**
     * Builds one search URL from the filled fields, checked in this order: text without date, text
     * with date, date without text, then episode number. Date searches span from the picked date
     * to now in Europe/Madrid, both in epoch milliseconds. A built URL is posted as
     * ProgramaSearchFragmentEvent. The sheet then closes, twice when no URL was built.
     */
    @Click(R.id.programa_fragment_search_accept)
    public void clickProgramaFragmentSearch()
    {
        //Comprobamos que exista el tag en el include y que devuelva un item
        try
        {
            if (null != mProgramaFragmentSearchInclude.getTag() && mProgramaFragmentSearchInclude.getTag() instanceof Item)
            {
                //Recogemos el item y sacamos la informacion necesaria.
                Item item = (Item) mProgramaFragmentSearchInclude.getTag();
                // Text wins over the episode number: when text is filled, the number branch is
                // never reached.
                String url = null;

                if ((null != mProgramaFragmentSearchText.getText() && !mProgramaFragmentSearchText.getText().toString().isEmpty() && null == mProgramaFragmentSearchDateContainer.getTag()))
                {
                    //Solo texto (fecha nulo y texto no nulo)
                    url = getString(R.string.programa_fragment_search_url_onlytext, mProgramaFragmentSearchText.getText().toString(), item.getId());
                } else if (null != mProgramaFragmentSearchText.getText() && !mProgramaFragmentSearchText.getText().toString().isEmpty() && null != mProgramaFragmentSearchDateContainer.getTag() && mProgramaFragmentSearchDateContainer.getTag() instanceof DateTime)
                {
                    //Fecha y texto
                    url = getString(R.string.programa_fragment_search_url_dateandtext, mProgramaFragmentSearchText.getText().toString(), item.getId(), String.valueOf(((DateTime) mProgramaFragmentSearchDateContainer.getTag()).getMillis()), String.valueOf(DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))).getMillis()));
                } else if (null != mProgramaFragmentSearchDateContainer.getTag() && mProgramaFragmentSearchDateContainer.getTag() instanceof DateTime && (null == mProgramaFragmentSearchText.getText() || mProgramaFragmentSearchText.getText().toString().isEmpty()))
                {
                    //Solo fecha  (fecha + texto nulo)
                    url = getString(R.string.programa_fragment_search_url_onlydate, item.getId(), String.valueOf(((DateTime) mProgramaFragmentSearchDateContainer.getTag()).getMillis()), String.valueOf(DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))).getMillis()));
                } else if (null != mProgramaFragmentSearchNumber.getText() && !mProgramaFragmentSearchNumber.getText().toString().isEmpty())
                {
                    //Solo capitulo (visible solo si el programa es de type serie)
                    url = getString(R.string.programa_fragment_search_url_episode, item.getId(), mProgramaFragmentSearchNumber.getText().toString());
                }

                //Enviamos el evento o cerramos el dialogo
                if (url != null)
                {
                    //Enviamos el evento al fragment para que pueda filtrar los contenidos
                    EventBus.getDefault().post(new ProgramaSearchFragmentEvent(url));
                } else
                {
                    // Reached when no field produced a URL. The close after the try runs as well.
                    setVisibilityOfProgramaFragmentSearch(null, false);
                }
            }
        } catch (Exception ignored)
        {
        }
        // Outside the try, so the sheet closes even when URL building throws.
        setVisibilityOfProgramaFragmentSearch(null, false);
    }

    @Click(R.id.programa_fragment_search_cancel)
    public void clickProgramaFragmentSearchCancel()
    {
        setVisibilityOfProgramaFragmentSearch(null, false);
    }

    @Click(R.id.programa_fragment_search_close)
    public void clickProgramaFragmentSearchClose()
    {
        setVisibilityOfProgramaFragmentSearch(null, false);
    }

    /**
     * @param item    !=null -> Añadir el item a la info View + setea i muestra y oculta en la base la vista
     *                ==null -> No operar con el view
     * @param visible true -> mostrar view
     *                false -> ocultar view
     */
    public void setVisibilityOfProgramaFragmentSearch(Item item, boolean visible)
    {
        // Hides the keyboard first on every call. Opening stores the item in the tag, sets the
        // title, shows the episode field only when the program type contains "series" in any case,
        // and attaches the field watchers and keyboard search actions. Closing clears the tag,
        // title, date, text and number.
        try
        {
            //Cerramos el teclado
            KeyboardUtils.hideKeyboard(MainActivity.this, mProgramaFragmentSearchText);

            //Ademas despues ponemos visible o no y cargamos la información si fuera necesario
            if (item != null && visible)
            {
                mFragmentShadow.setVisibility(View.VISIBLE);
                mProgramaFragmentSearchInclude.setVisibility(View.VISIBLE);
                mProgramaFragmentSearchInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));

                //Guardamos el elemento en el include para luego poder usarlo.
                mProgramaFragmentSearchInclude.setTag(item);

                //Seteamos el titulo del programa
                if (item.getTitle() != null)
                {
                    mProgramaFragmentSearchTitle.setText(getString(R.string.search_contents_in, item.getTitle()));
                }

                //Montamos ahora los campos de fecha y número en base al programtype
                if (item.getProgramType() != null && item.getProgramType().toLowerCase(Locale.ROOT).contains("Series".toLowerCase(Locale.ROOT)))
                {
                    //Si programa type fuera serie, motraremos el campo de capitulo
                    mProgramaFragmentSearchNumberContainer.setVisibility(View.VISIBLE);
                    mProgramaFragmentSearchNumberInfo.setVisibility(View.VISIBLE);
                } else
                {
                    //No mostraremos el campo para capitulo
                    mProgramaFragmentSearchNumberContainer.setVisibility(View.GONE);
                    mProgramaFragmentSearchNumberInfo.setVisibility(View.GONE);
                }

                // A filled episode number locks out text and date search. Both are disabled and
                // dimmed, and any picked date is dropped. Emptying the number restores them.
                mProgramaFragmentSearchNumber.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        if (null != s && s.toString() != null && !s.toString().isEmpty())
                        {
                            /*
                             * Bloqueamos la búsqueda por texto y por fecha para hacer la busqueda por numero de capitulo (estos campos se bloquean, no se ocultan)
                             */
                            mProgramaFragmentSearchText.setEnabled(false);
                            mProgramaFragmentSearchText.setAlpha(0.5f);

                            //Quitamos el filtro anterior y le seteamos el texto inicial
                            mProgramaFragmentSearchDate.setText(R.string.select_date);
                            // Dropping the tag matters because clickProgramaFragmentSearch checks
                            // the date before the number. A leftover date would select a date
                            // search.
                            mProgramaFragmentSearchDateContainer.setTag(null);
                            mProgramaFragmentSearchDateContainer.setEnabled(false);
                            mProgramaFragmentSearchDateContainer.setAlpha(0.5f);
                        } else
                        {
                            /*
                             * Se vacia el campo de capitulo y se puede volver a tocar el campo de texto
                             * */
                            mProgramaFragmentSearchText.setEnabled(true);
                            mProgramaFragmentSearchText.setAlpha(1.0f);

                            //Quitamos el filtro anterior y le seteamos el texto inicial
                            mProgramaFragmentSearchDate.setText(R.string.select_date);
                            mProgramaFragmentSearchDateContainer.setTag(null);
                            mProgramaFragmentSearchDateContainer.setEnabled(true);
                            mProgramaFragmentSearchDateContainer.setAlpha(1.0f);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {

                    }
                });

                mProgramaFragmentSearchText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // Text and episode number exclude each other in this direction too: typing
                        // text disables the number field, and clearing the text enables it again.
                        if (null != s && s.toString() != null && !s.toString().isEmpty())
                        {
                            mProgramaFragmentSearchNumber.setEnabled(false);
                            mProgramaFragmentSearchNumber.setAlpha(0.5f);
                        } else
                        {
                            mProgramaFragmentSearchNumber.setEnabled(true);
                            mProgramaFragmentSearchNumber.setAlpha(1.0f);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable)
                    {

                    }
                });

                //Al pulsar buscar en el teclado lanzamos la busqueda
                mProgramaFragmentSearchText.setOnEditorActionListener((v, actionId, event) -> {
                    // The keyboard's search key runs the search and consumes the action. Any other
                    // action returns false and is handled by the default behaviour.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    {
                        clickProgramaFragmentSearch();
                        return true;
                    }
                    return false;
                });

                mProgramaFragmentSearchNumber.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    {
                        clickProgramaFragmentSearch();
                        return true;
                    }
                    return false;
                });

            } else
            {
                // The close path. It also runs when visible is true but item is null.
                mFragmentShadow.setVisibility(View.GONE);
                mProgramaFragmentSearchInclude.setVisibility(View.GONE);
                mProgramaFragmentSearchInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));

                //Borramos cualquier elemento en el include
                mProgramaFragmentSearchInclude.setTag(null);
                mProgramaFragmentSearchTitle.setText("");

                //Reset de los campos con su estilo al corresponder
                mProgramaFragmentSearchDateContainer.setTag(null);
                mProgramaFragmentSearchDate.setText(R.string.select_date);
                // Clearing the text and number fires any attached watchers, which re-enable and
                // restore the fields for the next opening.
                mProgramaFragmentSearchText.setText("");
                mProgramaFragmentSearchNumber.setText("");
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Opens a date picker that starts one month before today in Europe/Madrid. The dialog is not
     * cancelable, so back and outside taps do not dismiss it.
     */
    @Click(R.id.programa_fragment_search_date_container)
    public void clickProgramaFragmentSearchDateContainer()
    {
        try
        {
            //Habilitamos el DatePickerDialog para coger fecha
            DateTime todayMinusOneMonth = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))).minusMonths(1);
            // DatePicker months are zero-based, so the month is passed minus one here and read
            // back plus one; for example, index 2 becomes month 3.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, i, i1, i2) -> {
                try
                {
                    //Cuando seleccionemos la fecha se guardará en el container en el TAG y se actualiza el texto de seleccionar fecha del textview
                    mProgramaFragmentSearchDateContainer.setTag(DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))).withYear(i).withMonthOfYear((i1 + 1)).withDayOfMonth(i2));
                    // The shown text uses the default time zone while the tag uses Madrid. Only
                    // the date part is displayed.
                    mProgramaFragmentSearchDate.setText(DateTime.now().withYear(i).withMonthOfYear((i1 + 1)).withDayOfMonth(i2).toString("dd/MM/yyyy"));
                } catch (Exception ignored)
                {
                }
            }, todayMinusOneMonth.getYear(), todayMinusOneMonth.getMonthOfYear() - 1, todayMinusOneMonth.getDayOfMonth());
            //Ponemos el cancelable en false
            datePickerDialog.setCancelable(false);
            datePickerDialog.show();
        } catch (Exception ignored)
        {
        }
    }

    //========================    AUDIOPLAYER PLAYBACK SPEED
    @Click(R.id.audio_player_playback_speed_05)
    public void clickAudioPlayerPlaybackSpeed05()
    {
        // The on-demand player takes priority when it is playing something; otherwise the live
        // player gets the speed. The sheet then closes.
        try
        {
            if ((getVodAudioPlayerService() != null && getVodAudioPlayerService().getBinder() != null && getVodAudioPlayerService().getBinder().isCurrentPlayingSomething()))
            {
                //Accedemos a vod player
                getVodAudioPlayerService().getBinder().setPlayerPlaybackSpeed(0.5f);
            } else if ((getLiveAudioPlayerService() != null && getLiveAudioPlayerService().getBinder() != null && getLiveAudioPlayerService().getBinder().isCurrentPlayingSomething()))
            {
                getLiveAudioPlayerService().getBinder().setPlayerPlaybackSpeed(0.5f);
            }
            setVisibilityOfAudioPlayerSpeedInclude(false);
        } catch (Exception ignored)
        {
        }
    }

    @Click(R.id.audio_player_playback_speed_075)
    public void clickAudioPlayerPlaybackSpeed075()
    {
        try
        {
            if ((getVodAudioPlayerService() != null && getVodAudioPlayerService().getBinder() != null && getVodAudioPlayerService().getBinder().isCurrentPlayingSomething()))
            {
                //Accedemos a vod player
                getVodAudioPlayerService().getBinder().setPlayerPlaybackSpeed(0.75f);
            } else if ((getLiveAudioPlayerService() != null && getLiveAudioPlayerService().getBinder() != null && getLiveAudioPlayerService().getBinder().isCurrentPlayingSomething()))
            {
                getLiveAudioPlayerService().getBinder().setPlayerPlaybackSpeed(0.75f);
            }
            setVisibilityOfAudioPlayerSpeedInclude(false);
        } catch (Exception ignored)
        {
        }
    }


    @Click(R.id.audio_player_playback_speed_1)
    public void clickAudioPlayerPlaybackSpeed1()
    {
        try
        {
            if ((getVodAudioPlayerService() != null && getVodAudioPlayerService().getBinder() != null && getVodAudioPlayerService().getBinder().isCurrentPlayingSomething()))
            {
                //Accedemos a vod player
                getVodAudioPlayerService().getBinder().setPlayerPlaybackSpeed(1.0f);
            } else if ((getLiveAudioPlayerService() != null && getLiveAudioPlayerService().getBinder() != null && getLiveAudioPlayerService().getBinder().isCurrentPlayingSomething()))
            {
                getLiveAudioPlayerService().getBinder().setPlayerPlaybackSpeed(1.0f);
            }
            setVisibilityOfAudioPlayerSpeedInclude(false);
        } catch (Exception ignored)
        {
        }
    }

    /**
     * 1.25 is applied only to the on-demand player. With only live audio active, the tap just
     * closes the sheet.
     */
    @Click(R.id.audio_player_playback_speed_125)
    public void clickAudioPlayerPlaybackSpeed125()
    {
        try
        {
            if ((getVodAudioPlayerService() != null && getVodAudioPlayerService().getBinder() != null && getVodAudioPlayerService().getBinder().isCurrentPlayingSomething()))
            {
                //Accedemos a vod player
                getVodAudioPlayerService().getBinder().setPlayerPlaybackSpeed(1.25f);
            }
            setVisibilityOfAudioPlayerSpeedInclude(false);
        } catch (Exception ignored)
        {
        }
    }

    /**
     * 1.5 is likewise applied only to the on-demand player. Live audio is left unchanged.
     */
    @Click(R.id.audio_player_playback_speed_15)
    public void clickAudioPlayerPlaybackSpeed15()
    {
        try
        {
            if ((getVodAudioPlayerService() != null && getVodAudioPlayerService().getBinder() != null && getVodAudioPlayerService().getBinder().isCurrentPlayingSomething()))
            {
                //Accedemos a vod player
                getVodAudioPlayerService().getBinder().setPlayerPlaybackSpeed(1.5f);
            }
            setVisibilityOfAudioPlayerSpeedInclude(false);
        } catch (Exception ignored)
        {
        }
    }

    @Click(R.id.audio_player_playback_speed_close)
    public void clickAudioPlayerPlaybackSpeedClose()
    {
        try
        {
            setVisibilityOfAudioPlayerSpeedInclude(false);
        } catch (Exception ignored)
        {
        }
    }

    @Click(R.id.audio_player_playback_speed_cancel)
    public void clickAudioPlayerPlaybackSpeedCancel()
    {
        try
        {
            setVisibilityOfAudioPlayerSpeedInclude(false);
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Opens the sheet only while a player is active. On-demand playback enables all five speeds,
     * and live playback disables 1.25 and 1.5. Anything else, including a request to open with
     * nothing playing, hides the sheet.
     */
    public void setVisibilityOfAudioPlayerSpeedInclude(boolean isVisible)
    {
        //Establecemos la velocidad seleccionada en la view y mostrar el dialog
        try
        {
            // The on-demand check comes first, so when both services report playback the sheet
            // shows the on-demand player's speed with all rows enabled.
            if (isVisible && (getVodAudioPlayerService() != null && getVodAudioPlayerService().getBinder() != null && getVodAudioPlayerService().getBinder().isCurrentPlayingSomething()))
            {   //Habilitamos todas las opciones de selección
                mAudioPlayerPlaybackSpeed05.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                mAudioPlayerPlaybackSpeed05.setEnabled(true);
                mAudioPlayerPlaybackSpeed075.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                mAudioPlayerPlaybackSpeed075.setEnabled(true);
                mAudioPlayerPlaybackSpeed1.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                mAudioPlayerPlaybackSpeed1.setEnabled(true);
                mAudioPlayerPlaybackSpeed125.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                mAudioPlayerPlaybackSpeed125.setEnabled(true);
                mAudioPlayerPlaybackSpeed15.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                mAudioPlayerPlaybackSpeed15.setEnabled(true);

                // The current speed is matched through String.valueOf of its float; for example,
                // 0.75f gives "0.75", index 1. A speed outside the five listed leaves every row in
                // normal weight.
                String escogida = String.valueOf(getVodAudioPlayerService().getBinder().getPlayerPlaybackSpeed());

                int indiceSeleccionado = -1;
                switch (escogida)
                {
                    //0 0.5f - 1 0.75f - 2 1.0f - 3 1.25f - 4 1.5f
                    case "0.5":
                        indiceSeleccionado = 0;
                        break;
                    case "0.75":
                        indiceSeleccionado = 1;
                        break;
                    case "1.0":
                        indiceSeleccionado = 2;
                        break;
                    case "1.25":
                        indiceSeleccionado = 3;
                        break;
                    case "1.5":
                        indiceSeleccionado = 4;
                        break;
                }

                // Only the matched row is made bold. The rows were reset to normal weight just
                // above.
                switch (indiceSeleccionado)
                {
                    case 0:
                        mAudioPlayerPlaybackSpeed05.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        break;
                    case 1:
                        mAudioPlayerPlaybackSpeed075.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        break;
                    case 2:
                        mAudioPlayerPlaybackSpeed1.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        break;
                    case 3:
                        mAudioPlayerPlaybackSpeed125.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        break;
                    case 4:
                        mAudioPlayerPlaybackSpeed15.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        break;
                }

                // The dim layer and sheet are shown only after the rows are styled.
                mFragmentShadow.setVisibility(View.VISIBLE);
                mAudioPlayerPlaybackSpeedInclude.setVisibility(View.VISIBLE);
                mAudioPlayerPlaybackSpeedInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            } else if (isVisible && (getLiveAudioPlayerService() != null && getLiveAudioPlayerService().getBinder() != null && getLiveAudioPlayerService().getBinder().isCurrentPlayingSomething()))
            {   //En este caso, tenemos deshabilitadas las opciones de velocidad superiores a 1
                mAudioPlayerPlaybackSpeed05.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                mAudioPlayerPlaybackSpeed05.setEnabled(true);
                mAudioPlayerPlaybackSpeed075.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                mAudioPlayerPlaybackSpeed075.setEnabled(true);
                mAudioPlayerPlaybackSpeed1.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                mAudioPlayerPlaybackSpeed1.setEnabled(true);
                mAudioPlayerPlaybackSpeed125.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                // Live audio keeps speeds of 1.0 and below; the two faster rows are disabled.
                mAudioPlayerPlaybackSpeed125.setEnabled(false);
                mAudioPlayerPlaybackSpeed15.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                mAudioPlayerPlaybackSpeed15.setEnabled(false);

                // Same string matching as the on-demand branch, reading the live binder's current
                // speed.
                String escogida = String.valueOf(getLiveAudioPlayerService().getBinder().getPlayerPlaybackSpeed());

                int indiceSeleccionado = -1;
                switch (escogida)
                {
                    //0 0.5f - 1 0.75f - 2 1.0f - 3 1.25f - 4 1.5f
                    case "0.5":
                        indiceSeleccionado = 0;
                        break;
                    case "0.75":
                        indiceSeleccionado = 1;
                        break;
                    case "1.0":
                        indiceSeleccionado = 2;
                        break;
                    case "1.25":
                        indiceSeleccionado = 3;
                        break;
                    case "1.5":
                        indiceSeleccionado = 4;
                        break;
                }

                switch (indiceSeleccionado)
                {
                    case 0:
                        mAudioPlayerPlaybackSpeed05.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        break;
                    case 1:
                        mAudioPlayerPlaybackSpeed075.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        break;
                    case 2:
                        mAudioPlayerPlaybackSpeed1.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        break;
                    case 3:
                        mAudioPlayerPlaybackSpeed125.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        break;
                    case 4:
                        mAudioPlayerPlaybackSpeed15.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        break;
                }

                mFragmentShadow.setVisibility(View.VISIBLE);
                mAudioPlayerPlaybackSpeedInclude.setVisibility(View.VISIBLE);
                mAudioPlayerPlaybackSpeedInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            } else
            {
                // Hiding path, also used by the speed rows after they apply a speed.
                mFragmentShadow.setVisibility(View.GONE);
                mAudioPlayerPlaybackSpeedInclude.setVisibility(View.GONE);
                mAudioPlayerPlaybackSpeedInclude.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
            }
        } catch (Exception ignored)
        {
        }


    }

}
