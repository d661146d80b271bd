/*
 * Binds one front-page section. It shows the section title, fetches the section's content URL off
 * the main thread, and fills a horizontal list with the featured item followed by the collection
 * items; when nothing usable comes back, it collapses the row to one pixel. Each bind first resets
 * the row: it restores any height saved by an earlier collapse and drops the old decorations,
 * layout manager and adapter, so a recycled holder starts empty. Every bind stores a new task in
 * mTask, and a result is applied only while its task is still the current one, so late responses
 * for an earlier section are dropped. Inner item holders load a cover image sized to their view
 * and open the detail screen through MainActivity when tapped.
 */
package es.sytenex.playradio.Adapter.Portada.Holder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ColeccionSuperViewHolder extends RecyclerView.ViewHolder
{
    private Context         mContext;
    /**
     * One pool serves every instance of this holder, so rows fetching at the same time each get a
     * thread without a pool being built per bind.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private Portada         mPortada;
    private GetColeccionSuper mTask;
    /**
     * The row's real height, saved the first time goneHolder collapses it. Null means the row has
     * not been collapsed yet; resetList puts this value back before a new bind.
     */
    private Integer         mHeight;

    private TextView        mTitle;
    private RecyclerView    mRecycler;

    public ColeccionSuperViewHolder(View view, Context context)
    {
        super(view);
        this.mContext = context;

        mTitle      = view.findViewById(R.id.title);
        mRecycler   = view.findViewById(R.id.recycler);
    }

    private View inflate(int id, ViewGroup viewGroup)
    {
        return LayoutInflater.from(mContext).inflate(id, viewGroup, false);
    }

    /**
     * mPortada is set before the task runs because item holders read isNoLabels from it. Replacing
     * mTask before executing makes any in-flight result from an earlier bind fail the identity
     * check. With a null content URL the task is created but never run, so the list stays empty
     * and keeps its height. Any exception ends binding silently wherever it happened.
     */
    public void setData(Portada portada)
    {
        try
        {
            mPortada = portada;

            mTitle.setText(mPortada.getTitle());

            resetList();

            mTask = new GetColeccionSuper();
            if(portada.getUrlContent() != null)
            {
                mTask.execute(portada.getUrlContent());
            }
        }
        catch(Exception ignored) {}
    }

    private void resetList()
    {
        try
        {
            if(mHeight != null)
            {
                ViewGroup.LayoutParams params = this.itemView.getLayoutParams();
                params.height = mHeight;
                this.itemView.setLayoutParams(params);
            }

            if(mRecycler.getItemDecorationCount() != 0)
            {
                // Remove from the end so that no decoration is skipped
                for(int i = mRecycler.getItemDecorationCount() - 1; i >= 0; i--)
                {
                    mRecycler.removeItemDecorationAt(i);
                }
            }

            // The task adds a fresh decoration on every successful load, so removing the old ones
            // here keeps margins from stacking across rebinds. Clearing the layout manager and
            // adapter hides the previous section's items until the new result arrives.
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);
        }
        catch (Exception ignored) {}
    }

    /**
     * Shrinks the row to one pixel instead of removing it from the parent list. The height is
     * saved only when nothing is saved yet, so a second collapse cannot overwrite the real height
     * with 1.
     */
    private void goneHolder()
    {
        try
        {
            ViewGroup.LayoutParams params = this.itemView.getLayoutParams();
            if(mHeight == null) mHeight = params.height;
            params.height   =  1;
            this.itemView.setLayoutParams(params);
        }
        catch (Exception ignored) {}
    }

    // Async Task >>

    class GetColeccionSuper
    {
        public void execute(String url)
        {
            if(url != null)
            {
                // The network call runs on a shared executor whose idle threads expire, and the
                // result is posted to the main looper because views may only be changed on
                // the main thread.
                sExecutor.execute(() ->
                {
                    // Blocking network call on the pool thread; a null result is handled on the
                    // main thread by collapsing the row.
                    final Api api = Calls.getApi(url);
                    new Handler(Looper.getMainLooper()).post(() ->
                    {
                        try
                        {
                            // A newer setData has replaced mTask, so this result belongs to a
                            // section the holder no longer shows.
                            if(mTask != GetColeccionSuper.this) return;

                            List<Item> items = new ArrayList<>();

                            // Only the first page item is read, and its collection must be
                            // non-empty. The featured item, when present, goes first: a featured
                            // item plus three collection items gives four entries, with the
                            // featured one at position 0.
                            if(api != null &&
                                    api.getPage().getItems().get(0).getCollectionItems() != null &&
                                    !api.getPage().getItems().get(0).getCollectionItems().isEmpty())
                            {
                                if (api.getPage().getItems().get(0).getItemDestacado() != null)
                                    items.add(api.getPage().getItems().get(0).getItemDestacado());

                                items.addAll(api.getPage().getItems().get(0).getCollectionItems());

                                if (!items.isEmpty())
                                {
                                    WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

                                    mRecycler.setLayoutManager(layoutManager);

                                    // The margin comes from a dimension resource in pixels, so it
                                    // scales with screen density.
                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_super_adapter_margin)));

                                    ColeccionSuperItemAdapter adapter = new ColeccionSuperItemAdapter(items);
                                    // Stable ids rely on getItemId, which returns the position.
                                    adapter.setHasStableIds(true);

                                    mRecycler.setAdapter(adapter);
                                }

                                else
                                {
                                    goneHolder();
                                }
                            }

                            else
                            {
                                // No response, or no collection items, so the row is collapsed
                                // rather than left blank at full height.
                                goneHolder();
                            }
                        }
                        catch (Exception ignored) {}
                    });
                });
            }
        }
    }

    // Adapter >>

    class ColeccionSuperItemAdapter extends RecyclerView.Adapter<ColeccionSuperItemAdapter.ColeccionSuperItemViewHolder>
    {
        private List<Item> mItemList;

        public ColeccionSuperItemAdapter(List<Item> items)
        {
            this.mItemList = items;
        }

        @Override
        public ColeccionSuperItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ColeccionSuperItemViewHolder(inflate(R.layout.coleccion_super_item_viewholder, parent));
        }

        @Override
        public void onBindViewHolder(ColeccionSuperItemViewHolder holder, final int position)
        {
            holder.setData(mItemList.get(position));
        }

        @Override
        public int getItemCount()
        {
            return mItemList != null ? mItemList.size() : 0;
        }

        /**
         * A null list is ignored. notifyDataSetChanged rebinds every row because no changed range
         * is tracked.
         */
        public void addItems(List<Item> items)
        {
            if(items != null)
            {
                mItemList.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public long getItemId(int position)
        {
            // The id equals the position, so an item keeps its id only while nothing is inserted
            // or removed before it.
            return position;
        }

        // Holder >>

        class ColeccionSuperItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            private ImageView   mImage;

            private View        mPromoCard;
            private TextView    mPromoText;

            private Item        mItem;

            public ColeccionSuperItemViewHolder(View view)
            {
                super(view);

                mImage      = view.findViewById(R.id.image);

                mPromoCard  = view.findViewById(R.id.promo_card);
                mPromoText  = view.findViewById(R.id.promo_text);
            }

            public void setData(Item item)
            {
                try
                {
                    mItem = item;

                    // Posting waits until the image view has been laid out, so getWidth and
                    // getHeight give the measured size used for the resized image URL rather than
                    // zero.
                    mImage.post(() ->
                    {
                        try
                        {
                            // Programs ("programa" or "program") that have a vertical preview, and
                            // videos, load the latest multimedia's vertical image, falling back to
                            // that multimedia's plain image. Every other item uses its own
                            // collection image with a poster fallback. For example, a "programa"
                            // item whose last multimedia has no vertical preview also fails the
                            // video test and takes the collection-image branch.
                            if(item.getLastMultimedia() != null &&
                                    item.getContentType() != null &&
                                    (item.getContentType().equals("programa") || item.getContentType().equals("program")) &&
                                    item.getLastMultimedia().getPreviews() != null && item.getLastMultimedia().getPreviews().getVertical() != null)
                            {
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s/vertical", item.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))
                                        .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s", item.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight())))
                                        .into(mImage);
                            }

                            else if(item.getLastMultimedia() != null &&
                                    item.getContentType() != null &&
                                    item.getContentType().equals("video"))
                            {
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s/vertical", item.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))
                                        .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s", item.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight())))
                                        .into(mImage);
                            }

                            else
                            {
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgCol", item.getId()), mImage.getWidth(), mImage.getHeight()))
                                        .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", item.getId()), mImage.getWidth(), mImage.getHeight())))
                                        .into(mImage);
                            }
                        }
                        catch(Exception ignored) {}
                    });

                    // The badge shows when there is a promo title, or when there is promo text and
                    // the section allows labels. Example: no title, text present and isNoLabels
                    // true hides the badge. The text prefers the title.
                    mPromoCard.setVisibility(item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE);
                    mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                    try
                    {
                        // Names the latest multimedia together with the item when there is one,
                        // otherwise the item alone. A formatting failure is caught here so the
                        // click listener is still set.
                        itemView.setContentDescription(item.getLastMultimedia() != null ? String.format(mContext.getString(R.string.accesibility_open_of), item.getLastMultimedia().getTitle(), item.getName()) : String.format(mContext.getString(R.string.accesibility_open), item.getName()));
                    }catch(Exception ignored) {}

                    itemView.setOnClickListener(this);
                }
                catch (Exception ignored) {}
            }

            @Override
            public void onClick(View view)
            {
                // Reports the click to the instrumentation tracker before navigating.
                ViewInstrumentation.onClick(view);
                // Opens the latest multimedia when present, otherwise the item itself; the subtype
                // comes only from the multimedia. mContext must be a MainActivity, or the cast
                // throws.
                if(mItem != null && mContext != null)
                    ((MainActivity) mContext).goDetail((mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getId(), (mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getContentType(), mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getSubType() : null);
            }
        }
    }
}
