/*
 * Shows a vertical list of territories, each row with a background image, a "stations from" title
 * and a nested horizontal list of that territory's stations. Binding a row stores its territory
 * and creates a fresh EmiAdapter over that territory's Emi list. Tapping a station calls back into
 * LiveRadioSelectedActivity with the station and its territory. The context given to the
 * constructor is used both for inflating and as that activity, so taps have effect only when it is
 * a LiveRadioSelectedActivity.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.LiveRadioSelectedActivity;
import es.sytenex.playradio.ApiObject.Api.Emi;
import es.sytenex.playradio.ApiObject.Api.Territoriales;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;

public class TerritorialesLiveRadioSelectedAdapter extends RecyclerView.Adapter<TerritorialesLiveRadioSelectedAdapter.TerritorialesFragmentViewHolder> {

    private Context mContext;
    private List<Territoriales> mTerritoriales;

    public TerritorialesLiveRadioSelectedAdapter(Context context, List<Territoriales> territoriales) {
        mContext = context;
        mTerritoriales = territoriales;
    }

    @Override
    public TerritorialesFragmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TerritorialesFragmentViewHolder(inflate(R.layout.territoriales_live_radio_selected_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(TerritorialesFragmentViewHolder holder, int position) {
        holder.setData(mTerritoriales.get(position));
    }

    private View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty one.
        return mTerritoriales != null ? mTerritoriales.size() : 0;
    }

    public List<Territoriales> getItems() {
        return mTerritoriales;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay stable only while the list order does not change.
        return position;
    }

    class TerritorialesFragmentViewHolder extends RecyclerView.ViewHolder {

        /**
         * Territory last bound to this row; the nested EmiAdapter reads this field when binding
         * stations.
         */
        private Territoriales mTerritoriales;
        private ImageView mImage;
        private TextView mTitle, mSubtitle;
        private RecyclerView mRecycler;

        public TerritorialesFragmentViewHolder(View v) {
            super(v);

            mImage = v.findViewById(R.id.image);
            mTitle = v.findViewById(R.id.title);
            mSubtitle= v.findViewById(R.id.subtitle);
            mRecycler = v.findViewById(R.id.recycler);
        }

        public void setData(Territoriales territoriales) {
            mTerritoriales = territoriales;

            try {
                // Deferred with post so the ImageView has been laid out; before layout getWidth
                // would return 0 and the resize request would get no real width.
                mImage.post(() -> {
                    try {
                        // Any failure while building the URL or loading is swallowed, leaving the
                        // image unset by this bind.
                        String imageUrl = ResizerUtils.getUrlResizerWidth(mContext, String.format("https://img2.media.example/p/%s/imgbackground", mTerritoriales.getIdMainProgram()), mImage.getWidth());
                        RTVEAudioGlide.with(mContext).load(imageUrl).into(mImage);
                    } catch (Exception e) {
                        /* Ignored */
                    }
                });
                // A null C becomes an empty argument rather than the text "null" in the formatted
                // title.
                mTitle.setText(mContext.getString(R.string.stations_from, mTerritoriales.getC() != null ? mTerritoriales.getC() : ""));
                // A null or empty station list hides the nested list; otherwise a new layout
                // manager and adapter are set on every bind, replacing those left from a recycled
                // row.
                if (mTerritoriales.getEmi() != null && !mTerritoriales.getEmi().isEmpty()) {
                    mRecycler.setVisibility(View.VISIBLE);
                    WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                    mRecycler.setLayoutManager(linearLayoutManager);
                    EmiAdapter adapter = new EmiAdapter(mTerritoriales.getEmi());
                    adapter.setHasStableIds(true);
                    mRecycler.setAdapter(adapter);
                } else {
                    mRecycler.setVisibility(View.GONE);
                }
            }catch (Exception e) {
                /* Ignored */
            }
        }

        class EmiAdapter extends RecyclerView.Adapter<EmiAdapter.EmiViewHolder> {

            private List<Emi> mEmiList;

            public EmiAdapter(List<Emi> emiList) {
                mEmiList = emiList;
            }

            @Override
            public EmiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new EmiViewHolder(inflate(R.layout.emi_live_radio_selected_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(EmiViewHolder holder, int position) {
                // Here mTerritoriales is the enclosing holder's single territory, not the outer
                // adapter's list, so every station is paired with the row it belongs to.
                holder.setData(mTerritoriales, mEmiList.get(position));
            }

            @Override
            public int getItemCount() {
                return mEmiList != null ? mEmiList.size() : 0;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            class EmiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private Territoriales mTerritorial;
                private Emi mEmi;

                private TextView mTitle;
                private ImageView mHeartIcon;

                public EmiViewHolder(View v) {
                    super(v);
                    mTitle = v.findViewById(R.id.title);
                    mHeartIcon = v.findViewById(R.id.heart_icon);
                }

                public void setData(Territoriales territorial, Emi emi) {
                    mTerritorial = territorial;
                    mEmi = emi;

                    try {
                        mTitle.setText(emi.getN());

                        // The holder is its own click listener and uses the territory and station
                        // stored just above.
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                        /* Ignored */
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        // A click before any bind does nothing; a context that is not a
                        // LiveRadioSelectedActivity throws ClassCastException, which is caught and
                        // printed.
                        if (mEmi != null && mTerritorial != null)
                            ((LiveRadioSelectedActivity) mContext).setAlertAndSaveRadioTerritorial(mEmi, mTerritorial);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
