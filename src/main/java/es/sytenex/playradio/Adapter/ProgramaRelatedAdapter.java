/*
 * Shows related program or video items as image tiles, and opens an item's detail screen when it
 * is tapped. onCreateViewHolder inflates one fixed row layout. onBindViewHolder passes the item at
 * that position to the holder's setData. setData starts an image load after layout, decides
 * whether the uppercase title is shown, and makes the holder the row's click listener. The adapter
 * keeps the list given to the constructor, and addItems appends to that same list. Clicks only
 * navigate when the Context is a MainActivity.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;
import java.util.Locale;

public class ProgramaRelatedAdapter extends RecyclerView.Adapter<ProgramaRelatedAdapter.ProgramaRelatedViewHolder> {

        /**
         * The list is held by reference, so the caller and addItems both work on the same list.
         */
        private List<Item> mItemList;
        private Context mContext;

        public ProgramaRelatedAdapter(Context context, List<Item> itemList) {
            mContext = context;
            mItemList = itemList;
        }

        @Override
        public ProgramaRelatedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProgramaRelatedViewHolder(inflate(R.layout.programa_related_viewholder, parent));
        }

        @Override
        public void onBindViewHolder(ProgramaRelatedViewHolder holder, int position) {
            Item item = mItemList.get(position);
            holder.setData(item);
        }

        private View inflate(int layoutRes, ViewGroup currentLayout) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // attachToRoot is false because RecyclerView attaches the row itself; the parent only
            // supplies layout params.
            return inflater.inflate(layoutRes, currentLayout, false);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the adapter can be built before any data exists.
            return mItemList != null ? mItemList.size() : 0;
        }

        /**
         * A null argument is ignored; otherwise the items are appended and every row is rebound.
         */
        public void addItems(List<Item> list) {
            if (list != null) {
                mItemList.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so an item gets a new id whenever rows before it are added
            // or removed.
            return position;
        }

        class ProgramaRelatedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView mImage;
            private TextView mText;
            /**
             * The item is stored at bind time so that onClick opens whatever this recycled holder
             * shows at that moment.
             */
            private Item mItem;

            public ProgramaRelatedViewHolder(View v) {
                super(v);

                mImage = v.findViewById(R.id.image);

                mText = v.findViewById(R.id.text);
            }

            public void setData(Item item) {
                mItem = item;

                // Posted so it runs after layout, when the ImageView's width and height are known
                // and can size the resize URL; before layout both are zero.
                mImage.post(() -> {
                    try {
                        // A content type of exactly "video" loads the vertical video image; a null
                        // or any other type loads the program poster.
                        if (item.getContentType() != null && item.getContentType().equals("video")) {
                            RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s/vertical", item.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                        } else {
                            RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", item.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                        }
                    } catch (Exception e) {}
                });

                // The title text appears only when the item has neither a non-empty poster nor a
                // non-empty vertical preview; e.g. an empty poster and null previews give a
                // visible title.
                if (item.getImgPoster() != null && !item.getImgPoster().isEmpty()) {
                    mText.setVisibility(View.GONE);
                } else
                if (item.getPreviews() != null && item.getPreviews().getVertical() != null && !item.getPreviews().getVertical().isEmpty()) {
                    mText.setVisibility(View.GONE);
                } else {
                    mText.setVisibility(View.VISIBLE);
                    // Locale.ROOT keeps the uppercasing the same whatever the device language is;
                    // a null title gives empty text.
                    mText.setText(item.getTitle() != null ? item.getTitle().toUpperCase(Locale.ROOT) : "");
                }

                itemView.setOnClickListener(this);

                try {
                    // The string resource is a format pattern filled with the title; if the lookup
                    // or the formatting throws, the recycled row keeps its previous description.
                    itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle()));
                } catch (Exception e) {}
            }

            @Override
            public void onClick(View v) {
                ViewInstrumentation.onClick(v);
                // The Context is cast to MainActivity; goDetail receives the item's id, content
                // type and subtype.
                if (mItem != null && mContext != null) {
                    ((MainActivity) mContext).goDetail(mItem.getId(), mItem.getContentType(), mItem.getSubType());
                }
            }
        }
}
