package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.marcoscg.dialogsheet.DialogSheet2;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Task.LiveNotificationTask;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * The shown holder nests two adapters for live items. They read the outer mContext for images,
 * strings and launching, so it must be set before any binding or click.
 */
public class PortadaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;

    class DirectosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView  mTitle;

        // DIRECTOS ONLY ONE ELEMENT
        class DirectosOnlyPhoneOneElementAdapter extends RecyclerView.Adapter<DirectosOnlyPhoneOneElementAdapter.DirectoOnlyPhoneOneElementViewHolder> {

            /**
             * May be null; getItemCount then reports 0 and nothing is bound.
             */
            private List<Item> mItemList;
            private DateTime mNow;

            /**
             * mNow is fixed when the adapter is built. The today and tomorrow labels are measured
             * from that moment, not from when a row is bound, so a list kept past midnight labels
             * rows against the old day.
             */
            public DirectosOnlyPhoneOneElementAdapter(DateTime now, List<Item> itemList) {
                this.mNow = now;
                this.mItemList = itemList;
            }

            @Override
            public DirectoOnlyPhoneOneElementViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                View view = inflate(R.layout.directo_only_phone_one_element_viewholder, parent);
                return new DirectoOnlyPhoneOneElementViewHolder(view);
            }

            @Override
            public void onBindViewHolder(DirectoOnlyPhoneOneElementViewHolder holder, int position) {
                holder.setData(this.mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                // A null list counts as empty.
                return this.mItemList != null ? this.mItemList.size() : 0;
            }

            /**
             * The position serves as the id, so an id follows the slot, not the item in it.
             */
            @Override
            public long getItemId(int position) {
                return position;
            }

            class DirectoOnlyPhoneOneElementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private ImageView imageLive;
                private ImageView imageNotLive;
                private ImageView logoLive;
                private ImageView logoNotLive;
                private TextView titleLive;
                private TextView titleNotLive;
                private TextView anteTitleNotLive;
                private TextView notLiveDesc;
                private ProgressBar progressLive;
                private TextView notLiveComingSoonText;
                private TextView notLiveCoomingSoonTextHour;
                private View liveLayout;
                private View notLiveLayout;
                private Item mItem;

                public DirectoOnlyPhoneOneElementViewHolder(View itemView) {
                    super(itemView);
                    this.imageLive = (ImageView) itemView.findViewById(R.id.image_live);
                    this.imageNotLive = (ImageView) itemView.findViewById(R.id.image_not_live);
                    this.logoLive = (ImageView) itemView.findViewById(R.id.logo_live);
                    this.logoNotLive = (ImageView) itemView.findViewById(R.id.logo_not_live);
                    this.titleLive = (TextView) itemView.findViewById(R.id.title_live);
                    this.titleNotLive = (TextView) itemView.findViewById(R.id.title_not_live);
                    this.anteTitleNotLive = (TextView) itemView.findViewById(R.id.antetitle_not_live);
                    this.notLiveDesc = (TextView) itemView.findViewById(R.id.not_live_desc);
                    this.progressLive = (ProgressBar) itemView.findViewById(R.id.progress_live);
                    this.notLiveComingSoonText = (TextView) itemView.findViewById(R.id.not_live_comingsoon_text);
                    this.notLiveCoomingSoonTextHour = (TextView) itemView.findViewById(R.id.not_live_comingsoon_text_hour);
                    this.liveLayout = itemView.findViewById(R.id.live_layout);
                    this.notLiveLayout = itemView.findViewById(R.id.not_live_layout);
                }

                public void setData(final Item item) {
                    try {
                        this.mItem = item;

                        // Both layouts get an explicit visibility on every bind because holders
                        // are recycled. A live row can land in a view that last showed a not-live
                        // item, and the reverse.
                        if (this.mItem.isLive()) {
                            this.liveLayout.setVisibility(View.VISIBLE);
                            this.notLiveLayout.setVisibility(View.GONE);
                            // The thumbnail is used only when the item is a thumbnailer and has a
                            // thumb; otherwise the main image is used. Memory and disk caching are
                            // both off, so every bind fetches the image again.
                            this.imageLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                            .load(item.isThumbnailer() && item.getThumb() != null ? item.getThumb() : item.getImagen())
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(this.imageLive);
                                } catch (Exception e) {

                                }
                            });
                            // The load runs in post() so the logo has been laid out before its
                            // width and height are read for the resizer URL. Read earlier, both
                            // would be 0.
                            this.logoLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                            .load(ResizerUtils.getUrlResizer(PortadaAdapter.this.mContext, item.getLogo(), this.logoLive.getWidth(), this.logoLive.getHeight()))
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(this.logoLive);
                                } catch (Exception e) {

                                }
                            });
                            this.titleLive.setText(this.mItem.getTitulo());
                            // Set on every live bind, 0 included, so recycled rows never keep an
                            // old value here.
                            this.progressLive.setProgress(this.mItem.getPorcentaje());
                        } else {
                            this.liveLayout.setVisibility(View.GONE);
                            this.notLiveLayout.setVisibility(View.VISIBLE);
                            this.imageNotLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                            .load(item.isThumbnailer() && item.getThumb() != null ? item.getThumb() : item.getImagen())
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(this.imageNotLive);
                                } catch (Exception e) {

                                }
                            });
                            this.logoNotLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                            .load(ResizerUtils.getUrlResizer(PortadaAdapter.this.mContext, item.getLogo(), this.logoNotLive.getWidth(), this.logoNotLive.getHeight()))
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(this.logoNotLive);
                                } catch (Exception e) {

                                }
                            });
                            this.anteTitleNotLive.setText(this.mItem.getAntetitulo());
                            this.titleNotLive.setText(this.mItem.getTitulo());
                            this.notLiveDesc.setText(this.mItem.getDescripcion());

                            try {

                                // The start text must match "dd-MM-yyyy HH:mm:ss" and is read as
                                // Madrid wall-clock time. A null or malformed value throws into
                                // the empty catch below, so both coming-soon texts keep whatever a
                                // recycled view last showed.
                                DateTime targetTime = new DateTime(
                                        DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(this.mItem.getInicio())
                                );
                                int targetYear = targetTime.getYear();
                                int targetMonth = targetTime.getMonthOfYear();
                                int targetDay = targetTime.getDayOfMonth();

                                int actualYear = mNow.getYear();
                                int actualMonth = mNow.getMonthOfYear();
                                int actualDay = mNow.getDayOfMonth();

                                // next calendar day, also across month and year ends
                                DateTime tomorrow = mNow.plusDays(1);

                                // Only year, month and day are compared, so the hour does not
                                // matter. With mNow on a given day and a start at 21:30 that same
                                // day, the label is "today" with hour "21:30". The next calendar
                                // day gives "tomorrow". Any other day, past ones included, gives
                                // the Spanish weekday name, a space and the two-digit day, such as
                                // the weekday followed by "07".
                                if (targetYear == actualYear &&
                                        targetMonth == actualMonth &&
                                        targetDay == actualDay) {
                                    this.notLiveComingSoonText.setText(PortadaAdapter.this.mContext.getString(R.string.today));
                                    this.notLiveCoomingSoonTextHour.setText(targetTime.toString("HH:mm"));
                                } else if (targetYear == tomorrow.getYear() &&
                                        targetMonth == tomorrow.getMonthOfYear() &&
                                        targetDay == tomorrow.getDayOfMonth()) {
                                    this.notLiveComingSoonText.setText(PortadaAdapter.this.mContext.getString(R.string.tomorrow));
                                    this.notLiveCoomingSoonTextHour.setText(targetTime.toString("HH:mm"));
                                } else {
                                    this.notLiveComingSoonText.setText(targetTime.dayOfWeek().getAsText(new Locale("es", "ES")).toString() + " " + targetTime.toString("dd"));
                                    this.notLiveCoomingSoonTextHour.setText(targetTime.toString("HH:mm"));
                                }

                            } catch (Exception e) {
                            }

                        }
                        try {
                            // The text takes two format arguments, title and channel, when a
                            // channel is present, and only the title otherwise. A format failure
                            // is swallowed, leaving the previous description in place.
                            this.itemView.setContentDescription(this.mItem.getCanal() != null ? String.format(mContext.getString(R.string.accesibility_play_live_of), this.mItem.getTitulo(), this.mItem.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live), this.mItem.getTitulo()));
                        } catch (Exception e) {
                        }
                        // The listener is set last, inside the outer try. If anything above throws
                        // out of that try, a fresh holder gets no click handling.
                        this.itemView.setOnClickListener(this);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClick(View v) {

                    // Taps are ignored until the holder has both a context and a bound item.
                    if (mContext == null) return;
                    if (this.mItem == null) return;
                    if (this.mItem.isLive()) {

                        // The player receives every live item of this adapter, in list order, not
                        // just the tapped one. When none are live it receives null rather than an
                        // empty list.
                        List<Item> itemList = new ArrayList<>();
                        if (mItemList != null) {
                            for (Item item : mItemList) {
                                if (item.isLive()) {
                                    itemList.add(item);
                                }
                            }
                        }

                        // mContext must be a BaseActivity, or this cast throws. A connected cast
                        // session sends playback to the cast launcher instead of the local player.
                        if (((BaseActivity) mContext).isCastConnected()) {
                            CastLauncherUtils.launchLiveVideo(mContext, this.mItem, itemList.isEmpty() ? null : itemList, false);
                        } else {
                            PlayerLauncherUtils.launchLiveVideo(mContext, this.mItem, itemList.isEmpty() ? null : itemList, false);
                        }
                    } else {

                        try {

                            // A row that is not yet live cannot be played. Answering yes starts a
                            // LiveNotificationTask for this item, and answering no does nothing.
                            new DialogSheet2(mContext)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.live_begin_advertisement)
                                    .setPositiveButton(R.string.yes, v1 -> {
                                        try {
                                            new LiveNotificationTask().execute(mContext, this.mItem);
                                        } catch (Exception e) {

                                        }
                                    })
                                    .setNegativeButton(R.string.no, v1 -> {

                                    })
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1")) // Your custom background color
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                    .setColoredNavigationBar(true) // Set navigation bar to background color
                                    .show();

                        } catch (Exception e) {

                        }
                    }
                }

            }

        }

        // DIRECTOS ONLY PHONE BUBBLE
        class DirectosOnlyPhoneBubbleAdapter extends RecyclerView.Adapter<DirectosOnlyPhoneBubbleAdapter.DirectoOnlyPhoneBuubleViewHolder> {

            private List<Item> mItemList;

            /**
             * The list is kept as given, and null is allowed. onClick scans it again on every tap
             * to collect the live items.
             */
            public DirectosOnlyPhoneBubbleAdapter(List<Item> itemList) {
                this.mItemList = itemList;
            }

            @Override
            public DirectoOnlyPhoneBuubleViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                View view = inflate(R.layout.directo_only_phone_bubble_viewholder, parent);
                return new DirectoOnlyPhoneBuubleViewHolder(view);
            }

            @Override
            public void onBindViewHolder(DirectoOnlyPhoneBuubleViewHolder holder, int position) {
                holder.setData(this.mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                return this.mItemList != null ? this.mItemList.size() : 0;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            class DirectoOnlyPhoneBuubleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private ImageView mImage;
                private TextView  mTitle;
                private Item mItem;
                private CircularProgressBar mPhoneProgress;
                private ImageView mLogo;

                public DirectoOnlyPhoneBuubleViewHolder(View itemView) {
                    super(itemView);
                    mImage = (ImageView) itemView.findViewById(R.id.image);
                    mTitle = (TextView) itemView.findViewById(R.id.title);
                    mPhoneProgress = (CircularProgressBar) itemView.findViewById(R.id.phone_progress);
                    mLogo = (ImageView) itemView.findViewById(R.id.logo);
                }

                public void setData(final Item item){

                    try {
                        this.mItem = item;

                        // The load runs in post() so the image view has been laid out. Its width
                        // and height go into the resizer URL and would be 0 before layout.
                        mImage.post(() -> {
                            try {
                                if (DeviceUtils.isTablet(mContext)) {
                                    // On tablets the program background image is used when a
                                    // program id exists and the item is either not live or not a
                                    // thumbnailer. The main image is used otherwise. On phones any
                                    // non-empty program id wins, with the thumb as fallback.
                                    if (item.getIdPrograma() != null && !item.getIdPrograma().isEmpty() && (!item.isLive() || !item.isThumbnailer())){
                                        // The program id fills the %s slot of the program image
                                        // URL, and the result is then resized to the measured size
                                        // of the image view.
                                        RTVEAudioGlide.with(mContext)
                                                .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", item.getIdPrograma()), mImage.getWidth(), mImage.getHeight()))
                                                .skipMemoryCache(true)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(mImage);
                                    } else {
                                        RTVEAudioGlide.with(mContext)
                                                .load(ResizerUtils.getUrlResizer(mContext, item.getImagen(), mImage.getWidth(), mImage.getHeight()))
                                                .skipMemoryCache(true)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(mImage);
                                    }
                                } else {
                                    if (item.getIdPrograma() != null && !item.getIdPrograma().isEmpty()){
                                        RTVEAudioGlide.with(mContext)
                                                .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", item.getIdPrograma()), mImage.getWidth(), mImage.getHeight()))
                                                .skipMemoryCache(true)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(mImage);
                                    } else {
                                        RTVEAudioGlide.with(mContext)
                                                .load(ResizerUtils.getUrlResizer(mContext, item.getThumb(), mImage.getWidth(), mImage.getHeight()))
                                                .skipMemoryCache(true)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(mImage);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        });

                        mLogo.post(() -> {
                            try {
                                // Unlike the other image loads, the logo here keeps the default
                                // caching.
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, item.getLogo(), mLogo.getWidth(), mLogo.getHeight()))
                                        .into(mLogo);
                            } catch (Exception e) {
                            }
                        });

                        mTitle.setText(this.mItem.getTitulo());

                        try{
                            // A percentage of 0 leaves the bar untouched, so a recycled holder
                            // keeps the previous row's progress.
                            if (this.mItem.getPorcentaje() != 0) {
                                mPhoneProgress.setProgress(this.mItem.getPorcentaje());
                            }
                        } catch (Exception e){
                        }

                        try {
                            this.itemView.setContentDescription(this.mItem.getCanal()  != null ? String.format(mContext.getString(R.string.accesibility_play_live_of), this.mItem.getTitulo(), this.mItem.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live), this.mItem.getTitulo()));
                        }catch (Exception e){
                        }

                        this.itemView.setOnClickListener(this);
                    } catch (Exception e){
                    }
                }

                @Override
                public void onClick(View v) {
                    if (mContext == null ) return;
                    // Taps are ignored until the holder has both a context and a bound item.
                    if (this.mItem == null) return;
                    if (this.mItem.isLive()) {

                        // The player receives every live item of this adapter, in list order. When
                        // none are live it receives null rather than an empty list.
                        List<Item> itemList = new ArrayList<>();
                        if (mItemList != null) {
                            for (Item item : mItemList) {
                                if (item.isLive()) {
                                    itemList.add(item);
                                }
                            }
                        }

                        // mContext must be a BaseActivity, or this cast throws. A connected cast
                        // session sends playback to the cast launcher.
                        if (((BaseActivity)mContext).isCastConnected()) {
                            CastLauncherUtils.launchLiveVideo(mContext, this.mItem, itemList.isEmpty() ? null : itemList, false);
                        } else {
                            PlayerLauncherUtils.launchLiveVideo(mContext, this.mItem, itemList.isEmpty() ? null : itemList, false);
                        }

                    } else {
                        try {

                            // A row that is not yet live cannot be played. Answering yes starts a
                            // LiveNotificationTask for this item, and answering no does nothing.
                            new DialogSheet2(mContext)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.live_begin_advertisement)
                                    .setPositiveButton(R.string.yes, v1 -> {
                                        try {
                                            new LiveNotificationTask().execute(mContext, this.mItem);
                                        } catch (Exception e) {

                                        }
                                    })
                                    .setNegativeButton(R.string.no, v1 -> {

                                    })
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1")) // Your custom background color
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                    .setColoredNavigationBar(true) // Set navigation bar to background color
                                    .show();

                        } catch (Exception e) {

                        }
                    }
                }

            }

        }

    }

}
