/*
 * Shows the details of one on-demand video and its program, and sets up a watch button that starts
 * playback or casting. Starting from selectedItemId, control runs afterViews, setItemDetails
 * (which looks up the video and then its program through Calls), postSetItemDetails (which fills
 * the views), prepareSeguirViendo, and then either getSeguirViendo and postSeguirViendo or
 * resetWatchProgress. The view fields are public and are assigned from outside this class before
 * afterViews runs. selectedVideo and selectedProgram are shared state read by every later step and
 * by clickWatch. onFragmentResume renders again from the stored objects without fetching them
 * again.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Genero;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.TextUtils;
import es.sytenex.playradio.Util.VideoDurationUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class VideoDetalleFragment extends BaseFragment {

    /**
     * Set in afterViews and null until then. onFragmentResume and clickWatch test it to skip work.
     * The click handlers cast it to BaseActivity or MainActivity, so the host must be of those
     * types.
     */
    private Context mContext;

    /**
     * Id of the video to show. It is public so argument injection can set it before afterViews.
     * When it is null, setItemDetails loads nothing.
     */
    public String selectedItemId;

    public ImageView mVideoBgImage;

    public ImageView mLogoImg;

    public CardView mWatch;

    public ProgressBar mWatchProgress;

    public TextView mWatchText;

    /**
     * Each detail is a pair of views: a ...Title label and a value view. postSetItemDetails shows
     * or hides both together.
     */
    public TextView mDetailsTitleTitle;

    public TextView mDetailsTitle;

    public TextView mDetailsDescriptionTitle;

    public TextView mDetailsDescription;

    public TextView mDetailsDurationTitle;

    public TextView mDetailsDuration;

    public TextView mDetailsEmissionTitle;

    public TextView mDetailsEmission;

    public TextView mDetailsInfoExpirationDateTitle;

    public TextView mDetailsInfoExpirationDate;

    public TextView mDetailsAgeTitle;

    public TextView mDetailsAge;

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

    public NestedScrollView mInfoScroll;

    /**
     * Faded together with mInfoContainer by the scroll listener in afterViews.
     */
    public View mImageContainer;

    public View mInfoContainer;

    /**
     * Filled by setItemDetails. postSeguirViendo divides its duration by 1000 to get seconds.
     */
    private Item selectedVideo;

    /**
     * Found through the video's getProgramIdByProgramRef. It stays null when the video lookup
     * fails, and then postSetItemDetails renders nothing.
     */
    private Item selectedProgram;

    public void afterViews() {
        // Captured first, because the scroll listener and every later step read mContext.
        mContext = getContext();
        // Fades the image and info headers out as the details are scrolled
        mInfoScroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            try {
                // Scrollable range is the child's height minus the inner height of the viewport,
                // floored at 0. For example, content of 2000 px in a 1200 px view with 100 px
                // padding top and bottom gives 2000 - 1000 = 1000.
                int maxHeight = Math.max(0, mInfoScroll.getChildAt(0).getHeight() - (mInfoScroll.getHeight() - mInfoScroll.getPaddingBottom() - mInfoScroll.getPaddingTop()));
                // Alpha falls linearly with scroll: 4 times as fast on phones and 1.5 times on
                // tablets. On a phone with maxHeight 1000, scrollY 125 gives 1 - 500/1000 = 0.5,
                // and both headers reach 0 at scrollY 250. The result is passed on without
                // clamping.
                final float newAlpha = (float) 1 - (scrollY * (DeviceUtils.isTablet(mContext) ? 1.5f : 4) / maxHeight);
                mImageContainer.setAlpha(newAlpha);
                mInfoContainer.setAlpha(newAlpha);
            } catch (Exception e) {
            }
        });
        // Data loading starts only after the listener is attached.
        setItemDetails();
    }

    public void setItemDetails() {
        if (selectedItemId != null) {
            // The Calls lookups return their results directly. In VideoDetalleFragment_ this
            // method runs on a background thread, and postSetItemDetails is sent back to the UI
            // thread.
            selectedVideo = Calls.getVideo(this.selectedItemId);
            if (selectedVideo != null) {
                selectedProgram = Calls.getProgram(selectedVideo.getProgramIdByProgramRef());
            }
            // Reached even when a lookup failed. postSetItemDetails then returns without touching
            // any view.
            postSetItemDetails();
        }
    }

    public void postSetItemDetails() {
        try {
            // Both objects are needed, because the fields below read from each of them.
            if (selectedVideo != null && selectedProgram != null) {
                // Posting runs the load later on the view's queue, so a pending layout can give
                // the view its size before getWidth and getHeight are read for the resizer URL.
                mVideoBgImage.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/v/%s", selectedVideo.getId()), mVideoBgImage.getWidth(), mVideoBgImage.getHeight())).into(mVideoBgImage);
                    } catch (Exception e) {
                    }
                });
                mLogoImg.post(() -> {
                    try {
                        // The logo is sized by width only.
                        RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.media.example/p/%s?imgProgApi=logo", selectedProgram.getId()), mLogoImg.getWidth())).into(mLogoImg);
                    } catch (Exception e) {
                    }
                });
                // Every label and value pair follows the same rule: both views are visible only
                // when the source field is non-null, and the value text is empty otherwise.
                mDetailsTitleTitle.setVisibility(selectedVideo.getShortTitle() != null ? View.VISIBLE : View.GONE);
                mDetailsTitle.setVisibility(selectedVideo.getShortTitle() != null ? View.VISIBLE : View.GONE);
                // With a season short title the text reads "season - short title"; otherwise it is
                // just the short title.
                mDetailsTitle.setText(selectedVideo.getShortTitle() != null ? (selectedVideo.getTemporadaShortTitle() != null ? selectedVideo.getTemporadaShortTitle() + " - " + selectedVideo.getShortTitle() : selectedVideo.getShortTitle()) : "");
                mDetailsDescriptionTitle.setVisibility(selectedVideo.getDescription() != null ? View.VISIBLE : View.GONE);
                mDetailsDescription.setVisibility(selectedVideo.getDescription() != null ? View.VISIBLE : View.GONE);
                // HTML markup is removed before trimming.
                mDetailsDescription.setText(selectedVideo.getDescription() != null ? TextUtils.stripHtml(selectedVideo.getDescription()).trim() : "");
                // A duration of 0 counts as absent.
                mDetailsDurationTitle.setVisibility(0L != selectedVideo.getDuration() ? View.VISIBLE : View.GONE);
                mDetailsDuration.setVisibility(0L != selectedVideo.getDuration() ? View.VISIBLE : View.GONE);
                mDetailsDuration.setText(0L != selectedVideo.getDuration() ? VideoDurationUtils.getDurationWellFormed(selectedVideo.getDuration()) : "");
                mDetailsEmissionTitle.setVisibility(selectedVideo.getDateOfEmission() != null ? View.VISIBLE : View.GONE);
                mDetailsEmission.setVisibility(selectedVideo.getDateOfEmission() != null ? View.VISIBLE : View.GONE);
                // Dates arrive as dd-MM-yyyy HH:mm:ss and are shown as dd MMM yyyy in upper case.
                // A string in any other format throws, and the outer catch then skips all
                // remaining fields and the resume check.
                mDetailsEmission.setText(selectedVideo.getDateOfEmission() != null ? DateTime.parse(selectedVideo.getDateOfEmission(), DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss")).toString("dd MMM yyyy").toUpperCase() : "");
                mDetailsInfoExpirationDateTitle.setVisibility(selectedVideo.getExpirationDate() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoExpirationDate.setVisibility(selectedVideo.getExpirationDate() != null ? View.VISIBLE : View.GONE);
                mDetailsInfoExpirationDate.setText(selectedVideo.getExpirationDate() != null ? DateTime.parse(selectedVideo.getExpirationDate(), DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss")).toString("dd MMM yyyy").toUpperCase() : "");
                mDetailsAgeTitle.setVisibility(selectedProgram.getAgeRange() != null ? View.VISIBLE : View.GONE);
                mDetailsAge.setVisibility(selectedProgram.getAgeRange() != null ? View.VISIBLE : View.GONE);
                mDetailsAge.setText(selectedProgram.getAgeRange() != null ? selectedProgram.getAgeRange().trim() : "");
                mDetailsDirectorTitle.setVisibility(selectedProgram.getDirector() != null ? View.VISIBLE : View.GONE);
                mDetailsDirector.setVisibility(selectedProgram.getDirector() != null ? View.VISIBLE : View.GONE);
                if (selectedProgram.getDirector() != null) {
                    // Pipe-separated names become one trimmed name per line, so "A | B" becomes
                    // "A" and "B" on separate lines.
                    String[] directores = selectedProgram.getDirector().split("\\|");
                    if (directores != null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int m = 0; m < directores.length; m++) {
                            if (m != 0) {
                                stringBuilder.append("\n");
                            }
                            stringBuilder.append(directores[m].trim());
                        }
                        mDetailsDirector.setText(stringBuilder);
                    }
                }
                mDetailsProducedByTitle.setVisibility(selectedProgram.getProducedBy() != null ? View.VISIBLE : View.GONE);
                mDetailsProducedBy.setVisibility(selectedProgram.getProducedBy() != null ? View.VISIBLE : View.GONE);
                if (selectedProgram.getProducedBy() != null) {
                    // Same pipe-to-lines conversion as for directors.
                    String[] productoras = selectedProgram.getProducedBy().split("\\|");
                    if (productoras != null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int m = 0; m < productoras.length; m++) {
                            if (m != 0) {
                                stringBuilder.append("\n");
                            }
                            stringBuilder.append(productoras[m].trim());
                        }
                        mDetailsProducedBy.setText(stringBuilder);
                    }
                }
                mDetailsShowmanTitle.setVisibility(selectedProgram.getShowMan() != null ? View.VISIBLE : View.GONE);
                mDetailsShowman.setVisibility(selectedProgram.getShowMan() != null ? View.VISIBLE : View.GONE);
                if (selectedProgram.getShowMan() != null) {
                    // Same pipe-to-lines conversion as for directors.
                    String[] showman = selectedProgram.getShowMan().split("\\|");
                    if (showman != null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int m = 0; m < showman.length; m++) {
                            if (m != 0) {
                                stringBuilder.append("\n");
                            }
                            stringBuilder.append(showman[m].trim());
                        }
                        mDetailsShowman.setText(stringBuilder);
                    }
                }
                mDetailsCastingTitle.setVisibility(selectedProgram.getCasting() != null ? View.VISIBLE : View.GONE);
                mDetailsCasting.setVisibility(selectedProgram.getCasting() != null ? View.VISIBLE : View.GONE);
                if (selectedProgram.getCasting() != null) {
                    // Same pipe-to-lines conversion as for directors.
                    String[] casting = selectedProgram.getCasting().split("\\|");
                    if (casting != null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int m = 0; m < casting.length; m++) {
                            if (m != 0) {
                                stringBuilder.append("\n");
                            }
                            stringBuilder.append(casting[m].trim());
                        }
                        mDetailsCasting.setText(stringBuilder);
                    }
                }
                mDetailsGenreTitle.setVisibility(selectedVideo.getGeneros() != null ? View.VISIBLE : View.GONE);
                mDetailsGenre.setVisibility(selectedVideo.getGeneros() != null ? View.VISIBLE : View.GONE);
                // Genres whose getGeneroInf is null are skipped. A newline is added only before an
                // entry that follows text already written, so skipped genres leave no blank lines.
                if (selectedVideo.getGeneros() != null) {
                    List<Genero> generos = selectedVideo.getGeneros();
                    if (generos != null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int m = 0; m < generos.size(); m++) {
                            if (generos.get(m).getGeneroInf() != null) {
                                if (stringBuilder.length() != 0) {
                                    stringBuilder.append("\n");
                                }
                                stringBuilder.append(generos.get(m).getGeneroInf().trim());
                            }
                        }
                        mDetailsGenre.setText(stringBuilder);
                    }
                }
                // Reached only after every field above rendered without an exception.
                prepareSeguirViendo();
            }
        } catch (Exception e) {
        }
    }

    /**
     * When logged in, the token check chooses between fetching resume history (onSuccess) and the
     * default button state (onError). When logged out, the default state is used directly.
     */
    private void prepareSeguirViendo() {
        if (GigyaUtils.isLogin()) {
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    getSeguirViendo();
                }

                @Override
                public void onError() {
                    resetWatchProgress();
                }
            });
        } else {
            resetWatchProgress();
        }
    }

    public void getSeguirViendo() {
        // Depends on selectedVideo being set. This holds because the method is only reached from
        // postSetItemDetails after its null check.
        postSeguirViendo(Calls.resumeHistoricId(selectedVideo.getId()));
    }

    public void postSeguirViendo(Api historicApi) {
        if (historicApi != null) {
            try {
                mWatchText.setText(R.string.keep_watching);
                // getDuration is divided as a whole number before it becomes a float, so any
                // remainder is dropped. For example, 90500 gives 90.
                float totalSeconds = selectedVideo.getDuration() / 1000;
                // Only the first history item is read. A missing page or item throws, and the
                // catch leaves the text as "keep watching" with the bar unchanged.
                float currentSeconds = historicApi.getPage().getItems().get(0).getMediaStatus().getProgress();
                // Gives a percentage. For example, 45 s watched of 90 s gives 50, so the bar is
                // half full.
                float percent = currentSeconds / totalSeconds * 100;
                mWatchProgress.setProgress((int) percent);
            } catch (Exception e) {
            }
        } else {
            resetWatchProgress();
        }
    }

    public void resetWatchProgress() {
        try {
            mWatchText.setText(R.string.watch_now);
            // The default state is a full bar.
            mWatchProgress.setProgress(100);
        } catch (Exception e) {
        }
    }

    public void clickWatch() {
        if (selectedVideo != null && mContext != null) {
            // Plays on the connected cast device if there is one, otherwise in the local player.
            // Both paths receive only the video id.
            if (((BaseActivity) mContext).isCastConnected()) {
                CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, selectedVideo.getId());
            } else {
                PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, selectedVideo.getId());
            }
        }
    }

    public void clickBack() {
        ((MainActivity) mContext).onBackPressed();
    }

    /**
     * Renders again only after afterViews has set mContext, reusing the video and program already
     * fetched.
     */
    @Override
    public void onFragmentResume() {
        if (mContext != null) {
            postSetItemDetails();
        }
    }

}
