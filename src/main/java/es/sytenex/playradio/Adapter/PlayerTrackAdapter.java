/*
 * Lists the player's audio or subtitle tracks so the user can pick one. The constructor copies the
 * incoming tracks, keeping only those whose Format has a sample MIME type other than CEA-608. If
 * the first kept track is a text track, it puts a "disabled" subtitle row first. Each row shows a
 * name built from the track's Format and a check mark on the selected track, found by Format
 * equality. A click hands the row's track to the hosting VodPlayer, so the Context passed in must
 * be that activity.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;

import es.sytenex.playradio.CustomObject.PlayerTrack;
import es.sytenex.playradio.Player.VodPlayer;
import es.sytenex.playradio.R;

import java.util.ArrayList;
import java.util.List;

public class PlayerTrackAdapter extends RecyclerView.Adapter<PlayerTrackAdapter.TrackViewHolder> {

    private Context mContext;
    private List<PlayerTrack> mTrackList;
    /**
     * Selected audio track. Null means no audio track is selected, which is the case that checks
     * the disable-audio row.
     */
    private PlayerTrack mCurrentAudioTrack;
    /**
     * Selected subtitle track. Null makes the disable-subtitles row show the check mark.
     */
    private PlayerTrack mCurrentSubtitlesTrack;

    class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTitle;
        private View mCheck;
        private PlayerTrack mTrack;

        public TrackViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.title);
            mCheck = view.findViewById(R.id.check);
        }

        public void setData(PlayerTrack track) {
            mTrack = track;

            if (mTrack.isDisableOptionAudio()) {
                mTitle.setText(R.string.disabled);
                mCheck.setVisibility(mCurrentAudioTrack==null ? View.VISIBLE : View.GONE);
            } else if (mTrack.isDisableOptionSubtitle()) {
                mTitle.setText(R.string.disabled);
                mCheck.setVisibility(mCurrentSubtitlesTrack==null ? View.VISIBLE : View.GONE);
            } else {
                if(mTrack.isAudioPurpose()) {
                    // The name comes from the library's default track name provider, and string
                    // resources then replace parts of it in order. Each replacement runs on the
                    // output of the one before it.
                    String title = new DefaultTrackNameProvider(mContext.getResources()).getTrackName(mTrack.getFormat());

                    if(title!=null){
                        title=title.replace(mContext.getString(R.string.spanish_exotrack), mContext.getString(R.string.castilian));
                        title=title.replace(mContext.getString(R.string.spanish_exotrack2), mContext.getString(R.string.spanish_exotrack3));
                        title = title.replace(mContext.getString(R.string.qaa), mContext.getString(R.string.original_version));

                        title = title.replace(mContext.getString(R.string.unknown_exotrack), mContext.getString(R.string.by_default_exotrack));
                    }

                    // Upper-cases only the first character, so "abc" becomes "Abc".
                    title = title.substring(0, 1).toUpperCase() + title.substring(1);

                    mTitle.setText(title);
                } else {
                    String title = new DefaultTrackNameProvider(mContext.getResources()).getTrackName(mTrack.getFormat());
                    // The subtitle branch runs the same steps inside a try. If one of them throws,
                    // the row shows whatever the title held at that point.
                    try {
                        if (title != null) {
                            title = title.replace(mContext.getString(R.string.spanish_exotrack), mContext.getString(R.string.castilian));
                            title = title.replace(mContext.getString(R.string.spanish_exotrack2), mContext.getString(R.string.spanish_exotrack3));
                            title = title.replace(mContext.getString(R.string.qaa), mContext.getString(R.string.original_version));

                            title = title.replace(mContext.getString(R.string.unknown_exotrack), mContext.getString(R.string.by_default_exotrack));
                        }

                        title = title.substring(0, 1).toUpperCase() + title.substring(1);

                        // Keeps only the text before the first comma, so "A, B" becomes "A".
                        if (title.contains(",")) {
                            title = title.split(",")[0];
                        }
                    } catch (Exception ignored) {

                    }
                    mTitle.setText(title);
                }

                // Audio is checked before subtitles. A row whose Format equals the selected audio
                // Format shows the check whatever the subtitle selection is.
                if (mCurrentAudioTrack!=null && mTrack.getFormat().equals(mCurrentAudioTrack.getFormat())) {
                    mCheck.setVisibility(View.VISIBLE);
                } else if (mCurrentSubtitlesTrack!=null && mTrack.getFormat().equals(mCurrentSubtitlesTrack.getFormat())) {
                    mCheck.setVisibility(View.VISIBLE);
                } else {
                    mCheck.setVisibility(View.GONE);
                }
            }

            // The listener is set again on every bind, so a recycled row always acts on the track
            // it now shows.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The instrumentation hook is called before the click is handled.
            ViewInstrumentation.onClick(v);
            // The cast makes it a precondition that mContext is a VodPlayer.
            if (mTrack != null && mContext!=null) {
                ((VodPlayer) mContext).selectTrack(mTrack);
            }
        }
    }

    public PlayerTrackAdapter(Context context,List<PlayerTrack> itemList, PlayerTrack mCurrentAudioTrack, PlayerTrack currentSubtitlesTrack) {
        mContext = context;

        // Skip tracks without format and CEA-608 closed captions
        List<PlayerTrack> temporalList = new ArrayList<>();
        // Any exception thrown while filtering is caught and ignored, and the adapter keeps the
        // tracks added before it.
        try {
            if(itemList!=null && !itemList.isEmpty()){
                for (int i = 0; i< itemList.size(); i++){
                    // The MIME type is compared without regard to case.
                    if(itemList.get(i).getFormat()!=null && itemList.get(i).getFormat().sampleMimeType!=null && !itemList.get(i).getFormat().sampleMimeType.equalsIgnoreCase("application/cea-608")){
                        temporalList.add(itemList.get(i));
                    }
                }
            }

        }catch (Exception e){

        }
        // The adapter keeps its own filtered list. Adding the disable row below therefore leaves
        // the caller's list unchanged.
        mTrackList = temporalList;

        this.mCurrentAudioTrack = mCurrentAudioTrack;
        mCurrentSubtitlesTrack = currentSubtitlesTrack;

        // Must run after mTrackList is set, because it reads and changes that list.
        configureDisableOption();
    }

    @Override
    public PlayerTrackAdapter.TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(inflate(R.layout.player_track_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(PlayerTrackAdapter.TrackViewHolder holder, int position) {
        holder.setData(mTrackList.get(position));
    }

    private View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    @Override
    public int getItemCount() {
        return  mTrackList!=null ? mTrackList.size() : 0 ;
    }

    private void configureDisableOption() {
        // Only the first track's type is checked. A list that starts with a text track gets a
        // disable-subtitles row at index 0, and this method adds no disable-audio row.
        if (mTrackList!=null && !mTrackList.isEmpty() && mTrackList.get(0).getTrackType()== C.TRACK_TYPE_TEXT) {
            PlayerTrack disableOptionTrack = new PlayerTrack();
            disableOptionTrack.setDisableOptionSubtitle(true);
            mTrackList.add(0, disableOptionTrack);
        }
    }

    /**
     * The id is the row position, so an id follows the position and not the track.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
