/*
 * Shows one radio program: configureInitialItem requests the program for initialItemId, fills the
 * header and opens the emissions section, or goes back with an error toast when nothing comes
 * back. Emissions, clips and details are switched through configureViewSection, driven by the tab
 * positions. Each list section first clears the one shared RecyclerView with resetList and then
 * runs a fetch method that hands its response to a matching configure method. That configure
 * method builds the layout manager, scroll listener and adapter on the first page and appends
 * items on later pages. Paging state (recyclerLastPage, isRecyclerLoading and the scroll counters)
 * is shared by all sections, so only one list can be active at a time. Between onStart and onStop
 * the fragment is registered on EventBus: play events start playback, and year-month events swap
 * the emissions list for a date-filtered one.
 */
package es.sytenex.playradio.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.material.tabs.TabLayout;
import com.marcoscg.materialtoast.MaterialToast;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.ProgramaRadioClipsAdapter;
import es.sytenex.playradio.Adapter.ProgramaRadioItemAdapter;
import es.sytenex.playradio.Adapter.ProgramaRadioRelatedAdapter;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Genero;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownloadListener;
import es.sytenex.playradio.Event.PlayEvent;
import es.sytenex.playradio.Event.ProgramYearMonthEvent;
import es.sytenex.playradio.Listener.IEndlessRecyclerScrollListener;
import es.sytenex.playradio.Listener.IOnPodcastDownloadListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Singleton.PodcastDownloaderSingleton;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.TextUtils;
import es.sytenex.playradio.View.CastView;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Clase para el programa.
 */
public class ProgramaRadioFragment extends BaseFragment{
    public String initialItemContentType;
    /**
     * Must be set before afterViews runs, because configureInitialItem passes it straight to
     * Calls.getProgram; a null result or any exception there closes the screen through
     * showErrorGetInfo.
     */
    public String initialItemId;
    /**
     * Assigned once in configureInitialItem and read by every loader, click handler and the
     * details view; each of them checks it for null, and with null they load or open nothing.
     */
    private Item mProgram;
    /**
     * Stays -1 until the first configureViewSection call. onMessageEvent compares it with
     * EMISSIONS and CLIPS, so play events are ignored before a section is chosen and while the
     * details section is shown.
     */
    private int mViewSection = -1;
    /**
     * These values double as tab positions, because onTabSelected passes tab.getPosition()
     * unchanged into configureViewSection; reordering the tabs in the layout would open a
     * different section. Position 1 is also the tab child that configureInitialItem hides when
     * there are no clips.
     */
    private static final int EMISSIONS = 0;
    private static final int CLIPS = 1;
    private static final int DETAILS = 2;

    // Vars
    private boolean isRecyclerLoading;
    /**
     * Written only by the phone (linear) scroll listeners on each scroll, and zeroed by resetList;
     * the grid listeners do not use them.
     */
    private int recyclerTotalItemCount, recyclerLastVisibleItem;
    /**
     * Prefetch distance for the linear lists. With 20 loaded items, the next page is requested
     * once the last visible position reaches 17, because 20 <= 17 + 3.
     */
    private final int recyclerVisibleThreshold = 3;
    /**
     * One-based page index shared by every list. resetList puts it back to 1, each end-of-list
     * trigger increments it before fetching, and the configure methods compare it with 1 to decide
     * whether an empty response means "no results".
     */
    private int recyclerLastPage = 1;
    /**
     * Captured in afterViews. It is cast to MainActivity, BaseActivity or Activity in several
     * places, so those calls work only inside MainActivity; a failed cast falls into the
     * surrounding catch and nothing happens.
     */
    private Context mContext;
    /** Listener para el Recycler*/
    private RecyclerView.OnScrollListener mListScrollListener;

    // GUI
    public View mMenu;
    public View mBackButton;
    public ImageView mImage;
    public TextView mTitle;
    public TextView mSubtitle;
    public TextView mDescription;
    public TextView mEmission;

    /**
     * configureInitialItem treats child 0 as the tab strip and hides its child 1, which is the
     * clips tab under the position mapping above.
     */
    public TabLayout mTabLayout;

    //  ================================ EMISIONS ================================
    public View mEmissionsContainer;
    /**
     * Each of these four icons is visible only when the first social entry of the program has a
     * non-empty link for that network, and the matching click method opens that same link.
     */
    public ImageView mTwitter;
    public ImageView mInstagram;
    public ImageView mFacebook;
    public ImageView mYoutube;
    /**
     * The tag of this view stores the active filter as Integer[]{year, month}. A null tag means
     * the list is unfiltered, and in that case getFromToItems fetches nothing.
     */
    public TextView mFilterAgeMonthText;
    /**
     * One RecyclerView is shared by emissions, filtered emissions, clips and related items; the
     * type of its current adapter tells which content it holds, and the configure methods cast to
     * that type.
     */
    public RecyclerView mRecycler;
    /**
     * Shown only when a first-page response is null; resetList hides it again.
     */
    public TextView mNoResult;

    //  ================================ CLIPS ================================
    public View mClipsContainer;

    //  ================================ RELATED ================================
    public View mRelatedContainer;

    //  ================================ DETAILS ================================
    public View mDetailsContainer;
    // Content Info
    public View mDetailsInfoContainer;
    /**
     * The details widgets are filled directly by getDetails and do not use the shared recycler.
     */
    public ImageView mDetailsInfoImg;
    public TextView mDetailsInfoEmissionTitle;
    public TextView mDetailsInfoEmission;
    public TextView mDetailsInfoChannelTitle;
    public TextView mDetailsInfoChannel;
    public TextView mDetailsInfoAgeTitle;
    public TextView mDetailsInfoAge;
    public TextView mDetailsInfoDescriptionTitle;
    public TextView mDetailsInfoDescription;
    public TextView mDetailsInfoShowManTitle;
    public TextView mDetailsInfoShowMan;
    // Content Details
    public TextView mDetailsDirectorTitle;
    public TextView mDetailsDirector;
    public TextView mDetailsProducedByTitle;
    public TextView mDetailsProducedBy;
    public TextView mDetailsShowmanTitle;
    public TextView mDetailsShowman;
    public TextView mDetailsCastingTitle;
    public TextView mDetailsCasting;
    public TextView mDetailsGenreTitle;
    public TextView mDetailsGenre;

