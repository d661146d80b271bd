/*
 * Expanded live-audio player view that mirrors the state of the live audio service reached through
 * MainActivity and turns taps into service commands. The service drives it through the
 * status-listener callbacks (begin play, play, pause, progress, speed, cues, live info refresh and
 * destroy). Those callbacks update two sets of controls: a full header and a mini player, which is
 * shown only when the app bar is fully collapsed. Refreshing live info decides, from the current
 * item and its now/next schedule, which buttons, seek bars and lists are visible. Transcription
 * tracks are listed and chosen through the service's track selector, and the chosen language is
 * kept in preferences for automatic reselection. Most handlers catch and ignore any exception, so
 * a missing service or view leaves the screen unchanged.
 */
package es.sytenex.playradio.Player;

import android.content.Context;
import android.text.SpannedString;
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.AudioPlayerTrackAdapter;
import es.sytenex.playradio.Adapter.LiveAudioMaxiPlayerNowNextAdapter;
import es.sytenex.playradio.ApiObject.Api.Emisiones;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.NowNext;
import es.sytenex.playradio.ApiObject.Api.NowPlaying.NowPlaying;
import es.sytenex.playradio.CustomObject.PlayerTrack;
import es.sytenex.playradio.Listener.AudioPlayerTrackAdapterListener;
import es.sytenex.playradio.Listener.IOnAudioPlayerStatusListener;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@EView
public class LiveAudioPlayerMaxi extends RelativeLayout implements IOnAudioPlayerStatusListener, View.OnClickListener,
        AudioPlayerTrackAdapterListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Play/pause icon paired with mPlay; listenerPlay and listenerPause always update both
     * together, so the two never disagree.
     */
    @ViewById(R.id.play2)
    public ImageView mPlay2;
    @ViewById(R.id.audio_title2)
    public TextView mAudioTitle2;
    @ViewById(R.id.audio_subtitle2)
    public TextView mAudioSubtitle2;
    /**
     * Shown only while from-start playback is active, together with the real seek bars; hidden
     * again by listenerDestroy.
     */
    @ViewById(R.id.fake_info_seekbar)
    public View mSeekBarInfo;
    /**
     * Bound to the view with id image_2 despite its name; it receives the station image
     * (item.getImagen()), while mImage2 gets the current program's image.
     */
    @ViewById(R.id.image_2)
    public ImageView mImage1;
    @ViewById(R.id.temp_info)
    public TextView mTempInfo;
    @ViewById(R.id.speed_info)
    public TextView mSpeedInfo;
    @ViewById(R.id.radio_explorer)
    public TextView mRadioExplorer;
    @ViewById(R.id.play)
    public ImageView mPlay;
    @ViewById(R.id.image)
    public ImageView mImage2;
    @ViewById(R.id.close)
    public View mClose;
    @ViewById(R.id.close2)
    public View mClose2;
    @ViewById(R.id.audio_title)
    public TextView mAudioTitle;
    @ViewById(R.id.audio_subtitle)
    public TextView mAudioSubtitle;
    @ViewById(R.id.progress)
    public TextView mProgress;
    /**
     * Bound to the remaining view; listenerProgress writes the time left here, with a leading
     * minus sign.
     */
    @ViewById(R.id.remaining)
    public TextView mDuration;
    /**
     * The only draggable progress control; user drags reach the service through onProgressChanged.
     */
    @ViewById
    public SeekBar mSeekBar;
    /**
     * Non-interactive mirror of mSeekBar that receives the same max, progress and buffered values.
     */
    @ViewById(R.id.playerSeekBarHeader)
    public ProgressBar mSeekBar2;
    @ViewById
    public RecyclerView mRecycler;
    /**
     * Visible only when listenerRefreshInfoLive receives a non-null NowPlaying object.
     */
    @ViewById(R.id.now_playing)
    public View mNowPlayingLayout;
    /**
     * Container of the upcoming-program list; visible only when the schedule holds more than one
     * program.
     */
    @ViewById(R.id.layout_to_continue)
    public View mToContinue;
    /**
     * Its tag holds the current program Item (or null), set on each live refresh and cleared on
     * destroy; onClick reads it to open that program's page.
     */
    @ViewById(R.id.image_layout)
    public View mInfo;
    @ViewById(R.id.appbarlayout)
    public AppBarLayout mAppBarLayout;
    @ViewById(R.id.now_playing_title)
    public TextView mNowPlayingTitle;
    @ViewById(R.id.now_playing_subtitle)
    public TextView mNowPlayingSubtitle;
    /**
     * Visible while a transcription track is applied; while it is visible, the transcription
     * button is kept hidden.
     */
    @ViewById(R.id.exo_subtitle_container)
    public View mExoSubtitleContainer;
    @ViewById(R.id.transcription_button)
    public TextView mSubtitleButton;
    /**
     * Track chooser panel, filled by configurePlayerTrackAdapter and emptied by hideTrackSelector.
     */
    @ViewById(R.id.subtitle_container)
    public View mSubtitleContainer;
    @ViewById(R.id.subtitle_list)
    public RecyclerView mSubtitleList;
    /**
     * Placeholder bar shown whenever the real seek bars are hidden, and hidden when they are
     * shown.
     */
    @ViewById(R.id.fake_seekbar)
    public View mFakeSeekBar;
    @ViewById(R.id.fake_seekbar2)
    public View mFakeSeekBar2;
    /**
     * Offered only when listen-from-start is enabled and possible but not yet selected; its click
     * relaunches the live item with the last launch flag set to true.
     */
    @ViewById(R.id.button_to_2_minutes)
    public TextView mFromInitButton;
    @ViewById(R.id.back_to_live_button_button)
    public TextView mBackToLiveButton;
    /**
     * Shows the text of the first cue at full opacity; it is reset to the prompt string at 60%
     * opacity whenever a track is chosen or playback ends.
     */
    @ViewById(R.id.subtitles_text)
    public TextView mSubtitlesText;
    @ViewById(R.id.mini_player_space)
    public View mMiniPlayerSpace;
    /**
     * Mini player row; its visibility follows the app bar offset through
     * setVisibilityOfMiniPlayer.
     */
    @ViewById(R.id.mini_player)
    public View mMiniPlayer;

    /**
     * Cached in afterViews and null before it; every later method uses it for strings, Glide and
     * casts to MainActivity, so the view must be hosted by a MainActivity.
     */
    private Context mContext;

    public LiveAudioPlayerMaxi(Context context) {
        super(context);
    }

    public LiveAudioPlayerMaxi(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveAudioPlayerMaxi(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    public void afterViews() {
        mContext = getContext();
        try {
            // The app bar counts as fully collapsed when the absolute offset equals the total
            // scroll range. Example: range 400 and offset -400 give 0, so the mini player shows;
            // offset -399 gives -1, so it hides.
            mAppBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
                try {
                    if ((Math.abs(verticalOffset)) - appBarLayout.getTotalScrollRange() == 0) {
                        setVisibilityOfMiniPlayer(true);
                    } else {
                        setVisibilityOfMiniPlayer(false);
                    }
                } catch (Exception ignored) {
                }
            });
            // All registrations share one try block, so a failure on an earlier view leaves the
            // later listeners unset.
            mClose.setOnClickListener(this);
            mClose2.setOnClickListener(this);
            mPlay.setOnClickListener(this);
            mPlay2.setOnClickListener(this);
            mInfo.setOnClickListener(this);
            mSeekBar.setOnSeekBarChangeListener(this);
        } catch (Exception ignored) {}
    }

    /**
     * When playback begins and the service's live item reports transcription as selected, the
     * saved transcription language is applied again through performAutoSelectTranscription.
     */
    @Override
    public void listenerBeginPlay() {
        try {
            // Each link of the service, binder and live chain is checked before use, so an absent
            // service or live item simply skips the reselection.
            if(MainActivity.getLiveAudioPlayerService() != null
                    && MainActivity.getLiveAudioPlayerService().getBinder() != null
                    && MainActivity.getLiveAudioPlayerService().getBinder().getLive() != null
                    && MainActivity.getLiveAudioPlayerService().getBinder().getLive().isTranscriptionSelected()){
                performAutoSelectTranscription();
            }
        }catch (Exception ignored){}
    }

    /**
     * Both play buttons switch to the pause icon and pause accessibility text; listenerPause does
     * the reverse.
     */
    @Override
    public void listenerPlay() {
        try {
            mPlay.setImageResource(R.drawable.player_pause);
            mPlay2.setImageResource(R.drawable.player_pause);
            mPlay.setContentDescription(mContext.getString(R.string.accesibility_player_pause));
            mPlay2.setContentDescription(mContext.getString(R.string.accesibility_player_pause));
        } catch (Exception ignored) {}
    }

    @Override
    public void listenerPause() {
        try {
            mPlay.setImageResource(R.drawable.player_play);
            mPlay2.setImageResource(R.drawable.player_play);
            mPlay.setContentDescription(mContext.getString(R.string.accesibility_player_play));
            mPlay2.setContentDescription(mContext.getString(R.string.accesibility_player_play));
        } catch (Exception ignored) {}
    }

    /**
     * Returns the view to its empty state when the player is destroyed, then asks MainActivity to
     * hide the expanded player.
     */
    @Override
    public void listenerDestroy() {
        try {
            mImage1.setImageResource(0);
            mImage2.setImageResource(0);
            mAudioTitle.setText("");
            mAudioTitle2.setText("");
            mAudioSubtitle.setText("");
            mAudioSubtitle2.setText("");
            // Restores the dimmed transcription prompt, the same text and alpha used whenever a
            // new track is applied.
            mSubtitlesText.setText(R.string.begin_transcription_info);
            mSubtitlesText.setAlpha(.6f);
            mAudioSubtitle2.setVisibility(View.GONE);
            // The adapter, decorations and layout manager are removed so that the next live
            // refresh rebuilds the upcoming list from scratch.
            mRecycler.setAdapter(null);
            if (mRecycler.getItemDecorationCount() != 0) {
                for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                    mRecycler.removeItemDecorationAt(i);
                }
            }
            mRecycler.setLayoutManager(null);
            mToContinue.setVisibility(GONE);
            mInfo.setTag(null);
            mExoSubtitleContainer.setVisibility(View.GONE);
            mSubtitleButton.setVisibility(View.GONE);
            mFromInitButton.setVisibility(View.GONE);
            mFromInitButton.setTag(null);
            mBackToLiveButton.setVisibility(View.GONE);
            mSeekBarInfo.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.GONE);
            mSeekBar2.setVisibility(View.GONE);
            // The placeholder bars come back because the real seek bars were just hidden.
            mFakeSeekBar.setVisibility(View.VISIBLE);
            mFakeSeekBar2.setVisibility(View.VISIBLE);
            hideTrackSelector();
            ((MainActivity) mContext).setVisibilityOfLiveAudioPlayerMaxi(false);
        } catch (Exception ignored) {}
    }

    /**
     * Rebuilds the whole screen from the live item, its now/next schedule and the optional
     * now-playing data; the first program of the first emission is treated as the one on air.
     */
    @Override
    public void listenerRefreshInfoLive(Item item, NowNext nowNext, NowPlaying nowPlaying) {
        try {
            // The explorer link is shown only when the item has a non-empty cover URL; its label
            // uses the channel, else the title, else an empty string.
            mRadioExplorer.setVisibility(item.getUrlPortada() != null && !item.getUrlPortada().isEmpty()
                    ? View.VISIBLE : View.GONE);
            mRadioExplorer.setText(mContext.getString(R.string.radio_explorer, item.getCanal() != null
                    ? item.getCanal() : item.getTitulo() != null ? item.getTitulo() : ""));
            mRadioExplorer.setTag(item);
            // Current program: item 0 of the first emission's programs, or null when any level is
            // null or empty.
            Item itemProgram = nowNext != null && nowNext.getEmisiones() != null
                    && !nowNext.getEmisiones().isEmpty()
                    && nowNext.getEmisiones().get(0).getProgramas() != null
                    && nowNext.getEmisiones().get(0).getProgramas().getItems() != null
                    && !nowNext.getEmisiones().get(0).getProgramas().getItems().isEmpty()
                    ? nowNext.getEmisiones().get(0).getProgramas().getItems().get(0) : null;
            mInfo.setTag(itemProgram);
            // The transcription button starts as visible only when the item has a non-empty
            // transcription id; the rules below can only hide it.
            int subtitleButtonVisibility = item.getTranscripcionId() != null && !item.getTranscripcionId().isEmpty()
                    ? View.VISIBLE : View.GONE;
            // For items whose name does not contain "madrid" (case-insensitive), a "territorial"
            // program name or item title hides both the subtitle container and the button. A null
            // name skips this check entirely.
            if(item.getName() != null && !item.getName().toLowerCase(Locale.ROOT).contains("madrid")){
                if(itemProgram != null && itemProgram.getNombre() != null && itemProgram.getNombre().toLowerCase(Locale.ROOT).contains("territorial")){
                    mExoSubtitleContainer.setVisibility(View.GONE);
                    subtitleButtonVisibility = View.GONE;
                }else if(item.getTitulo() != null && item.getTitulo().toLowerCase(Locale.ROOT).contains("territorial")){
                    mExoSubtitleContainer.setVisibility(View.GONE);
                    subtitleButtonVisibility = View.GONE;
                }
            }
            // The button and the subtitle container are never both visible: if the container is
            // showing, the button is hidden.
            subtitleButtonVisibility = subtitleButtonVisibility == View.VISIBLE && mExoSubtitleContainer.getVisibility() == View.VISIBLE
                    ? View.GONE : subtitleButtonVisibility;
            // From-start mode is active only when it is selected and a from-start URL was found;
            // it shows the real seek bars, the info bar and the back-to-live button, and the
            // placeholders take the opposite state.
            int fromInitVisibility = item.isFromInitSelected() && item.getFromInitUrlFounded() != null
                    ? View.VISIBLE : View.GONE;
            mSeekBar.setVisibility(fromInitVisibility);
            mSeekBar2.setVisibility(fromInitVisibility);
            mSeekBarInfo.setVisibility(fromInitVisibility);
            mBackToLiveButton.setVisibility(fromInitVisibility);
            mFakeSeekBar.setVisibility(fromInitVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
            mFakeSeekBar2.setVisibility(fromInitVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
            mSubtitleButton.setVisibility(subtitleButtonVisibility);
            // The from-start button needs the structure's listen-from-start flag, a found URL, and
            // the mode not already selected, so it is never visible together with back-to-live.
            boolean isToShowFromInit = EstructuraManager.getEstructura() != null
                    && EstructuraManager.getEstructura().isEnableListenFromStart();
            fromInitVisibility = item.getFromInitUrlFounded() != null && isToShowFromInit && !item.isFromInitSelected()
                    ? View.VISIBLE : View.GONE;
            mFromInitButton.setVisibility(fromInitVisibility);
            // Titles prefer the program name. The main title falls back to the item title and the
            // second title to the item name; subtitles prefer the presenter.
            mAudioTitle.setText(itemProgram != null ? new SpannedString(itemProgram.getNombre()) : item.getTitulo());
            mAudioTitle2.setText(itemProgram != null ? new SpannedString(itemProgram.getNombre()) : item.getNombre());
            mAudioSubtitle.setText(itemProgram != null ? itemProgram.getPresentador() : item.getNombre());
            mAudioSubtitle2.setText(itemProgram != null ? itemProgram.getPresentador() : item.getNombre());
            // The second subtitle collapses when it ended up empty, so the layout leaves no blank
            // line.
            mAudioSubtitle2.setVisibility(mAudioSubtitle2.getText() != null && !mAudioSubtitle2.getText().toString().isEmpty()
                    ? View.VISIBLE : View.GONE);
            mNowPlayingLayout.setVisibility(nowPlaying != null ? View.VISIBLE : View.GONE);
            // Both images bypass the memory and disk caches, so each refresh loads them again; the
            // second image gets an empty source when no program is known.
            RTVEAudioGlide.with(mContext).load(item.getImagen()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImage1);
            RTVEAudioGlide.with(mContext).load(itemProgram != null ? itemProgram.getImagen() : "").skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImage2);
            // The upcoming list is built only when the first emission has at least two programs,
            // because item 0 is already shown as the current one.
            if (nowNext != null && nowNext.getEmisiones() != null
                    && !nowNext.getEmisiones().isEmpty()
                    && nowNext.getEmisiones().get(0).getProgramas() != null
                    && nowNext.getEmisiones().get(0).getProgramas().getItems() != null
                    && !nowNext.getEmisiones().get(0).getProgramas().getItems().isEmpty()
                    && nowNext.getEmisiones().get(0).getProgramas().getItems().size() > 1) {
                // Skips the current program. Example: 3 programs give a list of items 1 and 2.
                List<Item> items = nowNext.getEmisiones().get(0).getProgramas().getItems()
                        .subList(1, nowNext.getEmisiones().get(0).getProgramas().getItems().size());
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                // Tablets use a 4-column grid with a 4-span margin decoration; other devices use a
                // vertical wrap-content list with a 1-span decoration.
                if(DeviceUtils.isTablet(mContext)){
                    GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 4);
                    mRecycler.addItemDecoration(new LayoutMarginDecoration(4,
                            mContext.getResources().getDimensionPixelSize(R.dimen.live_audio_maxiplayer_now_next_adapter_margin)));
                    mRecycler.setLayoutManager(mLayoutManager);
                }else {
                    WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(mContext,
                            RecyclerView.VERTICAL, false);
                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1,
                            mContext.getResources().getDimensionPixelSize(R.dimen.live_audio_maxiplayer_now_next_adapter_margin)));
                    mRecycler.setLayoutManager(mLayoutManager);
                }
                mRecycler.setAdapter(new LiveAudioMaxiPlayerNowNextAdapter(mContext, items));
                mToContinue.setVisibility(VISIBLE);
            }else {
                mToContinue.setVisibility(GONE);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Intentionally empty: this view only presents live content.
     */
    @Override
    public void listenerRefreshInfoVod(Item item, Item parentItem, List<Item> items) {}

    /**
     * Position, duration and the buffered share are all in milliseconds, so both bars use duration
     * as their max. Example: duration 60000 at 25% buffered gives a secondary progress of 15000.
     */
    @Override
    public void listenerProgress(int positionMillis, int bufferedPercentage, int durationMillis) {
        try {
            mSeekBar.setMax(durationMillis);
            mSeekBar2.setMax(durationMillis);
            mSeekBar.setProgress(positionMillis);
            mSeekBar2.setProgress(positionMillis);
            mSeekBar.setSecondaryProgress((int) (durationMillis*(bufferedPercentage / 100f)));
            mSeekBar2.setSecondaryProgress((int) (durationMillis*(bufferedPercentage / 100f)));
            // Position minus duration is zero or negative. Example: 15000 - 60000 passes -45000 to
            // the formatter, with "-" prepended.
            mDuration.setText("-" + TextUtils.getMultimediaFormattedMillis(positionMillis - durationMillis));
            mProgress.setText(TextUtils.getMultimediaFormattedMillis(positionMillis));
        } catch (Exception ignored) {}
    }

    /**
     * String.valueOf(1.0f) is "1.0", which maps to "x1" and hides the label; 1.5f becomes "x1.5"
     * and shows it, so the label appears only at non-normal speeds.
     */
    @Override
    public void listenerPlaybackSpeed(float speed) {
        try {
            String formatted = String.valueOf(speed);
            if("1.0".equalsIgnoreCase(formatted)){
                formatted = "x1";
            }else {
                formatted = "x"+formatted;
            }
            mSpeedInfo.setText(formatted);
            mSpeedInfo.setVisibility("x1".equalsIgnoreCase(formatted) ? View.GONE : View.VISIBLE);
        }catch (Exception ignored){}
    }

    /**
     * Only the first cue of a non-empty group is shown, at full opacity; a null or empty group
     * leaves the previous text on screen.
     */
    @Override
    public void listenerCues(CueGroup cueGroup, String text) {
        try {
            if(cueGroup != null
                    && cueGroup.cues != null
                    && !cueGroup.cues.isEmpty()) {
                mSubtitlesText.setText(cueGroup.cues.get(0).text);
                mSubtitlesText.setAlpha(1f);
            }
        }catch (Exception ignored){}
    }

    @Override
    public void onClick(View v) {
        // The instrumentation call runs before and outside the try block, so every click is
        // reported even if the handling below fails.
        ViewInstrumentation.onClick(v);
        try {
            // Close buttons only hide the expanded player; play buttons toggle the service; the
            // info branch opens the tagged program with type "programa" and the item's subtype
            // after hiding the player.
            if (R.id.close == v.getId() || R.id.close2 == v.getId()) {
                ((MainActivity) mContext).setVisibilityOfLiveAudioPlayerMaxi(false);
            } else if (R.id.play == v.getId() || R.id.play2 == v.getId()) {
                if(MainActivity.getLiveAudioPlayerService() != null
                        && MainActivity.getLiveAudioPlayerService().getBinder() != null) {
                    MainActivity.getLiveAudioPlayerService().getBinder().permutePlayPause();
                }
            } else if (R.id.info == v.getId()) {
                if (mInfo.getTag() != null
                        && mInfo.getTag() instanceof Item) {
                    ((MainActivity) mContext).setVisibilityOfLiveAudioPlayerMaxi(false);
                    ((MainActivity) mContext).goProgramaRadioFragment(((Item) mInfo.getTag()).getId(),
                            "programa", ((Item) mInfo.getTag()).getSubType());
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * A stored value of -1 (also the default when none is stored) means no timer is set and hides
     * the label; any other value is shown as formatted milliseconds.
     */
    public void refreshTemp() {
        try {
            long mTemp = PreferencesManager.getLong("es.sytenex.playradio.config_temp", -1);
            if (-1 != mTemp) {
                mTempInfo.setVisibility(VISIBLE);
                mTempInfo.setText(TextUtils.getMultimediaFormattedMillis(mTemp));
            } else {
                mTempInfo.setVisibility(GONE);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Reapplies the saved transcription language. The text renderer is the last renderer index
     * with non-empty track groups whose player renderer type is TEXT, because the loop does not
     * stop at the first hit.
     */
    private void performAutoSelectTranscription(){
        try{
            MappingTrackSelector.MappedTrackInfo trackInfo = MainActivity.getLiveAudioPlayerService().getBinder().getTrackSelector().getCurrentMappedTrackInfo();
            int rendererIndex = -1;
            if (trackInfo != null) {
                for (int i = 0; i < trackInfo.getRendererCount(); i++) {
                    TrackGroupArray trackGroup = trackInfo.getTrackGroups(i);
                    if (trackGroup != null && trackGroup.length != 0 && C.TRACK_TYPE_TEXT == MainActivity.getLiveAudioPlayerService().getBinder().getPlayer().getRendererType(i)) {
                        rendererIndex = i;
                    }
                }
            }
            PlayerTrack playerTrack = null;
            if (-1 != rendererIndex) {
                TrackGroupArray groups = trackInfo.getTrackGroups(rendererIndex);
                // The saved language defaults to "es". Every format in every group is compared
                // ignoring case, and the last match wins; with no match the current selection is
                // left as it is.
                String currentLanguage = PreferencesManager.getString("es.sytenex.playradio.live_audio_player_transcription_active", "es");
                for (int i = 0; i < groups.length; i++) {
                    for (int j = 0; j < groups.get(i).length; j++) {
                        if (currentLanguage != null && groups.get(i).getFormat(j) != null && groups.get(i).getFormat(j).language != null
                                && groups.get(i).getFormat(j).language.equalsIgnoreCase(currentLanguage)) {
                            playerTrack = new PlayerTrack();
                            playerTrack.setFormat(groups.get(i).getFormat(j));
                            playerTrack.setGroupIndex(i);
                            playerTrack.setRendererIndex(rendererIndex);
                            playerTrack.setTrackIndex(j);
                            playerTrack.setTrackType(C.TRACK_TYPE_TEXT);
                        }
                    }
                }
                if (playerTrack != null) {
                    // Applies the match through the same path as a manual choice, so the
                    // overrides, visibility and saved preference stay consistent.
                    onTrackSelected(playerTrack);
                }
            }
        }catch (Exception ignored){}
    }

    /**
     * Fills the track chooser with one PlayerTrack per track of every group in the text renderer,
     * found the same way as in performAutoSelectTranscription. The current subtitles track is
     * passed to the adapter, and the panel opens only when the list is non-empty.
     */
    private void configurePlayerTrackAdapter() {
        try {
            if(MainActivity.getLiveAudioPlayerService() != null
                    && MainActivity.getLiveAudioPlayerService().getBinder() != null) {
                MappingTrackSelector.MappedTrackInfo trackInfo = MainActivity.getLiveAudioPlayerService().getBinder().getTrackSelector().getCurrentMappedTrackInfo();
                int rendererIndex = -1;
                if (trackInfo != null) {
                    for (int i = 0; i < trackInfo.getRendererCount(); i++) {
                        TrackGroupArray trackGroup = trackInfo.getTrackGroups(i);
                        if (trackGroup != null && trackGroup.length != 0 && C.TRACK_TYPE_TEXT == MainActivity.getLiveAudioPlayerService().getBinder().getPlayer().getRendererType(i)) {
                            rendererIndex = i;
                        }
                    }
                }
                List<PlayerTrack> list = new ArrayList<>();
                if (-1 != rendererIndex) {
                    TrackGroupArray groups = trackInfo.getTrackGroups(rendererIndex);
                    for (int i = 0; i < groups.length; i++) {
                        for (int j = 0; j < groups.get(i).length; j++) {
                            PlayerTrack playerTrack = new PlayerTrack();
                            playerTrack.setFormat(groups.get(i).getFormat(j));
                            playerTrack.setGroupIndex(i);
                            playerTrack.setRendererIndex(rendererIndex);
                            playerTrack.setTrackIndex(j);
                            playerTrack.setTrackType(C.TRACK_TYPE_TEXT);
                            list.add(playerTrack);
                        }
                    }
                }
                if (!list.isEmpty()) {
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                    mSubtitleList.setLayoutManager(mLayoutManager);
                    AudioPlayerTrackAdapter adapter = new AudioPlayerTrackAdapter(mContext, list, MainActivity.getLiveAudioPlayerService().getBinder().getCurrentSubtitlesTrack(), this);
                    adapter.setHasStableIds(true);
                    mSubtitleList.setAdapter(adapter);
                    mSubtitleContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Closes the chooser first, then either turns transcription off or applies the chosen track as
     * a selector override, updating the service's current-track record and the saved language.
     */
    @Override
    public void onTrackSelected(PlayerTrack track) {
        try {
            hideTrackSelector();
            if(track != null && MainActivity.getLiveAudioPlayerService() != null
                    && MainActivity.getLiveAudioPlayerService().getBinder() != null){
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = MainActivity.getLiveAudioPlayerService().getBinder().getTrackSelector().getCurrentMappedTrackInfo();
                DefaultTrackSelector.Parameters.Builder builder = MainActivity.getLiveAudioPlayerService().getBinder().getTrackSelector().getParameters().buildUpon();
                // Disabling clears overrides of the current track's type and forgets it; the
                // relaunch below runs even when no track was active. The saved language returns to
                // "es".
                if (track.isDisableOptionSubtitle()) {
                    if (MainActivity.getLiveAudioPlayerService().getBinder().getCurrentSubtitlesTrack() != null && mappedTrackInfo != null) {
                        builder.clearOverridesOfType(MainActivity.getLiveAudioPlayerService().getBinder().getCurrentSubtitlesTrack().getTrackType());
                        MainActivity.getLiveAudioPlayerService().getBinder().getTrackSelector().setParameters(builder);
                        MainActivity.getLiveAudioPlayerService().getBinder().setCurrentSubtitlesTrack(null);
                        mSubtitleButton.setVisibility(View.VISIBLE);
                        mExoSubtitleContainer.setVisibility(View.GONE);
                        mSubtitlesText.setText(R.string.begin_transcription_info);
                        mSubtitlesText.setAlpha(.6f);
                    }
                    // Relaunches the live item with both flags false, the same call as the close
                    // button.
                    clickExoSubtitlesClose();
                    PreferencesManager.setString("es.sytenex.playradio.live_audio_player_transcription_active", "es");
                } else {
                    if (mappedTrackInfo != null) {
                        // For text tracks, earlier text overrides are cleared first, so at most
                        // one text override is active.
                        if (track.getTrackType() == C.TRACK_TYPE_TEXT) {
                            builder.clearOverridesOfType(C.TRACK_TYPE_TEXT);
                            MainActivity.getLiveAudioPlayerService().getBinder().setCurrentSubtitlesTrack(track);
                        }
                        builder.addOverride(new TrackSelectionOverride(mappedTrackInfo.getTrackGroups(track.getRendererIndex())
                                .get(track.getGroupIndex()), track.getTrackIndex()));
                        MainActivity.getLiveAudioPlayerService().getBinder().getTrackSelector().setParameters(builder);
                        mSubtitleButton.setVisibility(View.GONE);
                        mExoSubtitleContainer.setVisibility(View.VISIBLE);
                        mSubtitlesText.setText(R.string.begin_transcription_info);
                        mSubtitlesText.setAlpha(.6f);
                        // A format without a language saves "disabled", which
                        // performAutoSelectTranscription later compares against format languages.
                        PreferencesManager.setString("es.sytenex.playradio.live_audio_player_transcription_active", track.getFormat() != null
                                && track.getFormat().language != null ? track.getFormat().language : "disabled");
                    }
                }
            }
        }catch (Exception ignored){}
    }

    /**
     * Hides the subtitle container, then relaunches the service's live item with flags (false,
     * true); the back-to-live, transcription and close handlers differ only in these two flags.
     */
    @Click(R.id.button_to_2_minutes)
    public void clickFromInitButton() {
        try {
            if(MainActivity.getLiveAudioPlayerService() != null
                    && MainActivity.getLiveAudioPlayerService().getBinder() != null
                    && MainActivity.getLiveAudioPlayerService().getBinder().getLive() != null){
                mExoSubtitleContainer.setVisibility(View.GONE);
                Item live = MainActivity.getLiveAudioPlayerService().getBinder().getLive();
                PlayerLauncherUtils.launchLiveAudio(mContext, live, false, true);
            }
        }catch (Exception ignored){}
    }

    /**
     * Relaunches the live item with both flags false, leaving from-start mode.
     */
    @Click(R.id.back_to_live_button_button)
    public void clickBackToLiveButton() {
        try {
            if(MainActivity.getLiveAudioPlayerService() != null
                    && MainActivity.getLiveAudioPlayerService().getBinder() != null
                    && MainActivity.getLiveAudioPlayerService().getBinder().getLive() != null){
                Item live = MainActivity.getLiveAudioPlayerService().getBinder().getLive();
                PlayerLauncherUtils.launchLiveAudio(mContext, live, false, false);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Relaunches the live item with the first flag true and the second false.
     */
    @Click(R.id.transcription_button)
    public void clickSubtitleButton() {
        try {
            if(MainActivity.getLiveAudioPlayerService() != null
                    && MainActivity.getLiveAudioPlayerService().getBinder() != null
                    && MainActivity.getLiveAudioPlayerService().getBinder().getLive() != null){
                Item live = MainActivity.getLiveAudioPlayerService().getBinder().getLive();
                PlayerLauncherUtils.launchLiveAudio(mContext, live
                        , true, false);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Opens the track chooser, rebuilt from the current track info each time.
     */
    @Click(R.id.subtitles_container)
    public void clickSubtitlesContainer(){
        configurePlayerTrackAdapter();
    }

    /**
     * Also called by onTrackSelected when transcription is turned off.
     */
    @Click(R.id.button_exo_subtitles_close)
    public void clickExoSubtitlesClose() {
        try {
            if(MainActivity.getLiveAudioPlayerService() != null
                    && MainActivity.getLiveAudioPlayerService().getBinder() != null
                    && MainActivity.getLiveAudioPlayerService().getBinder().getLive() != null){
                Item live = MainActivity.getLiveAudioPlayerService().getBinder().getLive();
                PlayerLauncherUtils.launchLiveAudio(mContext, live
                        , false, false);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Runs with no catch of its own; any failure in hideTrackSelector reaches the caller.
     */
    @Click(R.id.button_subtitles_close)
    public void clickSubtitleClose() {
        hideTrackSelector();
    }

    /**
     * With a timer stored (not -1) the icon cancels it; otherwise it opens the timer
     * configuration.
     */
    @Click(R.id.temp_icon)
    public void clickTempIcon() {
        try {
            if (-1 != PreferencesManager.getLong("es.sytenex.playradio.config_temp", -1)) {
                ((MainActivity) mContext).cancelTemporizator();
            } else {
                ((MainActivity) mContext).setVisibilityOfConfigTempInclude(true);
            }
        } catch (Exception ignored) {}
    }
    @Click(R.id.speed_button)
    public void clickSpeedButton() {
        try {
            ((MainActivity) mContext).setVisibilityOfAudioPlayerSpeedInclude(true);
        } catch (Exception ignored) {}
    }

    /**
     * Uses the item stored by the last live refresh, then hides this view so that the explorer
     * page is visible.
     */
    @Click(R.id.radio_explorer)
    public void clickRadioExplorer() {
        try {
            if (mRadioExplorer != null && mRadioExplorer.getTag() != null && mRadioExplorer.getTag() instanceof Item) {
                Item item = (Item) mRadioExplorer.getTag();
                ((MainActivity) mContext).goSubPortadaFragment(item.getTitulo(), item.getUrlPortada(), item.getLogo(), false);
                goneView();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Shows the view with a slide-in animation and reloads the timer label from preferences each
     * time it opens.
     */
    public void visibleView() {
        try {
            this.setVisibility(VISIBLE);
            startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom));
            refreshTemp();
        } catch (Exception ignored) {}
    }

    /**
     * Closes the track chooser before hiding, so it is not open the next time the view appears.
     */
    public void goneView() {
        try {
            hideTrackSelector();
            this.setVisibility(GONE);
            startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom));
        } catch (Exception ignored) {}
    }

    /**
     * Detaches adapter and layout manager; configurePlayerTrackAdapter creates both again on each
     * opening.
     */
    private void hideTrackSelector(){
        mSubtitleContainer.setVisibility(GONE);
        mSubtitleList.setAdapter(null);
        mSubtitleList.setLayoutManager(null);
    }

    /**
     * Acts only on a real change, so repeated offset callbacks at the same position do not restart
     * the fade. Because && binds tighter than ||, it reads: (show and not visible) or (hide and
     * not gone).
     */
    private void setVisibilityOfMiniPlayer(boolean isVisible){
        if(isVisible && mMiniPlayer.getVisibility() != VISIBLE || (!isVisible && GONE != mMiniPlayer.getVisibility())) {
            mMiniPlayer.setVisibility(isVisible ? VISIBLE : GONE);
            mMiniPlayerSpace.setVisibility(isVisible ? VISIBLE : GONE);
            mMiniPlayer.startAnimation(AnimationUtils.loadAnimation(mContext, isVisible ? R.anim.fadein_short : R.anim.fadeout_short));
        }
    }

    /**
     * Only user drags seek. The setProgress calls in listenerProgress report fromUser false, so
     * they do not feed back into the service. Seeking happens on every move while dragging.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            if(fromUser && MainActivity.getLiveAudioPlayerService() != null
                    && MainActivity.getLiveAudioPlayerService().getBinder() != null) {
                MainActivity.getLiveAudioPlayerService().getBinder().seekAudio(progress);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Left empty because seeking happens in onProgressChanged, not at the start or end of a drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
