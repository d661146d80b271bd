/*
 * Builds a vertical list of sections from an ordered map, where each key is a section header and
 * its value is a horizontal carousel of live or upcoming broadcast cards. The outer adapter picks
 * the key for each position and gives that key's list to a new inner adapter in the row's nested
 * RecyclerView. Each inner card shows either a live layout with images, antetitle and progress, or
 * an upcoming layout with a today, tomorrow or weekday start label. That label is measured against
 * the single "now" passed to the constructor. Tapping a live card starts playback of the section's
 * live items, on a cast device when one is connected; tapping any other card offers a start
 * notification.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Task.LiveNotificationTask;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Outer adapter with one row per map key; all nested adapters and holders share its context, top
 * item and reference time.
 */
public class DirectosFragmentAdapter extends RecyclerView.Adapter<DirectosFragmentAdapter.DirectosFragmentViewHolder> {

    private Context mContext;
    /**
     * Put at the head of the playlist only when a live card in the first section is tapped; null
     * leaves the playlist unchanged.
     */
    private Item mTopItem;
    /**
     * Fixed reference time set once at construction, so "today" and "tomorrow" labels stay the
     * same until a new adapter is created.
     */
    private DateTime mNow;
    /**
     * Insertion order of the LinkedHashMap sets the section order on screen; a null map yields
     * zero rows.
     */
    private LinkedHashMap<Item, List<Item>> mItems;


    public DirectosFragmentAdapter(Context context, LinkedHashMap<Item, List<Item>> items, Item topItem, DateTime now) {
        mContext = context;
        mItems = items;
        mNow = now;
        mTopItem = topItem;
    }


