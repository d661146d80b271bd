/*
 * Shows one news item in detail: a lookup fetches the item and its featured multimedia by
 * initialItemId, and the screen is then filled with the header image, titles, summary, author,
 * date and body. afterViews is the entry point and must run after the view fields are bound,
 * because it sets up casting and starts the lookup. The fetched mNoticia and
 * mNoticiaMultimediaDestacado are shared state, read both by configureInitialItem and later by
 * clickMultimediaIcon. A missing id, an empty result or any exception ends in showErrorGetInfo,
 * which leaves the screen and shows a toast.
 */
package es.sytenex.playradio.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.marcoscg.materialtoast.MaterialToast;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.MovementCheckUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.View.CastView;
import es.sytenex.playradio.View.DetalleNoticia.DetalleRecyclerView;

import org.joda.time.DateTime;

public class NoticiaFragment extends BaseFragment {

    /**
     * Id of the news item to load, set from the fragment arguments before afterViews runs; a null
     * value goes straight to the error path.
     */
    public String initialItemId;

    public CastView mCastView;
    public View mBackButton;
    public ImageView mImage;
    public ImageView mMultimediaIcon;
    public TextView mHeaderText;
    public TextView mTvShortTitle;
    public TextView mTvTitle;
    public TextView mTvSummary;
    public View mContainerAuthor;
    public ImageView mImgAuthor;
    public TextView mTvDate;
    public TextView mTvAuthor;
    public DetalleRecyclerView mRecycler;

    /**
     * Filled by getInitialItem before configureInitialItem reads it.
     */
    private Item mNoticia;
    /**
     * May stay null when the item has no featured media; that selects the news item's own image
     * and makes clickMultimediaIcon do nothing.
     */
    private Item mNoticiaMultimediaDestacado;
    /**
     * Cached in afterViews; later code casts it to Activity, MainActivity or BaseActivity, so the
     * host must be one of these for those steps to work.
     */
    private Context mContext;

    public void afterViews(){
        mContext = getContext();

        setupCast();

        getInitialItem();
    }

    /**
     * Fetches the item first and only then its featured multimedia, using the fetched item's id,
     * so a failed first lookup skips the second and goes to the error path.
     */
    public void getInitialItem(){
        try{
            if(initialItemId!=null){
                mNoticia = Calls.getNoticia(initialItemId);
                if(mNoticia!=null){
                    mNoticiaMultimediaDestacado = Calls.getNoticiaMultimediaDestacado(mNoticia.getId());
                    configureInitialItem();
                }else{
                    showErrorGetInfo();
                }
            }else{
                showErrorGetInfo();
            }
        }catch (Exception ignore){
            showErrorGetInfo();
        }
    }

