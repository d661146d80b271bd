/*
 * Shows favorite programs as poster images, each with a button to remove it from favorites.
 * Binding loads a poster resized to the image view and installs accessibility labels. Tapping the
 * poster opens the program's detail screen in MainActivity. Tapping the remove button posts a
 * FavoritesDeleteEvent for logged-in users or opens registration for others. The adapter never
 * removes items itself; addItems only appends more and redraws.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Activity.RegisterAdvActivity_;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Event.FavoritesDeleteEvent;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FavoritesItemAdapter extends RecyclerView.Adapter<FavoritesItemAdapter.FavoritesItemViewHolder> {
    private Context mContext;
    private List<Item> mItemList;

    public FavoritesItemAdapter(Context context, List<Item> items) {
        this.mContext = context;
        // The caller's list is stored by reference, so addItems writes into that same list.
        this.mItemList = items;
    }

    @Override
    public FavoritesItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FavoritesItemViewHolder(inflate(R.layout.favorites_item_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(FavoritesItemViewHolder holder, int position) {
        holder.setData(mItemList.get(position));
    }

    private View inflate(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layoutId, parent, false);
    }

    @Override
    public int getItemCount() {
        return mItemList != null ? mItemList.size() : 0;
    }

    /**
     * Appends to the end and redraws all rows; a null argument is ignored.
     */
    public void addItems(List<Item> items) {
        if (items != null) {
            mItemList.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they name a slot rather than a particular program.
        return i;
    }

    class FavoritesItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Item mItem;
        private ImageView mImage;
        private ImageView mFav;

        public FavoritesItemViewHolder(View view) {
            super(view);
            mImage = (ImageView) view.findViewById(R.id.image);
            mFav = (ImageView) view.findViewById(R.id.fav);
        }

        public void setData(Item item){
            mItem = item;

            // Posting defers the load until the view has been measured, so getWidth and getHeight
            // give the resizer real sizes rather than 0.
            mImage.post(() -> RTVEAudioGlide
                    .with( mContext)
                    .load(ResizerUtils.getUrlResizer(mContext,String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", item.getId()),mImage.getWidth(),mImage.getHeight()))
                    .into(mImage));

            mImage.setOnClickListener(this);
            mFav.setOnClickListener(this);

            // Labels come from delegates, so they are built when accessibility reads the node, and
            // each is set only when the item has a title.
            mImage.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if(item.getTitle()!=null){
                        info.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle()));
                    }
                }
            });

            mFav.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if(item.getTitle()!=null){
                        info.setContentDescription(mContext.getString(R.string.accesibility_delete));
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            ViewInstrumentation.onClick(v);
            // Taps before the first bind, or with no context, are ignored.
            if(mItem == null || mContext == null) return;
            // Opening the detail screen requires the context to be a MainActivity.
            if (R.id.image == v.getId()) {
                ((MainActivity)mContext).goDetail(mItem.getId(),"programa", null);
            } else if (R.id.fav == v.getId()) {
                // Removal is not done here: the event carries the id to whatever subscriber
                // handles it. A user who is not logged in is sent to registration instead.
                if (GigyaUtils.isLogin()) {
                    try{
                        EventBus.getDefault().post(new FavoritesDeleteEvent(mItem.getId()));
                    }catch (Exception e){}
                }else{
                    RegisterAdvActivity_.intent(mContext).start();
                }
            }
        }
    }
}
