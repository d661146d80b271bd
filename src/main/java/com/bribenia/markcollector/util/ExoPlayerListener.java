/*
 * Turns ExoPlayer playback callbacks and IMA ad events into tracking calls on ExoPlayerService.
 * Each call is gated by a Boolean flag in getActiveTagEvents() keyed by event name, and a missing
 * or false entry suppresses it. The constructor registers the ad listeners and schedules a
 * 30-second heartbeat that is posted to the main looper. wasPlayedAd, set in onTracksChanged,
 * gates play, buffer-change and load-end reporting. onSeekProcessed lets getState swallow the
 * READY state that follows a seek, and removeTimerTask stops the heartbeat, which keeps firing
 * until then.
 */
package com.bribenia.markcollector.util;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.bribenia.markcollector.service.ExoPlayerService;

import java.util.Timer;
import java.util.TimerTask;

public class ExoPlayerListener implements Player.Listener {

    private ExoPlayerService exoPlayerService;
    /**
     * Counts onTracksChanged calls while an ad loader is present, so that start events fire only
     * on the second call.
     */
    private int onTrackChanged;
    /**
     * Last buffered percentage reported, so a buffer change is sent only when the value moves,
     * e.g. from 40 to 55.
     */
    private int bufferingActual;
    /**
     * Keeps load end from being reported more than once per listener.
     */
    private boolean wasLoadEnd;
    /**
     * Set by onSeekProcessed and cleared by getState when it consumes the READY state after a
     * seek.
     */
    private boolean onSeekProcessed;
    private Timer timer;
    private TimerTask timerTask;
    private ImaAdsLoader imaAdsLoader;
    /**
     * Stays false until onTracksChanged treats content as started; until then play, buffer-change
     * and load-end events are dropped.
     */
    private boolean wasPlayedAd=false;

