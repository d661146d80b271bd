/*
 * Lists a player's quality tracks and marks the current one with a check. Each row's title comes
 * from ExoPlayer's DefaultTrackNameProvider for the track's format. A tap hands the track to the
 * context, so the context must be a VodPlayer.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;

import es.sytenex.playradio.CustomObject.PlayerTrack;
import es.sytenex.playradio.Player.VodPlayer;
import es.sytenex.playradio.R;

import java.util.List;

public class PlayerQualityAdapter extends RecyclerView.Adapter<PlayerQualityAdapter.TrackViewHolder> {

    private Context mContext;
    private List<PlayerTrack> mTrackList;
    /**
     * May be null, in which case no row is checked; it is set only at construction.
     */
    private PlayerTrack mCurrentQualityTrack;

    public PlayerQualityAdapter(Context aContext, List<PlayerTrack> aTrackList, PlayerTrack aCurrentTrack) {
        mContext = aContext;
        mTrackList = aTrackList;
        mCurrentQualityTrack = aCurrentTrack;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(inflate(R.layout.player_track_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(final TrackViewHolder holder, int position) {
        holder.setData(mTrackList.get(position));
    }

    private View inflate(@LayoutRes int aLayout, ViewGroup aRoot) {
        return LayoutInflater.from(mContext).inflate(aLayout, aRoot, false);
    }

    @Override
    public int getItemCount() {
        return mTrackList!=null ? mTrackList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }



    class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private PlayerTrack mTrack;

        private TextView mTitle;
        private View mCheck;

        public TrackViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mCheck = itemView.findViewById(R.id.check);
        }

        public void setData(PlayerTrack aTrack) {
            this.mTrack = aTrack;
            // A new name provider is built on each bind from the context's resources.
            mTitle.setText(new DefaultTrackNameProvider(mContext.getResources()).getTrackName(aTrack.getFormat()));

            // Tracks are matched by Format equality, not by object identity, so a different
            // PlayerTrack with an equal format is still checked.
            if (mCurrentQualityTrack != null && aTrack.getFormat().equals(mCurrentQualityTrack.getFormat())){
                mCheck.setVisibility(View.VISIBLE);
            }
            else{
                mCheck.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View aView) {
            ViewInstrumentation.onClick(aView);
            // The cast requires the adapter's context to be a VodPlayer; the click is ignored when
            // no track is bound.
            if (mTrack != null && mContext!=null) {
                ((VodPlayer)mContext).selectTrack(mTrack);
            }
        }
    }

}
