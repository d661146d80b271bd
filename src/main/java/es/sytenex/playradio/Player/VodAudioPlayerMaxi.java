/*
 * Expanded on-demand audio player view that mirrors the playback service reached through
 * MainActivity.getVodAudioPlayerService().getBinder() and sends user actions back to that binder.
 * The service drives it through the IOnAudioPlayerStatusListener callbacks. Begin-play,
 * play/pause, progress, speed, cue and info-refresh events update the buttons, bars, titles,
 * artwork, episode list and transcription text, and destroy clears all of it and hides the view.
 * Clicks, seek-bar drags and subtitle picks travel the other way, as binder calls or
 * track-selector overrides. The chosen text track is shared through the binder's current subtitle
 * track and a stored language preference, which performAutoSelectTranscription reads back when
 * playback begins. Nearly every handler wraps its body in a try/catch that ignores exceptions, so
 * an event that reaches an unbound view is simply dropped.
 */
package es.sytenex.playradio.Player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.material.appbar.AppBarLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.AudioPlayerTrackAdapter;
import es.sytenex.playradio.Adapter.VodAudioPlayerMaxiItemAdapter;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.NowNext;
import es.sytenex.playradio.ApiObject.Api.NowPlaying.NowPlaying;
import es.sytenex.playradio.CustomObject.PlayerTrack;
import es.sytenex.playradio.Listener.AudioPlayerTrackAdapterListener;
import es.sytenex.playradio.Listener.IOnAudioPlayerStatusListener;
import es.sytenex.playradio.Listener.IOnPodcastDownloadListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Singleton.PodcastDownloaderSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.TextUtils;

import java.util.ArrayList;
import java.util.List;

@EViewGroup
public class VodAudioPlayerMaxi extends RelativeLayout implements IOnAudioPlayerStatusListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, AudioPlayerTrackAdapterListener {
    @ViewById(R.id.appbar_layout)
    public AppBarLayout mAppBarLayout;
    public @ViewById(R.id.mini_player)
    View mMiniPlayer;
    public @ViewById(R.id.mini_player_space)
    View mMiniPlayerSpace;
    public @ViewById(R.id.close)
    View mClose;
    public @ViewById(R.id.prev)
    ImageView mPrev;
    public @ViewById(R.id.play)
    ImageView mPlay;
    public @ViewById(R.id.next)
    ImageView mNext;
    public @ViewById(R.id.duration)
    TextView mDuration;
    public @ViewById(R.id.progress)
    TextView mProgress;
    public @ViewById(R.id.audio_temp_info)
    TextView mTempInfo;
    public @ViewById(R.id.close2)
    View mClose2;
    public @ViewById(R.id.play2)
    ImageView mPlay2;
    public @ViewById(R.id.minus)
    ImageView mMinus;
    public @ViewById(R.id.more)
    ImageView mMore;
    /**
     * mSeekbar is the draggable bar whose change listener is this class. mSeekbar2 is a plain
     * ProgressBar that receives the same max, progress and secondary progress, so it only displays
     * the position.
     */
    public @ViewById(R.id.seek_bar)
    SeekBar mSeekbar;
    public @ViewById(R.id.seek_bar2)
    ProgressBar mSeekbar2;
    public @ViewById(R.id.audio_title)
    TextView mAudioTitle;
    public @ViewById(R.id.audio_title2)
    TextView mAudioTitle2;
    public @ViewById(R.id.image)
    ImageView mImage;
    public @ViewById(R.id.recycler)
    RecyclerView mRecycler;
    public @ViewById(R.id.to_continue)
    View mToContinue;
    public @ViewById(R.id.subtitles_container)
    View mSubtitleContainer;
    public @ViewById(R.id.subtitle_text)
    TextView mSubtitlesText;
    public @ViewById(R.id.exo_subtitles_container)
    View mExoSubtitleContainer;
    public @ViewById(R.id.subtitle_button)
    TextView mSubtitleButton;
    public @ViewById(R.id.subtitle_recycler)
    RecyclerView mSubtitleList;
    /**
     * Cached from getContext() in afterViews and used for strings, animations and image loads. It
     * is also cast to MainActivity, so this view only works when hosted by that activity.
     */
    private Context mContext;
    public @ViewById(R.id.speed_info)
    TextView mSpeedInfo;
    public @ViewById(R.id.info)
    View mInfo;