    // GlobalButtons
    public View mDisableTouch;

    // Cast
    public CastView mCastView;

    // Methods
    /** Metodo que se inicia cuando se cargan las views.*/
    public void afterViews() {
        // The context has to be stored before the next two calls, because both use it for casts
        // and for loading resources.
        mContext = getContext();
        setupCast();
        // Runs the program request inside the view-setup call; everything the screen shows depends
        // on what this returns.
        configureInitialItem();
    }

    /** Metodo que inicia el cast.*/
    private void setupCast() {
        // Cast setup needs both a context and the bound cast view; it runs again on every
        // onFragmentResume so the view is reattached after returning to this screen.
        if (mContext != null) {
            if (mCastView != null) {
                ((MainActivity)mContext).setupCast(mCastView);
            }
        }
    }

    /**
     * Método que obtiene la info del item inicial y configura esta sección.
     */
    public void configureInitialItem() {
        // Any exception from the requests or from filling the header sends the user back with the
        // error toast, the same outcome as a null program.
        try {
            mProgram = Calls.getProgram(initialItemId);
            if (mProgram != null) {
                // Probes the first clips page with the same content filter that getClips uses; the
                // result is only used to decide whether the clips tab stays visible, and the list
                // itself is loaded again later.
                Api multimedias = Calls.getProgramAudios(mProgram.getId(), new int[]{39981, 39978, 39980, 39979}, recyclerLastPage);
                if (multimedias == null) {
                    // The tab change is posted to the main looper so it runs on the UI thread
                    // whatever thread configureInitialItem was called from; if the tab structure
                    // differs, the exception is ignored and the tab stays.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try { // Deshabilitamos el tab de clips si el programa no tiene.
                            ((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                        } catch (Exception e) {
                            // Do nothing
                        }
                    });
                }

                // Builds the accessibility text for the menu button, falling back to an empty
                // title so the format argument is never null.
                mMenu.setContentDescription(getString(R.string.accesibility_view_more_info_of, mProgram.getTitle() != null ? mProgram.getTitle() : ""));
                setTopInfo(mProgram);
                // The screen always opens on the emissions section, position 0, which also
                // installs the tab listener.
                configureViewSection(0);
            } else {
                // A null program is handled the same way as a failed request: go back and show the
                // error toast.
                showErrorGetInfo();
            }

        } catch (Exception e) {
            showErrorGetInfo();
        }
    }

    /**
     * Método que inserta la info en la parte superior.
     *
     * @param item información del programa.
     */
    public void setTopInfo(final Item item) {
        try {
            // Posting delays the load until mImage has been laid out, so getWidth and getHeight
            // give real sizes for the resizer URL instead of zero.
            mImage.post(() -> {
                try {
                    // Asks for the background variant sized to the view; if that load fails, the
                    // error request tries the poster variant for the same program id.
                    RTVEAudioGlide.with(mContext)
                            .load(ResizerUtils.getUrlResizer(
                                    mContext,
                                    String.format("http://img.radio.example/p/%s?imgProgApi=imgBackground", item.getId()),
                                    mImage.getWidth(),
                                    mImage.getHeight()))
                            .error(RTVEAudioGlide.with(mContext)
                                    .load(ResizerUtils.getUrlResizer(
                                            mContext,
                                            String.format("http://img.radio.example/p/%s?imgProgApi=imgPoster", item.getId()),
                                            mImage.getWidth(),
                                            mImage.getHeight())))
                            .into(mImage);
                } catch (Exception e) {
                    // Do nothing
                }
            });
            // Header texts are set straight from the item; getDetails applies its own null checks
            // to the same values.
            mTitle.setText(item.getTitle());
            mSubtitle.setText(item.getShowMan());
            mEmission.setText(item.getEmission());
            mDescription.setText(item.getDescription());
            // Toggles the description between collapsed and expanded, using the view's activated
            // flag as the state: activated means expanded to 1000 lines, and not activated means 5
            // lines.
            mDescription.setOnClickListener(v -> {
                ViewInstrumentation.onClick(v);
                try {
                    // The short fade-in plays on every toggle, in both directions.
                    mDescription.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein_short));
                    if (mDescription.isActivated()) {
                        mDescription.setMaxLines(5);
                        mDescription.setActivated(false);
                    } else {
                        mDescription.setMaxLines(1000);
                        mDescription.setActivated(true);
                    }
                } catch (Exception e){
                    // do nothing
                }
            });
            // Each condition checks the list, its first entry and the link in that order, so an
            // empty or missing list hides the icon rather than throwing.
            mTwitter.setVisibility(item.getRrssApps() != null && !item.getRrssApps().isEmpty() &&
                    item.getRrssApps().get(0).getTwitter() != null && !item.getRrssApps().get(0).getTwitter().isEmpty() ? View.VISIBLE : View.GONE);
            mInstagram.setVisibility(item.getRrssApps() != null && !item.getRrssApps().isEmpty() &&
                    item.getRrssApps().get(0).getInstagram() != null && !item.getRrssApps().get(0).getInstagram().isEmpty() ? View.VISIBLE : View.GONE);
            mFacebook.setVisibility(item.getRrssApps() != null && !item.getRrssApps().isEmpty() &&
                    item.getRrssApps().get(0).getFacebook() != null && !item.getRrssApps().get(0).getFacebook().isEmpty() ? View.VISIBLE : View.GONE);
            mYoutube.setVisibility(item.getRrssApps() != null && !item.getRrssApps().isEmpty() &&
                    item.getRrssApps().get(0).getYoutube() != null && !item.getRrssApps().get(0).getYoutube().isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e){
            // Do nothing
        }
    }

    /**
     * Método que configura la sección seleccionada por el usuario y cierra el resto.
     *
     * @param viewToLoad 0 para mostrar las emisiones, 1 para mostrar los clips, 2 para mostrar los detalles
     */
    public void configureViewSection(final int viewToLoad){
        try {
            // Stored before anything else, so play-event filtering follows the new section even if
            // a later step throws.
            mViewSection = viewToLoad;
            // Reseteamos los listerners del tab
            mTabLayout.clearOnTabSelectedListeners();

            // Only 0, 1 and 2 match a case; any other value changes mViewSection and re-adds the
            // tab listener but leaves the containers and the list as they were.
            switch (viewToLoad) {
                case EMISSIONS:
                    // Sends a screen view named after the program title with a per-section suffix;
                    // it is skipped when the program is missing.
                    if (mProgram != null) { AdobeMobileSingleton.getInstance().sendScreenView(mContext, mProgram.getTitle() + " - Emisiones", mProgram);}
                    // Clearing the tag and restoring the default label drops any year-month
                    // filter, so returning to this tab always shows the unfiltered emissions.
                    mFilterAgeMonthText.setTag(null);
                    mFilterAgeMonthText.setText(R.string.filter_by_age_and_month);
                    mClipsContainer.setVisibility(View.GONE);
                    mRelatedContainer.setVisibility(View.GONE);
                    mEmissionsContainer.setVisibility(View.VISIBLE);
                    mDetailsContainer.setVisibility(View.GONE);
                    mDetailsInfoContainer.setVisibility(View.GONE);
                    // The list has to be reset before loading, because the configure methods build
                    // a layout manager and adapter only when none is present and otherwise cast
                    // the existing adapter to their own type, which would fail for another
                    // section's adapter.
                    resetList();
                    getProgramMultimedias();
                    break;
                case CLIPS:
                    if (mProgram != null) {
                        AdobeMobileSingleton.getInstance().sendScreenView(mContext, mProgram.getTitle() + " - Clips", mProgram);
                    }
                    mClipsContainer.setVisibility(View.VISIBLE);
                    mRelatedContainer.setVisibility(View.GONE);
                    mEmissionsContainer.setVisibility(View.GONE);
                    mDetailsContainer.setVisibility(View.GONE);
                    mDetailsInfoContainer.setVisibility(View.GONE);
                    // Clears the emissions state, including any item adapter and its download
                    // listeners, before the clips adapter is built.
                    resetList();
                    getClips();
                    break;
                // Details are drawn into fixed views, but the list is still reset so the previous
                // section's adapter and listeners do not remain active behind it.
                case DETAILS:
                    if (mProgram != null) { AdobeMobileSingleton.getInstance().sendScreenView(mContext, mProgram.getTitle() + " - Detalles", mProgram);}
                    mClipsContainer.setVisibility(View.GONE);
                    mRelatedContainer.setVisibility(View.GONE);
                    mEmissionsContainer.setVisibility(View.GONE);
                    mDetailsContainer.setVisibility(View.VISIBLE);
                    mDetailsInfoContainer.setVisibility(View.VISIBLE);
                    resetList();
                    getDetails();
                    break;
            }

            // Mediante en escuchador, se gestiona el cambio de vista al tocar un tab.
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Guards against a null tab before its position is used as the section index.
                    if (tab != null) {
                        configureViewSection(tab.getPosition());
                    }
                }

                // Unselect events need no action, because the newly selected tab triggers the
                // reload.
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                // Reselecting the current tab is ignored, so tapping it again does not reload or
                // reset the list.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } catch (Exception e){
            // Do nothing
        }

    }

    /**
     * Método para resetear la lista, quita los paddings, los ItemDecoration y los listener de scroll.
     */
    private void resetList(){
        // Every step runs inside one try, so a failure part-way through leaves the remaining steps
        // undone without reporting it.
        try {
            // Ponemos el VISIBILITY
            setResultErrorVisibility(false);

            // Reseteamos las variables
            recyclerLastPage = 1;
            recyclerTotalItemCount = 0;
            recyclerLastVisibleItem = 0;

            // Eliminar el listener de scroll si hay
            if (mListScrollListener != null) {
                // Removes the old listener so scrolling can no longer request pages for the
                // section that was left.
                mRecycler.removeOnScrollListener(mListScrollListener);
            }

            // Borrar item decorator si hay
            if (mRecycler.getItemDecorationCount() != 0) {
                for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                    mRecycler.removeItemDecorationAt(i);
                }
            }
            // Restores the bottom padding that each section starts from, whatever the previous
            // section's decoration setup did to the recycler.
            mRecycler.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.programa_fragment_recycler_margin_bottom));

            // Reseteamos los listeners de scroll a null
            mListScrollListener = null;

            // Borramos los listener del gestor de descargas
            if (mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof ProgramaRadioItemAdapter) {
                // The item adapter is unregistered from both download singletons before it is
                // dropped, so neither calls back into an adapter that has been discarded.
                PodcastDownloaderSingleton.getInstance().removeListener((IOnPodcastDownloadListener) mRecycler.getAdapter());
                VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener) mRecycler.getAdapter());
            }

            // Quitamos el adapter y el layout manager
            mRecycler.setLayoutManager(null);
            // With both the layout manager and the adapter null, the next configure call takes its
            // first-page path and builds new ones.
            mRecycler.setAdapter(null);
        } catch (Exception e){
            // Do nothing
        }
    }

    //  ================================ DETAILS ===========================================

    /**
     * Método que muestra los detalles del programa.
     */
    public void getDetails(){
        // Fills the details views from mProgram; it makes no requests.
        try {
            // The container is shown even when mProgram is null, in which case the views keep
            // whatever they held before.
            mDetailsInfoContainer.setVisibility(View.VISIBLE);

            if (mProgram != null) {
                // Informacion del programa
                mDetailsInfoEmissionTitle.setVisibility(mProgram.getEmission() != null ? View.VISIBLE : View.GONE);
                // Each title and value pair shares the same condition, so a label is never shown
                // without its value.
                mDetailsInfoEmission.setVisibility(mProgram.getEmission() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoEmission.setText(mProgram.getEmission() != null ? mProgram.getEmission().trim() : "");
                mDetailsInfoChannelTitle.setVisibility(mProgram.getChannel() != null && mProgram.getChannel().getTitle() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoChannel.setVisibility(mProgram.getChannel() != null && mProgram.getChannel().getTitle() != null ? View.VISIBLE : View.GONE);
                // The channel row needs both the channel object and its title; a channel without a
                // title hides both views.
                mDetailsInfoChannel.setText(mProgram.getChannel() != null && mProgram.getChannel().getTitle() != null ? mProgram.getChannel().getTitle().trim() : "");
                mDetailsInfoAgeTitle.setVisibility(mProgram.getAgeRange() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoAge.setVisibility(mProgram.getAgeRange() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoAge.setText(mProgram.getAgeRange() != null ? mProgram.getAgeRange().trim() : "");
                // The long description also counts as missing when it is the literal text "null";
                // otherwise HTML is stripped and the result is trimmed.
                mDetailsInfoDescriptionTitle.setVisibility(mProgram.getLongDescription() != null && !mProgram.getLongDescription().equals("null") ? View.VISIBLE : View.GONE);
                mDetailsInfoDescription.setVisibility(mProgram.getLongDescription() != null && !mProgram.getLongDescription().equals("null") ? View.VISIBLE : View.GONE);
                mDetailsInfoDescription.setText(mProgram.getLongDescription() != null && !mProgram.getLongDescription().equals("null") ? TextUtils.stripHtml(mProgram.getLongDescription()).trim() : "");
                mDetailsDirectorTitle.setVisibility(mProgram.getDirector() != null ? View.VISIBLE : View.GONE);
                mDetailsDirector.setVisibility(mProgram.getDirector() != null ? View.VISIBLE : View.GONE);
                // Pipe-separated names are put on separate lines with each name trimmed; for
                // example "Ana | Luis" becomes "Ana" and "Luis" on two lines.
                if (mProgram.getDirector() != null) {
                    String[] directors = mProgram.getDirector().split("\\|");
                    if (directors != null) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < directors.length; i++) {
                            if (i != 0) { sb.append("\n"); }
                            sb.append(directors[i].trim());
                        }
                        mDetailsDirector.setText(sb);
                    }
                }
                // Producers use the same pipe-to-newline formatting as directors.
                mDetailsProducedByTitle.setVisibility(mProgram.getProducedBy() != null ? View.VISIBLE : View.GONE);
                mDetailsProducedBy.setVisibility(mProgram.getProducedBy() != null ? View.VISIBLE : View.GONE);
                if (mProgram.getProducedBy() != null) {
                    String[] directors = mProgram.getProducedBy().split("\\|");
                    if (directors != null) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < directors.length; i++) {
                            if (i != 0) { sb.append("\n"); }
                            sb.append(directors[i].trim());
                        }
                        mDetailsProducedBy.setText(sb);
                    }
                }
                // Presenters use the same pipe-to-newline formatting.
                mDetailsShowmanTitle.setVisibility(mProgram.getShowMan() != null ? View.VISIBLE : View.GONE);
                mDetailsShowman.setVisibility(mProgram.getShowMan() != null ? View.VISIBLE : View.GONE);
                if (mProgram.getShowMan() != null) {
                    String[] directors = mProgram.getShowMan().split("\\|");
                    if (directors != null) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < directors.length; i++) {
                            if (i != 0) { sb.append("\n"); }
                            sb.append(directors[i].trim());
                        }
                        mDetailsShowman.setText(sb);
                    }
                }
                // Cast members use the same pipe-to-newline formatting.
                mDetailsCastingTitle.setVisibility(mProgram.getCasting() != null ? View.VISIBLE : View.GONE);
                mDetailsCasting.setVisibility(mProgram.getCasting() != null ? View.VISIBLE : View.GONE);
                if (mProgram.getCasting() != null) {
                    String[] directors = mProgram.getCasting().split("\\|");
                    if (directors != null) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < directors.length; i++) {
                            if (i != 0) { sb.append("\n"); }
                            sb.append(directors[i].trim());
                        }
                        mDetailsCasting.setText(sb);
                    }
                }
                // The genre title shows whenever the list is non-empty, even if every entry has a
                // null label.
                mDetailsGenreTitle.setVisibility(mProgram.getGeneros() != null && !mProgram.getGeneros().isEmpty() ? View.VISIBLE : View.GONE);
                mDetailsGenre.setVisibility(mProgram.getGeneros() != null && !mProgram.getGeneros().isEmpty() ? View.VISIBLE : View.GONE);
                if (mProgram.getGeneros() != null) {
                    List<Genero> generos = mProgram.getGeneros();
                    if (generos != null) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < generos.size(); i++) {
                            // Entries with a null label are skipped, and a newline is added only
                            // when text already exists, so skipped entries leave no blank lines;
                            // for example [null, "Humor", "Música"] gives "Humor" and "Música" on
                            // two lines.
                            if (generos.get(i).getGeneroInf() != null) {
                                if (sb.length() != 0) {
                                    sb.append("\n");
                                }
                                sb.append(generos.get(i).getGeneroInf().trim());
                            }
                        }
                        mDetailsGenre.setText(sb);
                    }
                }

                // Posted for the same reason as the header image: the view size must be known
                // before the resized URL is built.
                mDetailsInfoImg.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext)
                                .load(ResizerUtils.getUrlResizer(
                                        mContext,
                                        String.format("http://img.radio.example/p/%s?imgProgApi=imgBackground", mProgram.getId()),
                                        mDetailsInfoImg.getWidth(),
                                        mDetailsInfoImg.getHeight()))
                                .error(RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(
                                                mContext,
                                                String.format("http://img.radio.example/p/%s?imgProgApi=imgPoster", mProgram.getId()),
                                                mDetailsInfoImg.getWidth(),
                                                mDetailsInfoImg.getHeight())))
                                .into(mDetailsInfoImg);
                    } catch (Exception e) {
                        // Do nothing
                    }
                });
            }
        } catch (Exception e){
            // Do nothing
        }
    }

    //  ================================ EMISIONS ===========================================

    /**
     * Método que obtiene las multimedias del programa.
     */
    public void getProgramMultimedias() {
        try {
            // The flag is raised before the request so scroll callbacks fired meanwhile do not ask
            // for another page; it is lowered on both the normal path and the exception path.
            isRecyclerLoading = true;
            // Shows the touch-blocking view for the duration of the load.
            setDisableTouchVisibility(true);
            if (mProgram != null) {
                // Requests the current page sorted by emission date, newest first.
                Api response = Calls.getProgramMultimedias(mProgram.getId(), recyclerLastPage, "multimedia_date_emission,desc");
                configureProgramMultimedias(response);
            }
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        } catch (Exception e) {
            // The reset is wrapped again so a failure while hiding the blocking view cannot escape
            // the outer catch.
            try {
                isRecyclerLoading = false;
                setDisableTouchVisibility(false);
            } catch (Exception e2){
                // Do nothing
            }
        }
    }

    /**
     * Método que configura la parte de multimedias del programa y agrega los items que se le pasen.
     *
     * @param multimedias información de las multimedias para agregar al adapter.
     */
    public void configureProgramMultimedias(final Api multimedias){
        try {
            // Comprobamos si hay elementos y si venimos de la 1ª página. Si es la primera página y no vienen items colocamos el error de no
            // hay resultado
            if (multimedias == null && 1 == recyclerLastPage) {
                // Only a null first page counts as "no results"; a first page that is present but
                // has no items leaves the box hidden.
                setResultErrorVisibility(true);
            }

            // Only a page with at least one item changes the list; anything else goes to the else
            // branch, which stops paging.
            if (multimedias != null && multimedias.getPage() != null && multimedias.getPage().getItems() != null && !multimedias.getPage().getItems().isEmpty()) {
                // After resetList the layout manager is null, so this setup runs once per section
                // and later pages skip it.
                if (mRecycler.getLayoutManager() == null) { // Solo se hace la 1ª vez
                    // Tablets get a 4-column grid with margin decoration and the endless listener;
                    // phones get a vertical linear list with the threshold listener.
                    if (DeviceUtils.isTablet(mContext)) {
                        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
                        LayoutMarginDecoration decoration = new LayoutMarginDecoration(
                                4,
                                getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin));
                        decoration.setPadding(
                                mRecycler,
                                0,
                                getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin),
                                getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_start),
                                getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_end));
                        mRecycler.addItemDecoration(decoration);
                        mRecycler.setLayoutManager(layoutManager);

                        // When the grid reaches its end, the next page number is set and the same
                        // fetch runs again, which hands its result back to this method.
                        mListScrollListener = new IEndlessRecyclerScrollListener(layoutManager) {
                            @Override
                            public void onScrolledToEnd() {
                                try {
                                    // Skips the trigger while a request is still running, so one
                                    // scroll burst does not advance the page twice.
                                    if (!isRecyclerLoading) {
                                        recyclerLastPage++;
                                        getProgramMultimedias();
                                    }
                                } catch (Exception e) {
                                    // do nothing
                                }
                            }
                        };
                    } else {
                        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                        mRecycler.setLayoutManager(layoutManager);
                        mListScrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                try {
                                    // Recomputes both counters on every scroll event, then fetches
                                    // when the last visible position is within
                                    // recyclerVisibleThreshold of the end.
                                    recyclerTotalItemCount = mRecycler.getLayoutManager().getItemCount();
                                    WrapContentLinearLayoutManager llm = (WrapContentLinearLayoutManager) mRecycler.getLayoutManager();
                                    recyclerLastVisibleItem = llm.findLastVisibleItemPosition();
                                    // For example, with 20 items and last visible position 16 the
                                    // condition is 20 <= 19, which is false; at position 17 it
                                    // becomes true and page 2 is requested.
                                    if (!isRecyclerLoading
                                            && recyclerTotalItemCount <= recyclerLastVisibleItem + recyclerVisibleThreshold) {
                                        recyclerLastPage++;
                                        getProgramMultimedias();
                                    }
                                } catch (Exception e) {
                                    // Do nothing
                                }
                            }
                        };
                    }
                    // The listener is attached only on the first page, so later pages reuse it.
                    mRecycler.addOnScrollListener(mListScrollListener);
                }

                // The first page creates the adapter, with the program passed in; later pages
                // append to it, which relies on the adapter being the item adapter that resetList
                // left for this section.
                if (mRecycler.getAdapter() == null) {
                    ProgramaRadioItemAdapter adapter = new ProgramaRadioItemAdapter(mContext, multimedias.getPage().getItems(), mProgram);
                    // Stable ids are set before setAdapter, because RecyclerView refuses to change
                    // this once the adapter has observers.
                    adapter.setHasStableIds(true);
                    mRecycler.setAdapter(adapter);
                } else {
                    ((ProgramaRadioItemAdapter) mRecycler.getAdapter()).addItems(multimedias.getPage().getItems());
                }
            } else {
                // A null or empty page ends paging: the listener is removed and no more pages are
                // requested until resetList and a new section install a fresh one.
                if (mListScrollListener != null) {
                    mRecycler.removeOnScrollListener(mListScrollListener);
                }
            }
        } catch (Exception e){
            // Do nothing
        }
    }

    //  ================================ RELATEDS ===========================================

    /**
     * Método que obtiene relacionados.
     */
    public void getRelateds() {
        // Loads the items linked from the program's related reference into the shared recycler,
        // using the related adapter.
        try {
            isRecyclerLoading = true;
            setDisableTouchVisibility(true);
            // Without a program or a related reference nothing is requested, but the loading flag
            // and blocking view are still cleared.
            if (mProgram != null && mProgram.getRelacionadosRef() != null) {
                Api response = Calls.getApi(mProgram.getRelacionadosRef());
                configureRelateds(response);
            }
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        } catch (Exception e) {
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        }
    }

    /**
     * Método que configura los relacionados.
     *
     * @param relateds información de los relacionados.
     */
    public void configureRelateds(final Api relateds){
        try {
            // Comprobamos si hay elementos y si venimos de la 1ª página. Si es la primera página y no vienen items colocamos el error de no
            // hay resultado
            if (relateds == null && 1 == recyclerLastPage) {
                // The same first-page rule as the emissions list: only a null response shows the
                // no-results box.
                setResultErrorVisibility(true);
            }

            if (relateds != null && relateds.getPage() != null && relateds.getPage().getItems() != null && !relateds.getPage().getItems().isEmpty()) {
                if (mRecycler.getLayoutManager() == null) { // Solo se hace la 1ª vez
                    // The column count comes from an integer resource, so this grid is used on
                    // every device, with no phone or tablet split.
                    GridLayoutManager layoutManager = new GridLayoutManager(mContext, getResources().getInteger(R.integer.programa_related_grid_columns));
                    LayoutMarginDecoration decoration = new LayoutMarginDecoration(
                            getResources().getInteger(R.integer.programa_related_grid_columns),
                            getResources().getDimensionPixelSize(R.dimen.programa_related_adapter_margin));
                    decoration.setPadding(
                            mRecycler,
                            0,
                            getResources().getDimensionPixelSize(R.dimen.programa_related_adapter_margin),
                            getResources().getDimensionPixelSize(R.dimen.programa_related_adapter_margin_start),
                            getResources().getDimensionPixelSize(R.dimen.programa_related_adapter_margin_end));
                    mRecycler.addItemDecoration(decoration);
                    mRecycler.setLayoutManager(layoutManager);

                    // Reaching the end raises the page and calls getRelateds again, which passes
                    // the response back here to be appended.
                    mListScrollListener = new IEndlessRecyclerScrollListener(layoutManager) {
                        @Override
                        public void onScrolledToEnd() {
                            try {
                                if (!isRecyclerLoading) {
                                    recyclerLastPage++;
                                    getRelateds();
                                }
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                    };
                    mRecycler.addOnScrollListener(mListScrollListener);
                }

                // The first page creates the related adapter and later pages append to it, so the
                // recycler must not hold another adapter type at this point.
                if (mRecycler.getAdapter() == null) {
                    ProgramaRadioRelatedAdapter adapter = new ProgramaRadioRelatedAdapter(mContext, relateds.getPage().getItems());
                    adapter.setHasStableIds(true);
                    mRecycler.setAdapter(adapter);
                } else {
                    ((ProgramaRadioRelatedAdapter) mRecycler.getAdapter()).addItems(relateds.getPage().getItems());
                }
            } else {
                // An empty or null response removes the listener, which ends paging for related
                // items.
                if (mListScrollListener != null) {
                    mRecycler.removeOnScrollListener(mListScrollListener);
                }
            }
        } catch (Exception e){
            // Do nothing
        }
    }

    //  ================================ CLIPS ===========================================

    /**
     * Método que obtiene los clips del programa.
     */
    public void getClips() {
        // Loads one page of clips into the shared recycler, following the same loading-flag
        // protocol as getProgramMultimedias.
        try {
            isRecyclerLoading = true;
            setDisableTouchVisibility(true);
            if (mProgram != null) {
                // Uses the same content filter as the probe in configureInitialItem, so a tab left
                // visible there has clips to show here.
                Api response = Calls.getProgramAudios(mProgram.getId(), new int[]{39981, 39978, 39980, 39979}, recyclerLastPage);
                configureClips(response);
            }
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        } catch (Exception e) {
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        }
    }

    /**
     * Método que configura los clips del programa y agrega los items que se le pasen.
     *
     * @param clips información de los clips para agregar al adapter.
     */
    public void configureClips(final Api clips){
        try {
            // Comprobamos si hay elementos y si venimos de la 1ª página. Si es la primera página y no vienen items colocamos el error de no
            // hay resultado
            if (clips == null && 1 == recyclerLastPage) {
                // The same first-page rule: only a null response shows the no-results box.
                setResultErrorVisibility(true);
            }

            if (clips != null && clips.getPage() != null && clips.getPage().getItems() != null && !clips.getPage().getItems().isEmpty()) {
                // Builds the tablet grid with clip margins or the phone linear list, once per
                // section.
                if (mRecycler.getLayoutManager() == null) { // Solo se hace la 1ª vez
                    if (DeviceUtils.isTablet(mContext)) {
                        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
                        LayoutMarginDecoration decoration = new LayoutMarginDecoration(
                                4,
                                getResources().getDimensionPixelSize(R.dimen.programa_clips_adapter_margin));
                        decoration.setPadding(
                                mRecycler,
                                0,
                                getResources().getDimensionPixelSize(R.dimen.programa_clips_adapter_margin),
                                getResources().getDimensionPixelSize(R.dimen.programa_clips_adapter_margin_start),
                                getResources().getDimensionPixelSize(R.dimen.programa_clips_adapter_margin_end));
                        mRecycler.addItemDecoration(decoration);
                        mRecycler.setLayoutManager(layoutManager);

                        // Each end-of-grid trigger raises the page and runs getClips again.
                        mListScrollListener = new IEndlessRecyclerScrollListener(layoutManager) {
                            @Override
                            public void onScrolledToEnd() {
                                try {
                                    if (!isRecyclerLoading) {
                                        recyclerLastPage++;
                                        getClips();
                                    }
                                } catch (Exception e) {
                                    // do nothing
                                }
                            }
                        };
                    } else {
                        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                        mRecycler.setLayoutManager(layoutManager);
                        mListScrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                try {
                                    recyclerTotalItemCount = mRecycler.getLayoutManager().getItemCount();
                                    WrapContentLinearLayoutManager llm = (WrapContentLinearLayoutManager) mRecycler.getLayoutManager();
                                    recyclerLastVisibleItem = llm.findLastVisibleItemPosition();
                                    // The same threshold check as the emissions list, but it pages
                                    // the clips request.
                                    if (!isRecyclerLoading
                                            && recyclerTotalItemCount <= recyclerLastVisibleItem + recyclerVisibleThreshold) {
                                        recyclerLastPage++;
                                        getClips();
                                    }
                                } catch (Exception e) {
                                    // Do nothing
                                }
                            }
                        };
                    }
                    mRecycler.addOnScrollListener(mListScrollListener);
                }

                // The first page creates the clips adapter and later pages append to it.
                if (mRecycler.getAdapter() == null) {
                    ProgramaRadioClipsAdapter adapter = new ProgramaRadioClipsAdapter(mContext, clips.getPage().getItems());
                    adapter.setHasStableIds(true);
                    mRecycler.setAdapter(adapter);
                } else {
                    ((ProgramaRadioClipsAdapter) mRecycler.getAdapter()).addItems(clips.getPage().getItems());
                }
            } else {
                // A null or empty page stops clip paging until the section is reset.
                if (mListScrollListener != null) {
                    mRecycler.removeOnScrollListener(mListScrollListener);
                }
            }
        } catch (Exception e){
            // Do nothing
        }
    }

    // ================================== Común ======================================================

    /**
     * Método llamar al API para obtener los items filtrados por una fecha.
     */
    public void getFromToItems() {
        // Loads emissions inside the year and month stored on the filter label, using the shared
        // page counter.
        try {
            isRecyclerLoading = true;
            setDisableTouchVisibility(true);

            Integer[] yearMonth = null;
            // Reads the filter from the label's tag; a missing tag or a tag of another type leaves
            // yearMonth null, so nothing is requested.
            if (mFilterAgeMonthText.getTag() != null && mFilterAgeMonthText.getTag() instanceof Integer[]) {
                yearMonth = (Integer[]) mFilterAgeMonthText.getTag();
            }

            if (mProgram != null && yearMonth != null) {
                // The start is midnight UTC on the first day of the selected month; the day is set
                // to 1 first, so the later field changes always start from the first of a month.
                DateTime from = DateTime
                        .now(DateTimeZone.UTC)
                        .withDayOfMonth(1)
                        .withMonthOfYear(yearMonth[1])
                        .withYear(yearMonth[0])
                        .withHourOfDay(0)
                        .withMinuteOfHour(0)
                        .withSecondOfMinute(0)
                        .withMillisOfSecond(0);
                // The end is the same instant one month later, the exclusive upper bound;
                // plusMonths rolls month 12 into January of the following year.
                DateTime to = DateTime
                        .now(DateTimeZone.UTC)
                        .withDayOfMonth(1)
                        .withMonthOfYear(yearMonth[1])
                        .withYear(yearMonth[0])
                        .withHourOfDay(0)
                        .withMinuteOfHour(0)
                        .withSecondOfMinute(0)
                        .withMillisOfSecond(0)
                        .plusMonths(1);
                // Both limits are sent as epoch milliseconds in text form, together with the
                // current page.
                long fromLong = from.getMillis();
                long toLong = to.getMillis();
                Api response = Calls.getFromToVideos(mProgram.getId(), String.valueOf(fromLong), String.valueOf(toLong), recyclerLastPage);
                configureFromToItems(response);
            }
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        } catch (Exception e) {
            isRecyclerLoading = false;
            setDisableTouchVisibility(false);
        }
    }

    /**
     * Método que configura la parte de items filtrados por una fecha y agrega los items que se le pasen.
     *
     * @param items información de los items para agregar al adapter.
     */
    public void configureFromToItems(final Api items){
        try {
            // Comprobamos si hay elementos y si venimos de la 1ª página. Si es la primera página y no vienen items colocamos el error de no
            // hay resultado
            if (items == null && 1 == recyclerLastPage) {
                // The same first-page rule as the unfiltered list: only a null response shows the
                // no-results box.
                setResultErrorVisibility(true);
            }

            if (items != null && items.getPage() != null && items.getPage().getItems() != null && !items.getPage().getItems().isEmpty()) {
                // The layout setup matches configureProgramMultimedias, but the scroll listeners
                // page through getFromToItems, so the date filter holds while scrolling.
                if (mRecycler.getLayoutManager() == null) { // Solo se hace la 1ª vez
                    if (DeviceUtils.isTablet(mContext)) {
                        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
                        LayoutMarginDecoration decoration = new LayoutMarginDecoration(
                                4,
                                getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin));
                        decoration.setPadding(
                                mRecycler,
                                0,
                                getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin),
                                getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_start),
                                getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_end));
                        mRecycler.addItemDecoration(decoration);
                        mRecycler.setLayoutManager(layoutManager);

                        // Each end-of-grid trigger raises the page and requests the next filtered
                        // page.
                        mListScrollListener = new IEndlessRecyclerScrollListener(layoutManager) {
                            @Override
                            public void onScrolledToEnd() {
                                try {
                                    if (!isRecyclerLoading) {
                                        recyclerLastPage++;
                                        getFromToItems();
                                    }
                                } catch (Exception e) {
                                    // do nothing
                                }
                            }
                        };
                    } else {
                        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                        mRecycler.setLayoutManager(layoutManager);
                        mListScrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                try {
                                    recyclerTotalItemCount = mRecycler.getLayoutManager().getItemCount();
                                    WrapContentLinearLayoutManager llm = (WrapContentLinearLayoutManager) mRecycler.getLayoutManager();
                                    recyclerLastVisibleItem = llm.findLastVisibleItemPosition();
                                    // The same threshold check as the other linear lists, applied
                                    // to the filtered request.
                                    if (!isRecyclerLoading
                                            && recyclerTotalItemCount <= recyclerLastVisibleItem + recyclerVisibleThreshold) {
                                        recyclerLastPage++;
                                        getFromToItems();
                                    }
                                } catch (Exception e) {
                                    // do nothing
                                }
                            }
                        };
                    }
                    mRecycler.addOnScrollListener(mListScrollListener);
                }

                // Filtered results use the item adapter, so onFragmentResume and onDestroyView
                // treat them like the unfiltered emissions.
                if (mRecycler.getAdapter() == null) {
                    ProgramaRadioItemAdapter adapter = new ProgramaRadioItemAdapter(mContext, items.getPage().getItems(), mProgram);
                    adapter.setHasStableIds(true);
                    mRecycler.setAdapter(adapter);
                } else {
                    ((ProgramaRadioItemAdapter) mRecycler.getAdapter()).addItems(items.getPage().getItems());
                }
            } else {
                // A null or empty filtered page stops paging.
                if (mListScrollListener != null) {
                    mRecycler.removeOnScrollListener(mListScrollListener);
                }
            }
        } catch (Exception e){
            // Do nothing
        }
    }

    /**
     * Metodo al hacer click en el filtro por edad y mes.
     */
    public void clickFilterByAgeAndMonth() {
        // The picker starts at the current year and month in Madrid time, unless a filter is
        // already stored on the label.
        try {
            // Madrid time is used here and for the label in onMessageEvent, while getFromToItems
            // builds its range in UTC.
            Integer[] yearMonth = {DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))).getYear(), DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))).getMonthOfYear()};
            if (mFilterAgeMonthText.getTag() != null && mFilterAgeMonthText.getTag() instanceof Integer[]) {
                yearMonth = (Integer[]) mFilterAgeMonthText.getTag();
            }
            ((MainActivity) mContext).setVisibilityOfAgeMonthInclude(yearMonth[0], yearMonth[1], true);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Metodo al hacer click en el menu.
     */
    public void clickMenu() {
        // Opens the activity's multimedia menu for this program; it does nothing until the program
        // has loaded.
        try {
            if (mContext != null && mProgram != null) {
                ((MainActivity) mContext).setVisibilityOfMultimediaMenuInclude(mProgram, true);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Metodo al pulsar en el buscador.
     * Pasa el ID del programa para abrir la búsqueda de contenido Radio del programa.
     */
    public void clickSearch() {
        // Opens the program search, which needs a non-null program id.
        try {
            if (mContext != null && mProgram != null && mProgram.getId() != null) {
                ((MainActivity)mContext).goProgramaRadioSearchFragment(mProgram.getId());
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Método que abre la url de Twitter del programa.
     */
    public void clickTwitter() {
        // Any missing piece (no program, no social entry, a null link, or no app to handle the
        // link) ends in the catch, and nothing opens.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mProgram.getRrssApps().get(0).getTwitter()));
            startActivity(intent);
        } catch (Exception e){
            // do nothing
        }
    }

    /**
     * Método que abre la url de Instagram del programa.
     */
    public void clickInstagram() {
        // Opens the first social entry's Instagram link, with the same failure handling as
        // clickTwitter.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mProgram.getRrssApps().get(0).getInstagram()));
            startActivity(intent);
        } catch (Exception e){
            // do nothing
        }
    }

    /**
     * Método que abre la url de Facebook del programa.
     */
    public void clickFacebook() {
        // Opens the first social entry's Facebook link, with the same failure handling.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mProgram.getRrssApps().get(0).getFacebook()));
            startActivity(intent);
        } catch (Exception e){
            // do nothing
        }
    }

    /**
     * Método que abre la url de Youtube del programa.
     */
    public void clickYoutube() {
        // Opens the first social entry's YouTube link, with the same failure handling.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mProgram.getRrssApps().get(0).getYoutube()));
            startActivity(intent);
        } catch (Exception e){
            // do nothing
        }
    }

    /** Establecer la visibilidad de la caja de sin resultados. */
    public void setResultErrorVisibility(final boolean visibility) {
        // Shows or hides the no-results box.
        try {
            mNoResult.setVisibility(visibility ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            // Do nothing
        }
    }

    /** Establecer la visibilidad del view que deshabilita el tacto.*/
    public void setDisableTouchVisibility(final boolean state) {
        // Loaders call this with true before a request and with false after it, including on their
        // exception paths.
        try {
            mDisableTouch.setVisibility(state ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Método que muestra el mensaje de error si en la petición del item no se obtiene el item.
     */
    public void showErrorGetInfo() {
        // Navigates back first and then shows the toast, using mContext as the activity that hosts
        // the toast.
        try {
            clickBack();
            MaterialToast
                    .makeText((Activity) mContext, R.string.error_get_info_element, Toast.LENGTH_LONG)
                    .setBackgroundColor(Color.parseColor("#E2E2E2"))
                    .show();
        } catch (Exception e) {
            // do nothing
        }
    }

    /** Al pulsar en el boton para volver. */
    public void clickBack() {
        // Delegates to the activity's back handling; it does nothing when the context is not a
        // MainActivity.
        try {
            ((MainActivity)mContext).onBackPressed();
        } catch (Exception e) {
            // Do nothing;
        }
    }

    /** Al recibir un evento por el bus. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object o) {
        // With an Object parameter the subscriber receives every event posted while registered,
        // delivered on the main thread, and the instanceof checks pick out the two it handles.
        try {
            if (o instanceof PlayEvent) {
                PlayEvent event = (PlayEvent) o;
                if (mContext != null && event.getItem() != null) {
                    // Playback starts only while emissions or clips are shown; the details section
                    // ignores play events.
                    if (mViewSection == EMISSIONS || mViewSection == CLIPS) {
                        // Audio goes to the cast device when one is connected, and otherwise to
                        // the local player along with the event's playlist; video is launched by
                        // id; any other content type is ignored.
                        if (event.getItem().getContentType() != null && event.getItem().getContentType().equals("audio")) {
                            if (((BaseActivity) mContext).isCastConnected()) {
                                CastLauncherUtils.launchVodAudio(mContext, event.getItem());
                            } else {
                                PlayerLauncherUtils.launchVodAudio(mContext, event.getItem(), event.getPlaylist(), true, false);
                            }
                        } else if (event.getItem().getContentType() != null && event.getItem().getContentType().equals("video")) {
                            if (((BaseActivity) mContext).isCastConnected()) {
                                CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, event.getItem().getId());
                            } else {
                                PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, event.getItem().getId());
                            }
                        }
                    }
                }
            } else if (o instanceof ProgramYearMonthEvent) {
                ProgramYearMonthEvent event = (ProgramYearMonthEvent) o;
                // The tag is stored before resetList and getFromToItems, because getFromToItems
                // reads the filter from it.
                mFilterAgeMonthText.setTag(new Integer[] {event.getYearSelected(), event.getMonthSelected()});
                // The label shows the year and the Spanish month name, capitalized; for example
                // month 3 gives the year followed by "Marzo".
                DateTime selected = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")))
                        .withMonthOfYear(event.getMonthSelected())
                        .withYear(event.getYearSelected());
                mFilterAgeMonthText.setText(String.valueOf(selected.getYear() + " " + TextUtils.capitalize(selected.monthOfYear().getAsText(new Locale("es","ES")))));
                // mViewSection is left unchanged, so the filtered list replaces whatever the
                // recycler held, and the emissions tab clears the filter again later.
                resetList();
                getFromToItems();
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Unregisters the item adapter from both download singletons before the view goes
            // away, so neither one calls into a destroyed list.
            if (mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof ProgramaRadioItemAdapter) {
                PodcastDownloaderSingleton.getInstance().removeListener((IOnPodcastDownloadListener) mRecycler.getAdapter());
                VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener) mRecycler.getAdapter());
            }
        } catch (Exception e){
            // Do nothing
        }

        // The parent teardown runs even when the unregistration above fails.
        super.onDestroyView();
    }

    /**
     * Metodo que se lanza cuando se vuelve al frament.
     */
    @Override
    public void onFragmentResume() {
        // Only the item adapter refreshes its continue-listening state; clips and related adapters
        // are left as they are.
        if (mRecycler != null && mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof ProgramaRadioItemAdapter) {
            ((ProgramaRadioItemAdapter) mRecycler.getAdapter()).refreshSeguirEscuchando();
        }
        // Cast setup runs again on every return to this fragment.
        setupCast();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registering in onStart and unregistering in onStop keeps event delivery within the
            // started state; a duplicate registration throws, and that exception is swallowed
            // here.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistration is paired with onStart, so play and filter events arriving while the
            // fragment is stopped are not delivered here.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            // do nothing
        }
    }
}
