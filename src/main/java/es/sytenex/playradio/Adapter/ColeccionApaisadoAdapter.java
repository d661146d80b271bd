/*
 * Shows a growable row of landscape cards for mixed content, choosing the image, title and
 * subtitle by content type. A video item with a last multimedia uses that multimedia's image, a
 * "noticia" item uses its own news image, and any other item uses a program background image. The
 * subtitle appears only in those first two cases. addItems appends to the held list and refreshes
 * every row. A tap opens the detail screen for the last multimedia if there is one, and otherwise
 * for the item itself.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;

public class ColeccionApaisadoAdapter extends RecyclerView.Adapter<ColeccionApaisadoAdapter.ColeccionApaisadoItemViewHolder> {

    private Context mContext;
    /**
     * The list is held by reference and addItems appends to it, so it must be non-null and
     * modifiable before addItems is called.
     */
    private List<Item> mItemList;
    public ColeccionApaisadoAdapter(Context context, List<Item> itemList) {
        mContext = context;
        mItemList = itemList;
    }

    @Override
    public ColeccionApaisadoAdapter.ColeccionApaisadoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColeccionApaisadoItemViewHolder(inflate(R.layout.coleccion_apaisado_adapter_item_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(ColeccionApaisadoItemViewHolder holder, int position) {
        holder.setData(mItemList.get(position));
    }

    private View inflate(int id, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(id, parent, false);
    }

    @Override
    public int getItemCount() {
        return mItemList != null ? mItemList.size() : 0;
    }

    public void addItems(List<Item> list) {
        if (list != null) {
            mItemList.addAll(list);
            // This refreshes every row, not only the newly appended range.
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {

        // The id is the position, so it changes whenever items are inserted ahead of it.
        return position;
    }

    class ColeccionApaisadoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CardView mCard;
        private Item mItem;

        private ImageView mImage;
        private TextView mTitle;
        private TextView mSubtitle;

        public ColeccionApaisadoItemViewHolder(View view) {
            super(view);
            mCard = view.findViewById(R.id.card);
            mImage = view.findViewById(R.id.image);
            mTitle = view.findViewById(R.id.title);
            mSubtitle = view.findViewById(R.id.subtitle);
        }

        public void setData(Item item) {

            // If anything here throws, binding stops at that point, and later steps such as
            // setting the click listener are skipped for this item.
            try {
                mItem = item;
                // Posting waits for layout, so the resizer URL gets the image view's real width
                // and height.
                mImage.post(() -> {
                    try {
                        // The video image is used only when the type is "video" and a last
                        // multimedia exists. A video item without one falls through to the
                        // background image.
                        if (item.getLastMultimedia() != null && item.getContentType() != null && item.getContentType().equals("video")) {
                            RTVEAudioGlide.with(mContext)
                                    .load(ResizerUtils.getUrlResizer(
                                            mContext, String.format("http://img.radio.example/v/%s", mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))
                                    .into(mImage);
                        } else if (item.getContentType() != null && item.getContentType().equals("noticia")) {
                            RTVEAudioGlide.with(mContext)
                                    .load(ResizerUtils.getUrlResizer(
                                            mContext, String.format("http://img.radio.example/n/%s", mItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                    .into(mImage);
                        } else {
                            RTVEAudioGlide.with(mContext)
                                    .load(ResizerUtils.getUrlResizer(
                                            mContext, String.format("http://img.radio.example/p/%s?imgProgApi=imgBackground", mItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                    .into(mImage);
                        }
                    } catch (Exception e) {

                    }
                });

                // The title falls back from name to title, then to an empty string.
                mTitle.setText(item.getName() != null ? item.getName() : item.getTitle() != null ? item.getTitle() : "");
                // The subtitle is visible under the same two conditions that choose the video and
                // news images.
                mSubtitle.setVisibility((item.getLastMultimedia() != null && item.getContentType() != null && item.getContentType().equals("video")) || (item.getContentType() != null && item.getContentType().equals("noticia")) ? View.VISIBLE : View.GONE);
                // The text is the multimedia's title for a video item and the short description
                // for a news item. A video item whose multimedia has no title gets an empty
                // string, because the news check after it fails.
                mSubtitle.setText(item.getLastMultimedia() != null && item.getContentType() != null && item.getContentType().equals("video") && item.getLastMultimedia().getTitle() != null ? item.getLastMultimedia().getTitle() : item.getContentType() != null && item.getContentType().equals("noticia") ? item.getShortDescription() : "");

                // With a last multimedia, the description fills in the multimedia title and then
                // the item name. Otherwise it uses the name, or the title if the name is missing.
                // A formatting failure leaves the description unchanged.
                try {
                    if (item.getLastMultimedia() != null) {
                        itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open_of), item.getLastMultimedia().getTitle(), item.getName()));
                    } else {
                        itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getName() != null ? item.getName() : item.getTitle()));
                    }
                } catch (Exception e) {

                }

                itemView.setOnClickListener(this);

            } catch (Exception e) {

            }
        }

        /*********************************************************************************************
         CLICK LISTENER DEL ITEM
         *********************************************************************************************/

        @Override
        public void onClick(View view) {
            ViewInstrumentation.onClick(view);
            // The id and content type come from the last multimedia if present, otherwise from the
            // item. The subtype is sent only for a last multimedia and is null otherwise. The cast
            // requires that the context is a MainActivity.
            if (mItem != null && mContext != null) {
                ((MainActivity) mContext).goDetail((mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getId(), (mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getContentType(), mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getSubType() : null);
            }
        }
    }
}