    /**
     * All three standard View constructors only delegate to RelativeLayout; every piece of setup
     * waits for afterViews.
     */
    public VodAudioPlayerMaxi(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodAudioPlayerMaxi(Context context) {
        super(context);
    }

    public VodAudioPlayerMaxi(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    public void afterViews() {
        // Until this assignment runs, any listener that touches mContext throws, and that
        // exception is swallowed.
        mContext = getContext();

        try {
            // Shows the mini player only when the app bar is fully collapsed. With a total scroll
            // range of 300 px, an offset of -300 gives 300 - 300 = 0 and shows it, while -299
            // hides it. The callback fires on every scroll step, and setVisibilityOfMiniPlayer
            // ignores the repeats.
            mAppBarLayout.addOnOffsetChangedListener(
                    (appBarLayout1, i) -> {
                        try {
                            if (Math.abs(i) - appBarLayout1.getTotalScrollRange() == 0) {
                                setVisibilityOfMiniPlayer(true);
                            } else {
                                setVisibilityOfMiniPlayer(false);
                            }
                        } catch (Exception e) {
                        }
                    }
            );

            // These controls all route through the single onClick switch, and seek-bar changes go
            // to onProgressChanged. The subtitle, speed and timer controls are bound separately
            // through @Click methods.
            mClose.setOnClickListener(this);
            mClose2.setOnClickListener(this);
            mPrev.setOnClickListener(this);
            mPlay.setOnClickListener(this);
            mPlay2.setOnClickListener(this);
            mNext.setOnClickListener(this);
            mMinus.setOnClickListener(this);
            mMore.setOnClickListener(this);
            mInfo.setOnClickListener(this);
            mSeekbar.setOnSeekBarChangeListener(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void listenerBeginPlay() {
        // Auto-selection happens only when the current vod already has transcription selected.
        // Each link of the service chain is null-checked first, because the service or its binder
        // may not exist yet.
        try {
            //Selección de subtítulos por defecto
            if (null != MainActivity.getVodAudioPlayerService() && null != MainActivity.getVodAudioPlayerService().getBinder() && null != MainActivity.getVodAudioPlayerService().getBinder().getVod() && MainActivity.getVodAudioPlayerService().getBinder().getVod().isTranscriptionSelected()) {
                performAutoSelectTranscription();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void listenerPlay() {
        try {
            // Both play buttons switch to the pause icon and the pause description together, so
            // the expanded and mini controls stay in step.
            mPlay.setImageResource(R.drawable.player_pause);
            mPlay2.setImageResource(R.drawable.player_pause);

            mPlay.setContentDescription(mContext.getString(R.string.accesibility_player_pause));
            mPlay2.setContentDescription(mContext.getString(R.string.accesibility_player_pause));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void listenerPause() {
        try {
            // This is the mirror of listenerPlay: both buttons get the play icon and description.
            mPlay.setImageResource(R.drawable.player_play);
            mPlay2.setImageResource(R.drawable.player_play);

            mPlay.setContentDescription(mContext.getString(R.string.accesibility_player_play));
            mPlay2.setContentDescription(mContext.getString(R.string.accesibility_player_play));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void listenerDestroy() {
        try {
            // Returns every display to its empty state. The bars go to zero, the artwork is
            // cleared, and mInfo's tag is dropped so an info click does nothing. The transcription
            // placeholder returns at 0.6 alpha, then the list is reset and the activity hides this
            // view.
            mSeekbar.setProgress(0);
            mSeekbar2.setProgress(0);
            mImage.setImageResource(0);
            mAudioTitle.setText("");
            mAudioTitle2.setText("");
            mInfo.setTag(null);
            mDuration.setText("");
            mProgress.setText("");
            mSubtitlesText.setText(R.string.begin_transcription_info);
            mSubtitlesText.setAlpha(.6f);
            mExoSubtitleContainer.setVisibility(View.GONE);
            mSubtitleButton.setVisibility(View.GONE);
            resetRecycler();
            ((MainActivity) mContext).setVisibilityOfVodAudioPlayerMaxi(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Undoes what listenerRefreshInfoVod sets up on mRecycler, so that each refresh rebuilds the
     * list from scratch.
     */
    private void resetRecycler() {
        try {
            if (0 != mRecycler.getItemDecorationCount()) {
                for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                    mRecycler.removeItemDecorationAt(i);
                }
            }
            // Restores the bottom padding from the dimension resource on every reset.
            mRecycler.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.programa_fragment_recycler_margin_bottom));
            // An adapter that listens to podcast downloads is unregistered from the singleton
            // before it is dropped. This way the singleton stops calling into an adapter that is
            // no longer shown.
            if (mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof IOnPodcastDownloadListener) {
                PodcastDownloaderSingleton.getInstance().removeListener(((IOnPodcastDownloadListener) mRecycler.getAdapter()));
            }
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);

            // The to-continue view is shown again only when a new list is attached.
            mToContinue.setVisibility(GONE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void listenerRefreshInfoVod(Item vod, Item program, List<Item> items) {
        try {
            //Actualizar información
            if (null != vod) {

                // The vod is stored as mInfo's tag; onClick reads it back to fetch details, and
                // listenerDestroy clears it.
                mInfo.setTag(vod);

                // Transcription is offered only when the loaded structure exists and has its AOD
                // transcription flag set.
                boolean isSubtitleAllowedInApi = false;
                //Comprobar si es posible la visualización de transcription
                if (null != EstructuraManager.getEstructura() && EstructuraManager.getEstructura().isAodTranscription()) {
                    isSubtitleAllowedInApi = true;
                }

                // The button offers transcription only when it is not already on and is allowed.
                // The transcription panel shows exactly when the vod has it selected, so at most
                // one of the two is ever visible.
                mSubtitleButton.setVisibility(!vod.isTranscriptionSelected() && isSubtitleAllowedInApi ? View.VISIBLE : View.GONE);
                mExoSubtitleContainer.setVisibility(vod.isTranscriptionSelected() ? View.VISIBLE : View.GONE);

                // The accessibility label uses the program title, or an empty string when the
                // program or its title is null.
                mInfo.setContentDescription(mContext.getString(R.string.accesibility_view_more_info_of, null != program && null != program.getTitle() ? program.getTitle() : ""));

                mAudioTitle.setText(vod.getTitle());
                mAudioTitle2.setText(vod.getTitle());

                // Artwork loads 500 ms later through a fallback chain: the episode image, then on
                // error the program background, then the program poster. Without a program, the id
                // part of the fallback requests is empty. centerCrop applies to the outer request
                // that targets mImage.
                mImage.postDelayed(() -> {
                    try {
                        RTVEAudioGlide.with(mContext).load(String.format("http://img.sytenex.es/a/%s", vod.getId())).error(
                                RTVEAudioGlide.with(mContext).load(String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", null != program ? program.getId() : "")).error(
                                        RTVEAudioGlide.with(mContext).load(String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", null != program ? program.getId() : ""))
                                )
                        ).centerCrop().into(mImage);
                    } catch (Exception ignored) {
                    }
                }, 500);


                if (null != items && !items.isEmpty()) {
                    mPrev.setVisibility(View.VISIBLE);
                    mNext.setVisibility(View.VISIBLE);
                    // indexOf relies on Item equality. With 3 items and the vod at index 2, next
                    // is disabled because 2 == 3 - 1 and is drawn at half alpha, while prev stays
                    // enabled. A vod missing from the list gives -1, which leaves both buttons
                    // enabled.
                    int i = items.indexOf(vod);
                    //Prev & Next
                    mNext.setEnabled(items.size() - 1 != i);
                    mNext.setAlpha(mNext.isEnabled() ? 1.0f : 0.5f);

                    mPrev.setEnabled(i != 0);
                    mPrev.setAlpha(mPrev.isEnabled() ? 1.0f : 0.5f);
                } else {
                    mPrev.setVisibility(View.GONE);
                    mNext.setVisibility(View.GONE);
                }
            }

            //Resetear el recycler de los mp3s
            resetRecycler();

            if (null != items) {
                // Tablets get a 4-column grid with a margin decoration, and phones get a vertical
                // wrap-content list. The decoration added here is the one resetRecycler removes on
                // the next refresh.
                if (DeviceUtils.isTablet(mContext)) {
                    GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
                    LayoutMarginDecoration decoration = new LayoutMarginDecoration(4, getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin));
                    mRecycler.addItemDecoration(decoration);
                    mRecycler.setLayoutManager(layoutManager);
                } else {
                    WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                    mRecycler.setLayoutManager(layoutManager);
                }

                // The adapter receives the whole list, the program and the current vod, and uses
                // stable ids.
                VodAudioPlayerMaxiItemAdapter adapter = new VodAudioPlayerMaxiItemAdapter(mContext, items, program, vod);
                adapter.setHasStableIds(true);
                mRecycler.setAdapter(adapter);

                // A null list hides the to-continue view, while an empty but non-null list still
                // shows it.
                mToContinue.setVisibility(VISIBLE);
            } else {
                mToContinue.setVisibility(GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Live-stream updates are ignored by this on-demand view.
     */
    @Override
    public void listenerRefreshInfoLive(Item program, NowNext nowNext, NowPlaying nowPlaying) {
        //No se implementa
    }

    @Override
    public void listenerProgress(int currentPosition, int bufferedPercent, int duration) {
        try {
            // The max is set before the progress so the position is not clamped to an old, shorter
            // duration.
            mSeekbar.setMax(duration);
            mSeekbar2.setMax(duration);
            mSeekbar.setProgress(currentPosition);
            mSeekbar2.setProgress(currentPosition);

            // The buffered percentage becomes absolute secondary progress. For example, duration
            // 200000 ms at 25 % gives (int)(200000 × 0.25) = 50000.
            mSeekbar.setSecondaryProgress((int) (duration * (bufferedPercent / 100f)));
            mSeekbar2.setSecondaryProgress((int) (duration * (bufferedPercent / 100f)));

            // Remaining time is formatted from the negative value currentPosition - duration, with
            // a leading minus. At 30000 of 200000 ms, that argument is -170000.
            mDuration.setText("-" + TextUtils.getMultimediaFormattedMillis(currentPosition - duration));
            mProgress.setText(TextUtils.getMultimediaFormattedMillis(currentPosition));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void listenerPlaybackSpeed(float playbackSpeed) {
        try {
            // String.valueOf(1.0f) is "1.0", which becomes "x1" and hides the label. A speed of
            // 1.5f shows "x1.5", and 2.0f shows "x2.0".
            String speed = String.valueOf(playbackSpeed);
            String speedText;
            if ("1.0".equalsIgnoreCase(speed)) {
                speedText = "x1";
            } else {
                speedText = "x" + speed;
            }
            mSpeedInfo.setText(speedText);
            mSpeedInfo.setVisibility("x1".equalsIgnoreCase(speedText) ? View.GONE : View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void listenerCues(CueGroup cueGroup, String dateTimeText) {
        try {
            // Only the first cue's text is shown. A null or empty group leaves the previous text
            // in place, and full alpha marks real text as opposed to the 0.6-alpha placeholder.
            if (null != cueGroup && null != cueGroup.cues && !cueGroup.cues.isEmpty()) {
                mSubtitlesText.setText(cueGroup.cues.get(0).text);
                mSubtitlesText.setAlpha(1f);
            }
        } catch (Exception ignored) {
        }
    }

    private void performAutoSelectTranscription() {
        try {
            // Finds the text renderer. The loop keeps the last renderer whose track groups are
            // non-empty and whose type is text, so when there are several, the highest index wins;
            // -1 means none was found.
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = MainActivity.getVodAudioPlayerService().getBinder().getTrackSelector().getCurrentMappedTrackInfo();

            int rendererIndex = -1;
            if (null != mappedTrackInfo) {
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                    TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                    if (null != trackGroupArray && 0 != trackGroupArray.length && C.TRACK_TYPE_TEXT == MainActivity.getVodAudioPlayerService().getBinder().getPlayer().getRendererType(i)) {
                        rendererIndex = i;
                    }
                }
            }

            if (-1 != rendererIndex) {
                TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);

                // The language defaults to "es" when nothing is stored. Every track in every group
                // is compared case-insensitively, and a later match overwrites an earlier one, so
                // the last matching track is chosen. A stored "disabled" matches nothing unless
                // some track's language is literally that string.
                String language = PreferencesManager.getString("es.sytenex.playradio.vod_audio_player_transcription_active", "es");

                PlayerTrack playerTrackSelected = null;
                for (int i = 0; i < trackGroupArray.length; i++) {
                    for (int j = 0; j < trackGroupArray.get(i).length; j++) {
                        //Subtítulos guardados anteriormente:
                        if (null != language && null != trackGroupArray.get(i).getFormat(j)
                                && null != trackGroupArray.get(i).getFormat(j).language
                                && trackGroupArray.get(i).getFormat(j).language.equalsIgnoreCase(language)) {

                            //Restaurar ese track en la lista.
                            playerTrackSelected = new PlayerTrack();
                            playerTrackSelected.setFormat(trackGroupArray.get(i).getFormat(j));
                            playerTrackSelected.setGroupIndex(i);
                            playerTrackSelected.setRendererIndex(rendererIndex);
                            playerTrackSelected.setTrackIndex(j);
                            playerTrackSelected.setTrackType(C.TRACK_TYPE_TEXT);
                        }
                    }
                }

                //Aplicar el track seleccionado
                if (null != playerTrackSelected) {
                    onTrackSelected(playerTrackSelected);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void configurePlayerTrackAdapter() {
        try {
            // Renderer lookup follows the same rule as performAutoSelectTranscription: the last
            // non-empty text renderer wins.
            if (null != MainActivity.getVodAudioPlayerService() && null != MainActivity.getVodAudioPlayerService().getBinder()) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = MainActivity.getVodAudioPlayerService().getBinder().getTrackSelector().getCurrentMappedTrackInfo();

                int rendererIndex = -1;
                if (null != mappedTrackInfo) {
                    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                        TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                        if (null != trackGroupArray && 0 != trackGroupArray.length && C.TRACK_TYPE_TEXT == MainActivity.getVodAudioPlayerService().getBinder().getPlayer().getRendererType(i)) {
                            rendererIndex = i;
                        }
                    }
                }

                // Every track of every group on that renderer becomes a PlayerTrack. Each one
                // carries the renderer, group and track indices that onTrackSelected needs to
                // rebuild the override.
                List<PlayerTrack> playerTrackList = new ArrayList<>();
                if (-1 != rendererIndex) {
                    TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);

                    for (int i = 0; i < trackGroupArray.length; i++) {
                        for (int j = 0; j < trackGroupArray.get(i).length; j++) {
                            PlayerTrack playerTrack = new PlayerTrack();
                            playerTrack.setFormat(trackGroupArray.get(i).getFormat(j));
                            playerTrack.setGroupIndex(i);
                            playerTrack.setRendererIndex(rendererIndex);
                            playerTrack.setTrackIndex(j);
                            playerTrack.setTrackType(C.TRACK_TYPE_TEXT);

                            playerTrackList.add(playerTrack);
                        }
                    }
                }

                // The picker opens only with at least one track. The adapter gets the binder's
                // current subtitle track so it can mark it, and gets this view as its listener, so
                // a choice comes back through onTrackSelected.
                if (!playerTrackList.isEmpty()) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                    mSubtitleList.setLayoutManager(layoutManager);

                    AudioPlayerTrackAdapter audioPlayerTrackAdapter = new AudioPlayerTrackAdapter(mContext, playerTrackList, MainActivity.getVodAudioPlayerService().getBinder().getCurrentSubtitlesTrack(), this);
                    audioPlayerTrackAdapter.setHasStableIds(true);
                    mSubtitleList.setAdapter(audioPlayerTrackAdapter);

                    mSubtitleContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onTrackSelected(PlayerTrack playerTrack) {
        try {
            // The picker closes first, so it disappears even when nothing ends up applied.
            hideTrackSelector();
            if (null != playerTrack && null != MainActivity.getVodAudioPlayerService() && null != MainActivity.getVodAudioPlayerService().getBinder()) {

                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = MainActivity.getVodAudioPlayerService().getBinder().getTrackSelector().getCurrentMappedTrackInfo();

                TrackSelectionOverride override;
                DefaultTrackSelector.Parameters.Builder builder = MainActivity.getVodAudioPlayerService().getBinder().getTrackSelector().getParameters().buildUpon();

                if (playerTrack.isDisableOptionSubtitle()) {
                    // Clearing the overrides of the current track's type removes the forced text
                    // selection. The binder's current track is then set to null, and the UI goes
                    // back to offering the transcription button.
                    if (null != MainActivity.getVodAudioPlayerService().getBinder().getCurrentSubtitlesTrack() && null != mappedTrackInfo) {
                        builder.clearOverridesOfType(MainActivity.getVodAudioPlayerService().getBinder().getCurrentSubtitlesTrack().getTrackType());
                        MainActivity.getVodAudioPlayerService().getBinder().getTrackSelector().setParameters(builder);
                        MainActivity.getVodAudioPlayerService().getBinder().getTrackSelector().setParameters(builder);
                        MainActivity.getVodAudioPlayerService().getBinder().setCurrentSubtitlesTrack(null);

                        mSubtitleButton.setVisibility(View.VISIBLE);
                        mExoSubtitleContainer.setVisibility(View.GONE);
                        mSubtitlesText.setText(R.string.begin_transcription_info);
                        mSubtitlesText.setAlpha(.6f);
                    }
                    // Whether or not a track was active, the current vod is relaunched through
                    // clickExoSubtitlesClose, and the stored language returns to the default "es".
                    clickExoSubtitlesClose();
                    PreferencesManager.setString("es.sytenex.playradio.vod_audio_player_transcription_active", "es");
                } else if (null != mappedTrackInfo) {
                    // For a text track, existing text overrides are cleared first so the new one
                    // replaces them instead of adding to them. The binder then records the track
                    // so the picker can mark it later.
                    if (playerTrack.getTrackType() == C.TRACK_TYPE_TEXT) {
                        builder.clearOverridesOfType(C.TRACK_TYPE_TEXT);
                        MainActivity.getVodAudioPlayerService().getBinder().setCurrentSubtitlesTrack(playerTrack);
                    }
                    // The override is rebuilt from the stored renderer, group and track indices.
                    // Those indices must still match the current mapped track info, or get()
                    // throws and the choice is silently dropped.
                    override = new TrackSelectionOverride(mappedTrackInfo.getTrackGroups(playerTrack.getRendererIndex()).get(playerTrack.getGroupIndex()), playerTrack.getTrackIndex());
                    builder.addOverride(override);
                    MainActivity.getVodAudioPlayerService().getBinder().getTrackSelector().setParameters(builder);

                    mSubtitleButton.setVisibility(View.GONE);
                    mExoSubtitleContainer.setVisibility(View.VISIBLE);
                    mSubtitlesText.setText(R.string.begin_transcription_info);
                    mSubtitlesText.setAlpha(.6f);

                    //Guardar idioma
                    PreferencesManager.setString("es.sytenex.playradio.vod_audio_player_transcription_active", null != playerTrack.getFormat() && null != playerTrack.getFormat().language ? playerTrack.getFormat().language : "disabled");
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Click(R.id.subtitle_button)
    public void clickSubtitleButton() {
        try {
            // Relaunches the current vod with its playlist and sort order. The only difference
            // from clickExoSubtitlesClose is the final flag, which is true here and false there.
            if (null != MainActivity.getVodAudioPlayerService() && null != MainActivity.getVodAudioPlayerService().getBinder() && null != MainActivity.getVodAudioPlayerService().getBinder().getVod()) {
                Item vod = MainActivity.getVodAudioPlayerService().getBinder().getVod();
                List<Item> playlist = MainActivity.getVodAudioPlayerService().getBinder().getPlaylist();
                boolean orden = MainActivity.getVodAudioPlayerService().getBinder().isSortPlaylist();
                PlayerLauncherUtils.launchVodAudio(mContext, vod, playlist, orden, true);
            }
        } catch (Exception ignored) {
        }
    }

    @Click(R.id.subtitle_close)
    public void clickSubtitleClose() {
        // Closing the picker also drops its adapter, so the next opening starts from fresh track
        // info.
        hideTrackSelector();
    }

    @Click(R.id.subtitles_container)
    public void clickSubtitlesContainer() {
        // Tapping the container rebuilds the track list from the mapped info current at that
        // moment.
        configurePlayerTrackAdapter();
    }

    @Click(R.id.exo_subtitles_close)
    public void clickExoSubtitlesClose() {
        try {
            // This method also runs from onTrackSelected's disable branch, not only from its
            // button.
            if (null != MainActivity.getVodAudioPlayerService() && null != MainActivity.getVodAudioPlayerService().getBinder() && null != MainActivity.getVodAudioPlayerService().getBinder().getVod()) {
                Item vod = MainActivity.getVodAudioPlayerService().getBinder().getVod();
                List<Item> playlist = MainActivity.getVodAudioPlayerService().getBinder().getPlaylist();
                boolean orden = MainActivity.getVodAudioPlayerService().getBinder().isSortPlaylist();
                PlayerLauncherUtils.launchVodAudio(mContext, vod, playlist, orden, false);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        // The instrumentation hook sees every click before the switch below.
        ViewInstrumentation.onClick(view);

        try {
            if (R.id.close == view.getId() || R.id.close2 == view.getId()) {
                ((MainActivity) mContext).setVisibilityOfVodAudioPlayerMaxi(false);
            } else if (R.id.info == view.getId()) {
                // The detail fetch runs on a new thread and re-reads the tag there. Only a
                // non-null result opens the multimedia menu.
                if (null != mInfo.getTag() && mInfo.getTag() instanceof Item) {
                    new Thread(() -> {
                        try {
                            Item item = Calls.getAudio(((Item) mInfo.getTag()).getId());

                            if (null != item) {
                                ((MainActivity) mContext).setVisibilityOfMultimediaMenuInclude(item, true);
                            }
                        } catch (Exception ignored) {
                        }
                    }).start();
                }
            } else if (R.id.prev == view.getId()) {
                // Each transport action is null-checked against the service and binder and does
                // nothing when either is missing.
                if (null != MainActivity.getVodAudioPlayerService() && null != MainActivity.getVodAudioPlayerService().getBinder()) {
                    MainActivity.getVodAudioPlayerService().getBinder().prevAudio();
                }
            } else if (R.id.play == view.getId() || R.id.play2 == view.getId()) {
                if (null != MainActivity.getVodAudioPlayerService() && null != MainActivity.getVodAudioPlayerService().getBinder()) {
                    MainActivity.getVodAudioPlayerService().getBinder().permutePlayPause();
                }
            } else if (R.id.next == view.getId()) {
                if (null != MainActivity.getVodAudioPlayerService() && null != MainActivity.getVodAudioPlayerService().getBinder()) {
                    MainActivity.getVodAudioPlayerService().getBinder().nextAudio();
                }
            } else if (R.id.minus == view.getId()) {
                if (null != MainActivity.getVodAudioPlayerService() && null != MainActivity.getVodAudioPlayerService().getBinder()) {
                    MainActivity.getVodAudioPlayerService().getBinder().minusAudio();
                }
            } else if (R.id.more == view.getId()) {
                if (null != MainActivity.getVodAudioPlayerService() && null != MainActivity.getVodAudioPlayerService().getBinder()) {
                    MainActivity.getVodAudioPlayerService().getBinder().moreAudio();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        try {
            // Only user drags seek. The setProgress calls in listenerProgress arrive with fromUser
            // false, so they do not loop back into seekAudio. Because the max is the duration, the
            // value is a position in the same millisecond scale.
            if (b && null != MainActivity.getVodAudioPlayerService() && null != MainActivity.getVodAudioPlayerService().getBinder()) {
                MainActivity.getVodAudioPlayerService().getBinder().seekAudio(i);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //Empty method
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //Empty method
    }

    @Click(R.id.speed)
    public void clickSpeedButton() {
        try {
            ((MainActivity) mContext).setVisibilityOfAudioPlayerSpeedInclude(true);
        } catch (Exception ignored) {
        }
    }

    public void refreshTemp() {
        try {
            // A value of -1 means no timer is stored; any other value is formatted with the same
            // millisecond formatter as the playback times.
            long tempFinish = PreferencesManager.getLong("es.sytenex.playradio.config_temp", -1L);
            if (-1L != tempFinish) {
                //Actualizar temp.
                mTempInfo.setVisibility(View.VISIBLE);
                mTempInfo.setText(TextUtils.getMultimediaFormattedMillis(tempFinish));
            } else {
                mTempInfo.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    @Click(R.id.temp_icon)
    public void clickTempIcon() {
        try {
            long tempFinish = PreferencesManager.getLong("es.sytenex.playradio.config_temp", -1L);

            // The same icon toggles: with a timer stored it cancels it, and otherwise it opens the
            // timer configuration.
            if (-1L != tempFinish) {
                //cancelar
                ((MainActivity) mContext).cancelTemporizator();
            } else {
                ((MainActivity) mContext).setVisibilityOfConfigTempInclude(true);
            }
        } catch (Exception ignored) {
        }
    }

    public void visibleView() {
        try {
            setVisibility(View.VISIBLE);
            startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom));
            // The timer label is refreshed on each showing, since the timer may have changed while
            // the view was hidden.
            refreshTemp();
        } catch (Exception ignored) {
        }
    }

    public void goneView() {
        try {
            // Visibility is set to GONE before the slide-out animation starts.
            setVisibility(View.GONE);
            startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom));
        } catch (Exception ignored) {
        }
    }

    private void hideTrackSelector() {
        // Detaching the adapter and layout manager empties the list, so
        // configurePlayerTrackAdapter always rebuilds it from scratch.
        mSubtitleContainer.setVisibility(View.GONE);
        mSubtitleList.setAdapter(null);
        mSubtitleList.setLayoutManager(null);
    }

    private void setVisibilityOfMiniPlayer(boolean visibility) {
        // Acts only on a real change, so repeated offset callbacks do not restart the fade. The
        // spacer view always follows the mini player's visibility.
        if ((visibility && (mMiniPlayer.getVisibility() != View.VISIBLE)) || (!visibility && (View.GONE != mMiniPlayer.getVisibility()))) {
            mMiniPlayer.setVisibility(visibility ? View.VISIBLE : View.GONE);
            mMiniPlayerSpace.setVisibility(visibility ? View.VISIBLE : View.GONE);
            mMiniPlayer.startAnimation(AnimationUtils.loadAnimation(mContext, visibility ? R.anim.fadein_short : R.anim.fadeout_short));
        }
    }
}