    /**
     * The header image and icon depend on the featured media's content type. Video and audio show
     * a play icon over their own image, and imagen shows its image with no icon. Any other case,
     * including no media, falls back to the news item's own image.
     */
    public void configureInitialItem(){
        try{
            if(mNoticia == null){
                showErrorGetInfo();
                return;
            }

            if (mNoticiaMultimediaDestacado != null && mNoticiaMultimediaDestacado.getContentType() != null && mNoticiaMultimediaDestacado.getContentType().equals("video")) {
                mMultimediaIcon.setVisibility(View.VISIBLE);
                mMultimediaIcon.setImageResource(R.drawable.icono_play);

                // The load is posted to the view's queue, so getWidth and getHeight are read later
                // rather than now, which gives layout a chance to size the view before the resizer
                // URL is built.
                mImage.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext)
                                .load(ResizerUtils.getUrlResizerWithoutLimitResizer(mContext, String.format("http://img.sytenex.es/v/%s", mNoticiaMultimediaDestacado.getId()), mImage.getWidth(), mImage.getHeight()))
                                .into(mImage);
                    } catch (Exception ignore) {}
                });
            } else if (mNoticiaMultimediaDestacado != null && mNoticiaMultimediaDestacado.getContentType() != null && mNoticiaMultimediaDestacado.getContentType().equals("audio")) {
                mMultimediaIcon.setVisibility(View.VISIBLE);
                mMultimediaIcon.setImageResource(R.drawable.icono_play_audio);

                mImage.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext)
                                .load(ResizerUtils.getUrlResizerWithoutLimitResizer(mContext, String.format("http://img.sytenex.es/a/%s", mNoticiaMultimediaDestacado.getId()), mImage.getWidth(), mImage.getHeight()))
                                .into(mImage);
                    } catch (Exception ignore) {}
                });
            } else if (mNoticiaMultimediaDestacado != null && mNoticiaMultimediaDestacado.getContentType() != null && mNoticiaMultimediaDestacado.getContentType().equals("imagen")) {
                mMultimediaIcon.setVisibility(View.GONE);

                mImage.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext)
                                .load(ResizerUtils.getUrlResizerWithoutLimitResizer(mContext, String.format("http://img.sytenex.es/im/%s", mNoticiaMultimediaDestacado.getId()), mImage.getWidth(), mImage.getHeight()))
                                .into(mImage);
                    } catch (Exception ignore){}
                });
            } else {
                mMultimediaIcon.setVisibility(View.GONE);

                mImage.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext)
                                .load(ResizerUtils.getUrlResizerWithoutLimitResizer(mContext, String.format("http://img.sytenex.es/n/%s", mNoticia.getId()), mImage.getWidth(), mImage.getHeight()))
                                .into(mImage);
                    } catch (Exception ignore) {}
                });
            }
            // The header caption prefers the item's foot text, then the media title; if both are
            // empty, the text already in the view is left unchanged.
            if (mNoticia.getMultimediaDestacadoFoot() != null && !mNoticia.getMultimediaDestacadoFoot().isEmpty()) {
                mHeaderText.setText(mNoticia.getMultimediaDestacadoFoot());
            } else if (mNoticiaMultimediaDestacado != null && mNoticiaMultimediaDestacado.getTitle() != null && !mNoticiaMultimediaDestacado.getTitle().isEmpty()) {
                mHeaderText.setText(mNoticiaMultimediaDestacado.getTitle());
            }

            // Visibility only tests for null, so an empty antetitle still leaves the view visible
            // with empty text; the title and summary below follow the same rule.
            mTvShortTitle.setVisibility(mNoticia.getAntetitle() != null ? View.VISIBLE : View.GONE);
            mTvShortTitle.setText(mNoticia.getAntetitle() != null ? mNoticia.getAntetitle() : "");

            mTvTitle.setVisibility(mNoticia.getTitle() != null ? View.VISIBLE : View.GONE);
            mTvTitle.setText(mNoticia.getTitle() != null ? mNoticia.getTitle() : "");

            mTvSummary.setVisibility(mNoticia.getSummary() != null ? View.VISIBLE : View.GONE);
            // List items become paragraphs before HTML parsing: "<li>A</li><li>B</li>" becomes
            // "A<br /><br />B<br /><br />", and tabs are dropped.
            mTvSummary.setText(mNoticia.getSummary() != null && !mNoticia.getSummary().isEmpty() ? Html.fromHtml(mNoticia.getSummary().trim().replaceAll("<li>", "").replaceAll("</li>", "<br /><br />").replaceAll("\t", "")) : "");
            mTvSummary.setMovementMethod(new MovementCheckUtils(mContext));

            // The author photo is shown only when a sign with a photo exists; otherwise the image
            // is hidden rather than left with stale content.
            if (mNoticia.getSign() != null && mNoticia.getSign().getPhoto() != null) {
                mImgAuthor.setVisibility(View.VISIBLE);
                RTVEAudioGlide.with(mContext)
                        .load(mNoticia.getSign().getPhoto())
                        .into(mImgAuthor);
            }else{
                mImgAuthor.setVisibility(View.GONE);
            }

            // The author falls back in order: sign name, then sign firma, then the default_author
            // string when there is no sign or neither field is set.
            mTvAuthor.setText(mNoticia.getSign() != null && mNoticia.getSign().getName() != null ? mNoticia.getSign().getName() : mNoticia.getSign() != null && mNoticia.getSign().getFirma() != null ? mNoticia.getSign().getFirma() : getString(R.string.default_author));

            // A failure formatting the date does not abort the rest of the screen
            try {
                // A zero timestamp counts as missing, and today's date is shown instead; the month
                // abbreviation follows the default locale and is upper-cased.
                mTvDate.setText(0L != mNoticia.getPublicationDateTimestamp() ? new DateTime(mNoticia.getPublicationDateTimestamp()).toString("dd MMM yyyy").toUpperCase() : DateTime.now().toString("dd MMM yyyy").toUpperCase());
            } catch (Exception ignore) {}

            // The body prefers text over description; if both are null, the recycler is left
            // untouched.
            if (mNoticia.getText() != null || mNoticia.getDescription() != null) {
                mRecycler.setContenido((mNoticia.getText() != null ? mNoticia.getText() : mNoticia.getDescription()), mNoticia.getTitle());
            }
        } catch (Exception ignore) {
            // Any exception while filling the views sends the user to the error path.
            showErrorGetInfo();
        }
    }

    /**
     * Navigates back first, then shows the toast on the host Activity; failures are swallowed, so
     * this method never throws.
     */
    public void showErrorGetInfo(){
        try {
            clickBack();
            MaterialToast.makeText((Activity) mContext, R.string.error_get_info_element, Toast.LENGTH_LONG).setBackgroundColor(Color.parseColor("#E2E2E2")).show();
        }catch (Exception ignored){}
    }

    /**
     * Requires a MainActivity host; skipped while the context or cast view is absent, and re-run
     * from onFragmentResume.
     */
    private void setupCast() {
        if (mContext == null || mCastView == null) return;

        ((MainActivity) mContext).setupCast(mCastView);
    }

    /**
     * Video and audio go to the cast launcher when a cast session is connected, and to the local
     * player otherwise. Other content types do nothing, and a null content type throws inside the
     * try and is ignored.
     */
    public void clickMultimediaIcon() {
        try{
            if (mNoticiaMultimediaDestacado != null){
                switch (mNoticiaMultimediaDestacado.getContentType()){
                    case "video":
                        if (((BaseActivity) mContext).isCastConnected()) {
                            CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mNoticiaMultimediaDestacado.getId());
                        } else {
                            PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mNoticiaMultimediaDestacado.getId());
                        }
                        break;
                    case "audio":
                        if (((BaseActivity) mContext).isCastConnected()) {
                            CastLauncherUtils.launchVodAudio(mContext, mNoticiaMultimediaDestacado);
                        } else {
                            PlayerLauncherUtils.launchVodAudio(mContext, mNoticiaMultimediaDestacado, null, false, false);
                        }
                        break;
                }
            }
        } catch (Exception ignore) {}
    }

    /**
     * Back navigation is delegated to the host; a null or non-MainActivity context makes this a
     * silent no-op.
     */
    public void clickBack(){
        try{
            ((MainActivity)mContext).onBackPressed();
        }catch (Exception ignored){}
    }

    /**
     * Registers the cast view again on every resume, since afterViews runs only when the view is
     * created.
     */
    @Override
    public void onFragmentResume() {
        setupCast();
    }
}
