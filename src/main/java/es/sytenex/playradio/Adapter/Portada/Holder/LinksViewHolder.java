/*
 * Shows a front-page section's links as a horizontal nested list and sends each tap to a screen
 * chosen by the link's type. The outer holder's setData builds a new layout manager and adapter
 * from the Portada's links. Each inner holder shows a title, an image and a gradient background
 * that cycles by position. A tap either navigates directly through MainActivity, or fetches the
 * target over the network on a background thread and then navigates on the main thread, or opens
 * an external URL. The context passed to the outer holder is shared by the inner classes for
 * inflating, image loading, strings and navigation.
 */
package es.sytenex.playradio.Adapter.Portada.Holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Storage.Constants;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LinksViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView mRecycler;
    /**
     * Cast to MainActivity in onClick, so taps that navigate inside the app only work when this
     * context is that activity.
     */
    private Context mContext;

    public LinksViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        mRecycler = itemView.findViewById(R.id.recycler);
    }

    /**
     * The view is not attached to the parent because RecyclerView attaches item views itself.
     */
    private View inflate (int layoutId, ViewGroup parent){
        return LayoutInflater.from(mContext).inflate(layoutId,parent,false);
    }

    public void setData (Portada portada) {
        try {
            // A null or empty link list leaves the recycler untouched, so it keeps any adapter set
            // by an earlier bind.
            if (portada.getLinks() != null && !portada.getLinks().isEmpty()) {
                WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                mRecycler.setLayoutManager(linearLayoutManager);
                // Outer holders are reused, so this check stops a new margin decoration from being
                // added on every setData call.
                if (mRecycler.getItemDecorationCount() == 0) {
                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.links_adapter_margin)));
                }
                LinksItemAdapter linksItemAdapter = new LinksItemAdapter(portada.getLinks());
                // getItemId returns the position, so each stable id belongs to a slot rather than
                // to a particular link.
                linksItemAdapter.setHasStableIds(true);
                mRecycler.setAdapter(linksItemAdapter);

            }
        }catch (Exception e){}
    }

    class LinksItemAdapter extends RecyclerView.Adapter<LinksItemAdapter.LinksItemViewHolder>{
        private List<Item> mApiItems;
        public LinksItemAdapter (List<Item> items) {
            mApiItems = items;
        }
        @Override
        public LinksItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new LinksItemViewHolder(inflate(R.layout.links_item_viewholder,viewGroup));
        }

        @Override
        public void onBindViewHolder(@NonNull LinksItemViewHolder linksItemViewHolder, int i) {
            linksItemViewHolder.setData(mApiItems.get(i),i);

        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows instead of throwing.
            return (mApiItems != null)? mApiItems.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

         class LinksItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
             /**
              * Saved on each bind because onClick reads the current item from here.
              */
             private Item mItem;
             private TextView mTitle;
             private ImageView mImage;
             private View mContainer;
             public LinksItemViewHolder(@NonNull View itemView) {
                 super(itemView);
                 mTitle = itemView.findViewById(R.id.title);
                 mImage = itemView.findViewById(R.id.image);
                 mContainer = itemView.findViewById(R.id.container);
             }

             public void setData (Item item, int position) {
                 try {
                     mItem = item;
                     mTitle.setText((item.getTitle() != null)? item.getTitle(): "");
                     // The image load is posted to the view's queue, and its errors are swallowed,
                     // so a failed load still leaves the title set.
                     mImage.post(() ->{
                         try {
                             RTVEAudioGlide.with(mContext)
                                     .load(item.getImage())
                                     .into(mImage);
                         }catch (Exception eIm){}
                     });
                     try{
                         itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open),item.getTitle()));
                     }catch (Exception ignored){}
                     // The background cycles through the gradient list by position. For example,
                     // position 7 gives 7 % 6 = 1, the second entry, so the list needs at least
                     // six entries.
                     mContainer.setBackgroundResource(Constants.LINKS_GRADIENT_RESOURCES.get(position % 6));
                     itemView.setOnClickListener(this);
                 }catch (Exception e){}
             }

             @Override
             public void onClick(View view) {
                ViewInstrumentation.onClick(view);
                 try {
                     // If the type, URL or context is missing, the tap does nothing. A type that
                     // matches no case below is also ignored.
                     if (mItem != null && mItem.getTipo() != null && mItem.getUrl() != null && mContext != null) {
                         switch (mItem.getTipo()) {
                             case "collection":
                                 ((MainActivity) mContext).goViewAllFragment(mItem.getTitle(), mItem.getUrl(), 6);
                                 break;
                             case "portadaPlay":
                                 ((MainActivity) mContext).goSubPortadaFragment(mItem.getTitle(), mItem.getUrl(), null,false);
                                 break;
                             case "videoPlay":
                             case "programaPlay":
                             case "audioPlay":
                                 // Resolve the linked item in the background, then navigate on the main thread
                                 ExecutorService executor = Executors.newSingleThreadExecutor();
                                 // Calls.getApi runs on this worker thread, off the UI thread. If
                                 // it returns null, the tap ends with no navigation and no
                                 // message.
                                 executor.execute(() -> {
                                     Api apiItemResponse = Calls.getApi(mItem.getUrl());
                                     if (apiItemResponse != null) {
                                         // Fragment navigation on MainActivity is posted to the
                                         // main looper because this code runs on the worker
                                         // thread.
                                         new Handler(Looper.getMainLooper()).post(() -> {
                                             try{
                                                 // Only the first item of the response page is used.
                                                 // audioPlay opens the radio programme screen from
                                                 // that item's program reference, and videoPlay and
                                                 // programaPlay open the detail screen by id. An
                                                 // empty page throws here, and the exception is
                                                 // swallowed.
                                                 if (mItem.getTipo().equals("audioPlay")) {
                                                     ((MainActivity) mContext).goProgramaRadioFragment(apiItemResponse.getPage().getItems().get(0).getProgramIdByProgramRef(), "programa", apiItemResponse.getPage().getItems().get(0).getSubType());
                                                 }else{
                                                     ((MainActivity)mContext).goDetail(apiItemResponse.getPage().getItems().get(0).getId(), apiItemResponse.getPage().getItems().get(0).getContentType(), apiItemResponse.getPage().getItems().get(0).getSubType());
                                                 }
                                             }catch (Exception ex){}
                                         });
                                     }
                                 });
                                 // shutdown lets the one queued task finish before the thread
                                 // stops. Each tap of these types creates its own executor.
                                 executor.shutdown();
                                 break;
                             case "enlaceExterno":
                                 // Opens the URL in any app that handles ACTION_VIEW. If no app
                                 // can handle it, startActivity throws and the outer catch
                                 // swallows the error.
                                 Intent enlaceExterno = new Intent(Intent.ACTION_VIEW);
                                 enlaceExterno.setData(Uri.parse(mItem.getUrl()));
                                 mContext.startActivity(enlaceExterno);
                                 break;
                         }
                     }

                 }catch (Exception e){}
             }
         }
    }
}
