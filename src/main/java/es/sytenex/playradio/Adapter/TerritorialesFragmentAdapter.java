/*
 * Lists territorial entries as cards. Each card shows the main program's background image, a title
 * and a subtitle, plus a nested horizontal list of stations when the entry has any. Tapping the
 * go-to-program view opens the main program in MainActivity. Tapping a station builds a new Item
 * from the territorial and station data and starts live audio, on Cast if a session is connected
 * and on the local player otherwise. The nested EmiAdapter reads the current territorial from its
 * enclosing holder, so the outer setData must store it before the nested list binds.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Emi;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.Territoriales;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;

public class TerritorialesFragmentAdapter extends RecyclerView.Adapter<TerritorialesFragmentAdapter.TerritorialesFragmentViewHolder> {

    private Context mContext;
    private List<Territoriales> mTerritoriales;

    public TerritorialesFragmentAdapter(Context context, List<Territoriales> territoriales) {
        this.mContext = context;
        this.mTerritoriales = territoriales;
    }

    @Override
    public TerritorialesFragmentViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new TerritorialesFragmentViewHolder(inflate(R.layout.territoriales_fragment_viewholder, parent));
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
        return mTerritoriales != null ? mTerritoriales.size() : 0;
    }

    /**
     * Returns the list reference the adapter holds, not a copy.
     */
    public List<Territoriales> getItems() {
        return mTerritoriales;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one territorial card; mTerritoriales here is the bound entry and shadows the adapter's
     * list of the same name inside this class.
     */
    class TerritorialesFragmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImage;
        private TextView mTitle, mStations, mSubtitle;
        private RecyclerView mRecycler;
        private Territoriales mTerritoriales;
        private View mGoToProgram;

        public TerritorialesFragmentViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mTitle = itemView.findViewById(R.id.title);
            mStations = itemView.findViewById(R.id.stations);
            mSubtitle = itemView.findViewById(R.id.subtitle);
            mGoToProgram = itemView.findViewById(R.id.go_to_program);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        public void setData(Territoriales territoriales) {
            mTerritoriales = territoriales;
            // All binding runs inside one try, so a failure at any step skips the steps after it
            // for this row.
            try {
                // Posted so the view's width is known; only the width is passed to the resizer, so
                // the height follows the layout.
                mImage.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWidth(mContext, String.format("https://img.broadcaster.example/p/%s/imgbackground", mTerritoriales.getIdMainProgram()), mImage.getWidth())).into(mImage);
                    } catch(Exception e) {}
                });
                // getC supplies the card title, and the main program's title becomes the subtitle.
                mTitle.setText(mTerritoriales.getC());
                mSubtitle.setText(mTerritoriales.getTitleMainProgram());
                mGoToProgram.setOnClickListener(this);

                // An empty string replaces a missing program title, so the format never prints
                // "null".
                mGoToProgram.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), mTerritoriales != null && mTerritoriales.getTitleMainProgram() != null ? mTerritoriales.getTitleMainProgram() : ""));

                // A null or empty station list hides both the stations label and the nested list,
                // so a recycled card doesn't keep another entry's stations visible.
                if(territoriales.getEmi() != null && !territoriales.getEmi().isEmpty()) {
                    mStations.setVisibility(View.VISIBLE);
                    mRecycler.setVisibility(View.VISIBLE);

                    // A new layout manager and a new EmiAdapter are created on every bind,
                    // replacing whatever the recycled card held.
                    WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                    mRecycler.setLayoutManager(layoutManager);
                    EmiAdapter emiAdapter = new EmiAdapter(territoriales.getEmi());
                    // Stable ids have to be enabled before setAdapter, because RecyclerView
                    // rejects the change once the adapter has observers.
                    emiAdapter.setHasStableIds(true);
                    mRecycler.setAdapter(emiAdapter);
                } else {
                    mStations.setVisibility(View.GONE);
                    mRecycler.setVisibility(View.GONE);
                }
            } catch(Exception e) {}
        }

        @Override
        public void onClick(View v) {
            ViewInstrumentation.onClick(v);
            try {
                // The main program always opens with content type "programa" and no subtype.
                if(mTerritoriales != null) {
                    ((MainActivity) mContext).goProgramaRadioFragment(mTerritoriales.getIdMainProgram(), "programa", null);
                }
            } catch(Exception e) {}
        }

        /**
         * An inner class of the holder, so it uses the outer adapter's inflate and mContext and
         * the holder's current territorial.
         */
        class EmiAdapter extends RecyclerView.Adapter<EmiAdapter.EmiViewHolder> {

            private List<Emi> mEmiList;

            public EmiAdapter(List<Emi> emiList) {
                this.mEmiList = emiList;
            }

            @Override
            public EmiViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new EmiViewHolder(inflate(R.layout.emi_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(EmiViewHolder holder, int position) {
                // mTerritoriales resolves to the enclosing holder's field, which is the
                // territorial that owns this station list.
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
                private TextView mTitle;
                private Territoriales mTerritorial;
                private Emi mEmi;

                public EmiViewHolder(View itemView) {
                    super(itemView);
                    mTitle = itemView.findViewById(R.id.title);
                }

                public void setData(Territoriales territorial, Emi emi) {
                    mTerritorial = territorial;
                    mEmi = emi;

                    try {
                        mTitle.setText(emi.getN());
                        // The station name fills the accesibility_play string, with an empty
                        // string when the name is null.
                        itemView.setContentDescription(mContext.getString(R.string.accesibility_play, emi.getN() != null ? emi.getN() : ""));
                        itemView.setOnClickListener(this);
                    } catch(Exception e) {}
                }

                @Override
                public void onClick(View v) {
                    ViewInstrumentation.onClick(v);
                    try {
                        if(mEmi != null && mTerritorial != null) {
                            // The Item for playback takes its title from the station name, its
                            // name from the main program title, its asset id from the station id,
                            // and its image from the main program's background URL.
                            Item item = new Item();
                            item.setTitulo(mEmi.getN());
                            item.setNombre(mTerritorial.getTitleMainProgram());
                            item.setIdAsset(mEmi.getId());
                            item.setImagen(String.format("https://img.broadcaster.example/p/%s/imgbackground", mTerritorial.getIdMainProgram()));

                            // Live audio goes to Cast when MainActivity reports a connected
                            // session; otherwise it starts in the local player.
                            if (((MainActivity) mContext).isCastConnected()) {
                                CastLauncherUtils.launchLiveAudio(mContext, item);
                            } else {
                                PlayerLauncherUtils.launchLiveAudio(mContext, item, false, false);
                            }
                        }
                    } catch(Exception e) {}
                }
            }
        }
    }
}