    public ExoPlayerListener(ExoPlayerService exoPlayerService, ImaAdsLoader adsLoader) {
        this.exoPlayerService = exoPlayerService;
        this.imaAdsLoader = adsLoader;

        startAdListeners(adsLoader);

        // Timer to send Alive event
        timer = new Timer();

        // The TimerTask runs on the Timer's background thread, so the service call is posted to
        // run on the main thread instead.
        final Handler playerHandler = new Handler(Looper.getMainLooper());

        timerTask = new TimerTask() {
            @Override
            public void run() {
                playerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check before unboxing the Boolean avoids a NullPointerException
                        // when the key is absent; every gate in this class uses the same pattern.
                        if (exoPlayerService.getActiveTagEvents().get("Media Heartbeat") != null && exoPlayerService.getActiveTagEvents().get("Media Heartbeat")) {
                            exoPlayerService.isAliveEventTrigger();
                        }
                    }
                });
            }
        };
        // First heartbeat fires after 30 s, then every 30 s until removeTimerTask cancels it.
        timer.schedule(timerTask, 30000, 30000);

    }

    private ExoPlayerService getExoPlayerService() {
        return exoPlayerService;
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        //Avoid the first trigger and just process for start video previous to content video
        if (imaAdsLoader != null) {
            // The counter is incremented before the compare, so the first call gives 1 and is
            // skipped, the second gives 2 and fires, and calls 3, 4 and onward never fire again.
            if (++onTrackChanged == 2) {
                wasPlayedAd = true;
                if (exoPlayerService.getActiveTagEvents().get("Media Load Start") != null && exoPlayerService.getActiveTagEvents().get("Media Load Start")) {
                    exoPlayerService.loadStartEventTrigger();
                }
                if (exoPlayerService.getActiveTagEvents().get("Media Start") != null && exoPlayerService.getActiveTagEvents().get("Media Start")) {
                    exoPlayerService.startEventTrigger();
                }
            }
        } else {
            // Without an ad loader, every track change fires load start and start again.
            wasPlayedAd = true;
            if (exoPlayerService.getActiveTagEvents().get("Media Load Start") != null && exoPlayerService.getActiveTagEvents().get("Media Load Start")) {
                exoPlayerService.loadStartEventTrigger();
            }
            if (exoPlayerService.getActiveTagEvents().get("Media Start") != null && exoPlayerService.getActiveTagEvents().get("Media Start")) {
                exoPlayerService.startEventTrigger();
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // getState yields 1 for playing, 2 for paused, 4 for finished and 9999 for states that are
        // ignored.
        int currentState = getState(playbackState, playWhenReady);
        // Only play waits for wasPlayedAd; pause and finish are reported regardless.
        if (currentState==1 && exoPlayerService.getActiveTagEvents().get("Media Play") != null && exoPlayerService.getActiveTagEvents().get("Media Play") && wasPlayedAd) {
            exoPlayerService.playEventTrigger();
        }
        if (currentState==2 && exoPlayerService.getActiveTagEvents().get("Media Pause") != null && exoPlayerService.getActiveTagEvents().get("Media Pause")) {
            exoPlayerService.pauseEventTrigger();
        }
        if (currentState==4 && exoPlayerService.getActiveTagEvents().get("Media Finish") != null && exoPlayerService.getActiveTagEvents().get("Media Finish")) {
            exoPlayerService.finishEventTrigger();
        }
    }

    @Override
    public void onSeekProcessed() {
        onSeekProcessed = true;
        if (exoPlayerService.getActiveTagEvents().get("Media Seek") != null && exoPlayerService.getActiveTagEvents().get("Media Seek")) {
            exoPlayerService.seekingEventTrigger();
        }
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        int bufferedPercentaje = exoPlayerService.getPlayer().getBufferedPercentage();
        // Fires only after content started, and stores the new value so a repeated equal
        // percentage is not reported twice.
        if (bufferedPercentaje != bufferingActual && wasPlayedAd) {
            if (exoPlayerService.getActiveTagEvents().get("Media Buffer Change") != null && exoPlayerService.getActiveTagEvents().get("Media Buffer Change")) {
                exoPlayerService.bufferChangeEventTrigger();
            }
            bufferingActual = bufferedPercentaje;
        }

        // For example, 97 percent buffered with loading stopped reports load end once; later calls
        // skip it because wasLoadEnd is set.
        if (bufferedPercentaje >= 95 && !isLoading && wasPlayedAd && !wasLoadEnd) {
            wasLoadEnd = true;
            if (exoPlayerService.getActiveTagEvents().get("Media Load End") != null && exoPlayerService.getActiveTagEvents().get("Media Load End")) {
                exoPlayerService.loadEndEventTrigger();
            }
        }

        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    private int getState(int playbackState, boolean playWhenReady) {
        switch (playbackState) {
            case 3:
                // 3 and 4 are Player.STATE_READY and Player.STATE_ENDED.
                if (playWhenReady && !onSeekProcessed) {
                    return 1; //playing
                } else if(!onSeekProcessed) {
                    return 2; //paused
                } else onSeekProcessed = false;
                break;
            case 4:
                return 4; //finished
        }
        return 9999;
    }

    /**
     * A cancelled Timer cannot be rescheduled. Nulling imaAdsLoader makes later onTracksChanged
     * calls take the no-ad branch.
     */
    public void removeTimerTask ()  {
        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timer.cancel();
        }

        if (imaAdsLoader != null) {
            imaAdsLoader = null;
        }
    }

    /* Listeners IMA */
    private void startAdListeners (ImaAdsLoader adsLoader) {
        if (adsLoader != null) {
            // An ad event listener is attached to each ads manager this loader loads.
            adsLoader.getAdsLoader().addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
                @Override
                public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                    adsManagerLoadedEvent.getAdsManager().addAdEventListener(new AdEvent.AdEventListener() {
                        @Override
                        public void onAdEvent(AdEvent adEvent) {
                            // Matches the enum constant's name as a string; any other ad event
                            // type is ignored.
                            switch (adEvent.getType().name()) {
                                case "STARTED":
                                    if (exoPlayerService.getActiveTagEvents().get("Media Ad Start") != null && exoPlayerService.getActiveTagEvents().get("Media Ad Start")) {
                                        exoPlayerService.adStartEventTrigger();
                                    }
                                    break;
                                case "COMPLETED":
                                    if (exoPlayerService.getActiveTagEvents().get("Media Ad End") != null && exoPlayerService.getActiveTagEvents().get("Media Ad End")) {
                                        exoPlayerService.adEndEventTrigger();
                                    }
                                    break;
                                case "SKIPPED":
                                    if (exoPlayerService.getActiveTagEvents().get("Media Ad Skip") != null && exoPlayerService.getActiveTagEvents().get("Media Ad Skip")) {
                                        exoPlayerService.adSkipEventTrigger();
                                    }
                                    break;
                                case "CLICKED":
                                    if (exoPlayerService.getActiveTagEvents().get("Media Ad Click") != null && exoPlayerService.getActiveTagEvents().get("Media Ad Click")) {
                                        exoPlayerService.adClickEventTrigger();
                                    }
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }

}