    @Override
    public DirectosFragmentViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view = inflate( R.layout.directos_fragment_viewholder, parent );
        return new DirectosFragmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DirectosFragmentViewHolder holder, int position) {

        // Position n maps to the n-th key in insertion order; for example, with keys A, B, C,
        // position 1 binds B and B's card list.
        Item item  = (Item) mItems.keySet().toArray()[position];
        // The lookup finds the list only if Item's equals and hashCode match the stored key; the
        // position is kept so the click handler knows whether this is the first section.
        holder.setData(item, mItems.get(item),position);
    }

    private View inflate(int layout, ViewGroup viewGroup){
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return LayoutInflater.from( mContext ).inflate( layout, viewGroup, false );
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public LinkedHashMap<Item, List<Item>> getItems(){
        return mItems;
    }

    @Override
    public long getItemId(int position) {
        // The id is the slot index, not something tied to the item, so two different items at the
        // same position share an id.
        return position;
    }

    class DirectosFragmentViewHolder extends RecyclerView.ViewHolder  {

        private TextView mTitle;
        private View mLinear;
        private RecyclerView mRecycler;
        /**
         * Position from the most recent bind; the inner click handler reads it to decide whether
         * to prepend mTopItem.
         */
        private int mHolderPosition;

        public DirectosFragmentViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById( R.id.title );
            mLinear = itemView.findViewById( R.id.linear );
            mRecycler = itemView.findViewById( R.id.recycler );
        }


        public void setData(Item item, List<Item> items, int holderPosition){

            mHolderPosition = holderPosition;

            // A key with a null title hides the header row, so the section appears as an untitled
            // carousel.
            if(item.getTitle() != null) {
                mLinear.setVisibility(View.VISIBLE);
                mTitle.setText(item.getTitle());
            }else
                mLinear.setVisibility(View.GONE);

            // A new horizontal manager is built on each bind, and vertical scrolling is turned off
            // so vertical drags go to the outer list.
            WrapContentLinearLayoutManager wclm = new WrapContentLinearLayoutManager(mContext,RecyclerView.HORIZONTAL, false){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            mRecycler.setNestedScrollingEnabled( false );
            mRecycler.setLayoutManager( wclm );
            // A recycled row keeps its decorations, so the margin is added only the first time;
            // adding it on every bind would stack the margins.
            if (mRecycler.getItemDecorationCount() == 0)
                mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize( R.dimen.directos_fragment_recycler_margin)));
            // Each bind replaces the carousel with a new adapter rather than updating the old one,
            // so nothing from the previous section remains.
            DirectoFragmentAdapter adapter = new DirectoFragmentAdapter(items);
            // Stable ids here are simply positions, taken from the inner getItemId.
            adapter.setHasStableIds(true);
            mRecycler.setAdapter( adapter );
        }

        class DirectoFragmentAdapter extends RecyclerView.Adapter<DirectoFragmentAdapter.DirectoFragmentViewHolder> {

            /**
             * Cards for one section; a null list shows no cards. onClick also reads it to build
             * the live playlist.
             */
            private List<Item> mApiItems;


            public DirectoFragmentAdapter(List<Item> items) {
                mApiItems = items;
            }

            @Override
            public DirectoFragmentViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

                View view = inflate( R.layout.directo_fragment_viewholder, parent );
                return new DirectoFragmentViewHolder(view);
            }

            @Override
            public void onBindViewHolder(DirectoFragmentViewHolder holder, int position) {
                holder.setData( mApiItems.get( position ));
            }

            @Override
            public int getItemCount() {
                return mApiItems != null ? mApiItems.size() : 0;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            class DirectoFragmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private ImageView imageLive;
                private ImageView imageNotLive;
                private ImageView logoLive;
                private ImageView logoNotLive;
                private TextView titleLive;
                private TextView titleNotLive;
                private TextView anteTitleLive;
                private TextView anteTitleNotLive;
                private TextView notLiveDesc;
                private ProgressBar progressLive;
                private View liveLayout;
                private View notLiveLayout;
                private Item mItem;
                private View mNotLiveCoomingSoonCard;
                private TextView notLiveComingSoonText;
                private TextView notLiveCoomingSoonTextHour;


                public DirectoFragmentViewHolder(View itemView) {
                    super( itemView );
                    imageLive = itemView.findViewById( R.id.image_live );
                    imageNotLive = itemView.findViewById( R.id.image_not_live );
                    logoLive = itemView.findViewById( R.id.logo_live );
                    logoNotLive = itemView.findViewById( R.id.logo_not_live );
                    titleLive = itemView.findViewById( R.id.title_live );
                    titleNotLive = itemView.findViewById( R.id.title_not_live );
                    anteTitleLive = itemView.findViewById( R.id.antetitle_live );
                    anteTitleNotLive = itemView.findViewById( R.id.antetitle_not_live );
                    notLiveDesc = itemView.findViewById( R.id.not_live_desc );
                    progressLive = itemView.findViewById( R.id.progress_live );
                    mNotLiveCoomingSoonCard = itemView.findViewById( R.id.not_live_comingsoon_card );
                    notLiveComingSoonText = itemView.findViewById( R.id.not_live_comingsoon_text );
                    notLiveCoomingSoonTextHour = itemView.findViewById( R.id.not_live_comingsoon_text_hour );
                    liveLayout = itemView.findViewById( R.id.live_layout );
                    notLiveLayout = itemView.findViewById( R.id.not_live_layout );
                }

                public void setData(Item item){

                    mItem = item;

                    // The live layout is used only when the item is live and its tipo is not
                    // "peticion". A live "peticion" item therefore falls through to the upcoming
                    // layout.
                    if (mItem.isLive() && (mItem.getTipo() == null || mItem.getTipo() != null && !mItem.getTipo().equals("peticion"))) {
                        liveLayout.setVisibility( View.VISIBLE );
                        notLiveLayout.setVisibility( View.GONE );
                        // Posting delays the load until after layout. The logo loads need this,
                        // because they read the view's measured width and height for the resizer
                        // URL, and those are zero before layout.
                        imageLive.post( () -> {
                            try {
                                // The thumbnail is used only when it is non-null and isThumbnailer
                                // is true; otherwise imagen is loaded. Memory and disk caches are
                                // both skipped, so each bind fetches again, and any exception
                                // simply cancels that load.
                                RTVEAudioGlide.with(mContext)
                                        .load( item.getThumb() != null && item.isThumbnailer() ? item.getThumb() : item.getImagen() )
                                        .skipMemoryCache( true )
                                        .diskCacheStrategy( DiskCacheStrategy.NONE )
                                        .into( imageLive );
                            } catch (Exception e) {
                            }
                        } );
                        logoLive.post( () -> {
                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load( ResizerUtils.getUrlResizer(mContext, item.getLogo(), logoLive.getWidth(), logoLive.getHeight()) )
                                        .skipMemoryCache( true )
                                        .diskCacheStrategy( DiskCacheStrategy.NONE )
                                        .into( logoLive );
                            } catch (Exception e) {
                            }
                        } );
                        // The antetitle appears only for "broadcast" items, and its text is set to
                        // empty otherwise so a recycled view does not show an old value.
                        anteTitleLive.setVisibility( mItem.getTipo() != null && mItem.getTipo().equals( "broadcast" ) ? View.VISIBLE : View.GONE );
                        anteTitleLive.setText( mItem.getTipo() != null && mItem.getTipo().equals( "broadcast" ) ? mItem.getAntetitulo() : "" );
                        titleLive.setText( mItem.getTitulo() );
                        progressLive.setProgress( mItem.getPorcentaje() );
                    } else {
                        liveLayout.setVisibility( View.GONE );
                        notLiveLayout.setVisibility( View.VISIBLE );
                        imageNotLive.post( () -> {
                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load( item.getThumb() != null && item.isThumbnailer() ? item.getThumb() : item.getImagen() )
                                        .skipMemoryCache( true )
                                        .diskCacheStrategy( DiskCacheStrategy.NONE )
                                        .into( imageNotLive );
                            } catch (Exception e) {
                            }
                        } );
                        logoNotLive.post( () -> {
                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load( ResizerUtils.getUrlResizer(mContext, item.getLogo(), logoNotLive.getWidth(), logoNotLive.getHeight()) )
                                        .skipMemoryCache( true )
                                        .diskCacheStrategy( DiskCacheStrategy.NONE )
                                        .into( logoNotLive );
                            } catch (Exception e) {
                            }
                        } );
                        anteTitleNotLive.setText( mItem.getAntetitulo() );
                        titleNotLive.setText( mItem.getTitulo() );
                        notLiveDesc.setText( mItem.getDescripcion() );
                        // INVISIBLE keeps the card's space but hides it for live "peticion" items;
                        // all other upcoming cards show it.
                        mNotLiveCoomingSoonCard.setVisibility( mItem.isLive() && mItem.getTipo() != null && mItem.getTipo().equals( "peticion" ) ? View.INVISIBLE : View.VISIBLE );

                        // Both labels are cleared before parsing, so a recycled holder never shows
                        // the previous card's start time.
                        notLiveComingSoonText.setText( "" );
                        notLiveCoomingSoonTextHour.setText( "" );
                        try {
                            // inicio must be "dd-MM-yyyy HH:mm:ss" and is read as Europe/Madrid
                            // time. A null or unparseable value leaves both labels empty.
                            DateTime coomingSoonDate = new DateTime( DateTimeFormat.forPattern( "dd-MM-yyyy HH:mm:ss" )
                                    .withZone( DateTimeZone.forID( "Europe/Madrid" ) )
                                    .parseDateTime( mItem.getInicio() ) );
                            // Despite their names, "day" holds the year and "date" holds the day
                            // of month; the start is compared with now field by field on year,
                            // month and day.
                            int day = coomingSoonDate.getYear();
                            int month = coomingSoonDate.getMonthOfYear();
                            int date = coomingSoonDate.getDayOfMonth();

                            int nowDay = mNow.getYear();
                            int nowMonth = mNow.getMonthOfYear();
                            int nowDate = mNow.getDayOfMonth();

                            // plusDays handles month and year rollover; for example, now on 31
                            // December gives a tomorrow of 1 January of the next year.
                            DateTime tomorrow = mNow.plusDays( 1 );

                            // Example: with now on 10 March, a start on 10 March at 21:30 gives
                            // the today string and "21:30", while a start on 11 March gives the
                            // tomorrow string.
                            if (day == nowDay && month == nowMonth && date == nowDate) {
                                notLiveComingSoonText.setText( mContext.getString( R.string.today ) );
                                notLiveCoomingSoonTextHour.setText( coomingSoonDate.toString( "HH:mm" ) );
                            } else if (day == tomorrow.getYear() && month == tomorrow.getMonthOfYear() && date == tomorrow.getDayOfMonth()) {
                                notLiveComingSoonText.setText( mContext.getString( R.string.tomorrow ) );
                                notLiveCoomingSoonTextHour.setText( coomingSoonDate.toString( "HH:mm" ) );
                            } else {
                                // Any other date, later or earlier, shows the weekday name in
                                // Spanish followed by the two-digit day of month, such as the
                                // weekday and "14".
                                notLiveComingSoonText.setText( coomingSoonDate.dayOfWeek().getAsText( new Locale( "es", "ES" ) ) + " " + coomingSoonDate.toString( "dd" ) );
                                notLiveCoomingSoonTextHour.setText( coomingSoonDate.toString( "HH:mm" ) );
                            }

                        } catch (Exception e) {
                        }
                    }

                    try {
                        // The label that names the channel is used when canal is non-null; a
                        // formatting failure leaves the content description as it was.
                        itemView.setContentDescription( mItem.getCanal() != null ?
                                String.format( mContext.getString( R.string.accesibility_play_live_of ), mItem.getTitulo(), mItem.getCanal() ) :
                                String.format( mContext.getString( R.string.accesibility_play_live ), mItem.getTitulo() ) );
                    } catch (Exception e) {
                    }

                    // The holder is its own click listener and is set again on every bind, so a
                    // tap always acts on the current mItem.
                    itemView.setOnClickListener( this );
                }

                @Override
                public void onClick(View v) {
                    ViewInstrumentation.onClick(v);

                    // Guards against a tap arriving before any data has been bound.
                    if (mContext == null || mItem == null)
                        return;

                    if (mItem.isLive()) {
                        // The playlist holds only this carousel's live items, including the tapped
                        // one; upcoming items are left out.
                        List<Item> items = new ArrayList<>();
                        for(Item item:mApiItems)
                            if(item.isLive())
                                items.add(item);

                        // Uses the outer holder's last bound position, so only taps in the first
                        // section get the top item placed at index 0.
                        if (mHolderPosition == 0 && mTopItem != null) {
                           items.add( 0, mTopItem );
                        }

                        // Needs the context to be a BaseActivity; the cast fails for any other
                        // context type.
                        if (((BaseActivity) mContext).isCastConnected()) {
                            // An empty playlist is sent as null to both launchers.
                            CastLauncherUtils.launchLiveVideo(mContext, mItem, items.isEmpty() ? null : items, false);
                        } else {
                            PlayerLauncherUtils.launchLiveVideo( mContext, mItem, items.isEmpty() ? null : items, false );
                        }
                    } else {
                        // Reached for non-live items and for live "peticion" items. Confirming
                        // runs LiveNotificationTask with the context and this item; declining only
                        // closes the sheet, and any error while building or showing it is ignored.
                        try {
                            new DialogSheet2(mContext)
                                    .setTitle( R.string.alert )
                                    .setMessage( R.string.live_begin_advertisement )
                                    .setPositiveButton( R.string.yes, view -> {
                                        try {
                                            new LiveNotificationTask().execute( mContext, mItem);
                                        } catch (Exception e) {
                                        }
                                    } )
                                    .setNegativeButton( R.string.no, view -> {

                                    } )
                                    .setIconResource( R.drawable.baseline_info_outline_black_36 )
                                    .setBackgroundColor( Color.parseColor( "#e1e1e1" ) )
                                    .setPositiveButtonColor( Color.parseColor( "#ff4200" ) )
                                    .setNegativeButtonColor( Color.parseColor( "#262626" ) )
                                    .setColoredNavigationBar( true )
                                    .show();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }
}
