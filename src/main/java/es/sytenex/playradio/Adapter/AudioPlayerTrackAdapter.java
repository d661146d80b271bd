/*
 * Lists the tracks a player offers, audio or subtitle, for the user to pick, and marks the
 * subtitle track in use. The constructor copies the given tracks into a new list, keeping only
 * those whose format has a MIME type other than CEA-608 captions. If the last kept track is a text
 * track, it then adds a synthetic "disabled" entry at the end. Each holder names its track through
 * ExoPlayer's DefaultTrackNameProvider, replacing some language names with app strings. It shows a
 * check mark on the current subtitle track, or on the disabled entry when none is selected, and
 * passes a tapped track to the listener.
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
import es.sytenex.playradio.Listener.AudioPlayerTrackAdapterListener;
import es.sytenex.playradio.R;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayerTrackAdapter extends RecyclerView.Adapter<AudioPlayerTrackAdapter.TrackViewHolder> {

    private Context mContext;
    private List<PlayerTrack> mTrackList;
    private PlayerTrack mCurrentSubtitlesTrack;
    private AudioPlayerTrackAdapterListener mListener;

    // C O N S T R U C T O R --------------------------------------------------------

    public AudioPlayerTrackAdapter(Context context, List<PlayerTrack> trackList, PlayerTrack currentSubtitlesTrack, AudioPlayerTrackAdapterListener listener) {
        mContext = context;
        mListener = listener;
        List<PlayerTrack> listAux;
        listAux = new ArrayList<>();
        // A null list gives an empty adapter. If filtering throws, the tracks copied before the
        // failure are kept and the rest are dropped.
        if (trackList != null) {
            try {
                if (!trackList.isEmpty()) {
                    for (int i = 0; i < trackList.size(); i++) {
                        // closed-caption tracks are left out of the list
                        if (trackList.get(i).getFormat() != null && trackList.get(i).getFormat().sampleMimeType != null
                                && !trackList.get(i).getFormat().sampleMimeType.equalsIgnoreCase("application/cea-608")) {

                            listAux.add(trackList.get(i));

                        }
                    }
                }

            } catch (Exception e) {

            }
        }
        // The adapter owns this new list, so adding the disabled entry later never changes the
        // caller's list.
        mTrackList = listAux;
        mCurrentSubtitlesTrack = currentSubtitlesTrack;
        // This must run after mTrackList is assigned, because it looks at the list's last element.
        configureDisableOption();
    }

    // O V E R R I D E --------------------------------------------------------------

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(inflate(R.layout.audio_player_track_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        holder.setData(mTrackList.get(position));
    }

    // P R I V A T E ----------------------------------------------------------------

    private View inflate(int id, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(id, parent, false);
    }

    // O V E R R I D E --------------------------------------------------------------


    @Override
    public int getItemCount() {
        return mTrackList != null ? mTrackList.size() : 0;
    }

    /**
     * The disabled option is added only when the last kept track is a text track. For example,
     * [audio, text] becomes [audio, text, disabled], while [text, audio] is left as is.
     */
    private void configureDisableOption() {
        if (mTrackList != null && !mTrackList.isEmpty()) {
            if (mTrackList.get(mTrackList.size() - 1).getTrackType() == C.TRACK_TYPE_TEXT) {
                // This entry has no format. setData recognises it by its flag before any format is
                // read.
                PlayerTrack playerTrack = new PlayerTrack();
                playerTrack.setDisableOptionSubtitle(true);
                mTrackList.add(playerTrack);
            }
        }
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTitle;
        private View mCheck;
        private PlayerTrack mTrack;

        public TrackViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.title);
            mCheck = view.findViewById(R.id.check);
        }

        public void setData(PlayerTrack playerTrack) {
            mTrack = playerTrack;
            if (playerTrack.isDisableOptionSubtitle()) {
                mTitle.setText(R.string.disabled);
                // The check goes on "disabled" exactly when no subtitle track is selected. Setting
                // it both ways matters because holders are recycled.
                mCheck.setVisibility(mCurrentSubtitlesTrack == null ? View.VISIBLE : View.GONE);
            } else {
                if (playerTrack.isAudioPurpose()) {
                    // Each replacement is applied to the whole name in turn, so a later
                    // replacement also sees the text produced by an earlier one.
                    String title = new DefaultTrackNameProvider(mContext.getResources()).getTrackName(playerTrack.getFormat());
                    if (title != null) {
                        title = title.replace(mContext.getString(R.string.spanish_exotrack), mContext.getString(R.string.castilian));
                        title = title.replace(mContext.getString(R.string.spanish_exotrack2), mContext.getString(R.string.spanish_exotrack3));
                        title = title.replace(mContext.getString(R.string.qaa), mContext.getString(R.string.original_version));
                        title = title.replace(mContext.getString(R.string.unknown_exotrack), mContext.getString(R.string.by_default_exotrack));
                    } else {
                        title = "";
                    }
                    // This upper-cases only the first character, so "english" becomes "English".
                    title = title.substring(0, 1).toUpperCase() + title.substring(1);
                    mTitle.setText(title);
                } else {
                    // Subtitle tracks get the same replacements as audio tracks. Only the text
                    // before the first comma is kept, so "A, B" becomes "A". An exception leaves
                    // the title as it was at the step that failed.
                    String title = new DefaultTrackNameProvider(mContext.getResources()).getTrackName(playerTrack.getFormat());
                    try {
                        if (title != null) {
                            title = title.replace(mContext.getString(R.string.spanish_exotrack), mContext.getString(R.string.castilian))
                                    .replace(mContext.getString(R.string.spanish_exotrack2), mContext.getString(R.string.spanish_exotrack3))
                                    .replace(mContext.getString(R.string.qaa), mContext.getString(R.string.original_version))
                                    .replace(mContext.getString(R.string.unknown_exotrack), mContext.getString(R.string.by_default_exotrack));
                        } else {
                            title = "";
                        }
                        title = title.substring(0, 1).toUpperCase() + title.substring(1);

                        if (title.contains(",")) {
                            String[] all = title.split(",");
                            title = all[0];
                        }

                    } catch (Exception e) {

                    }

                    mTitle.setText(title);
                }
                // The current subtitle is matched by format equality, not by object identity, so
                // an equal format from another PlayerTrack still gets the mark.
                if ((mCurrentSubtitlesTrack != null) && (playerTrack.getFormat().equals(mCurrentSubtitlesTrack.getFormat()))) {
                    mCheck.setVisibility(View.VISIBLE);
                } else {
                    mCheck.setVisibility(View.GONE);
                }
            }
            itemView.setOnClickListener(this);
        }

        /*********************************************************************************************
         CLICK LISTENER DEL ITEM
         *********************************************************************************************/

        @Override
        public void onClick(View view) {
            ViewInstrumentation.onClick(view);
            if (mTrack != null && mListener != null) {
                // The listener also receives the synthetic disabled entry, which carries no
                // format, so it has to check isDisableOptionSubtitle.
                mListener.onTrackSelected(mTrack);
            }
        }
    }
}
