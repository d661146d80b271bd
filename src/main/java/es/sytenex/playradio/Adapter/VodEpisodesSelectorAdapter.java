/*
 * Binds a list of episode Items to RecyclerView rows, highlighting the row at the selected
 * position and showing a download button whose icon follows each item's download state. The
 * constructor registers the adapter with VideoDownloadSingleton as a download listener. Its
 * progress, complete, error, delete and cancel callbacks edit mHashMapProgress and then rebind
 * every row. Tapping a row posts a VodPlayerPlayEvent on the default EventBus, while tapping the
 * download button passes the item to the singleton, which needs the adapter's Context to be a
 * BaseActivity.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownload;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownloadListener;
import es.sytenex.playradio.Event.VodPlayerPlayEvent;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.TextUtils;
import es.sytenex.playradio.Util.VideoDownloadedUtils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VodEpisodesSelectorAdapter extends RecyclerView.Adapter<VodEpisodesSelectorAdapter.VodEpisodesSelectorViewHolder> implements VideoActiveDownloadListener {

	private Context mContext;
	private List<Item> mItemList;
	private Item mSeason;
	private int mSelectedPosition;
	/**
	 * Keys are items with a download in progress; binding only checks whether a key is present and
	 * never reads the stored percentage, and lookups rely on Item's own equality.
	 */
	private HashMap<Item, Integer> mHashMapProgress;

	public VodEpisodesSelectorAdapter (Context context, List<Item> itemList, Item season, int selectedPosition) {
		mContext = context;
		mSeason = season;
		mItemList = itemList;
		mSelectedPosition = selectedPosition;
		mHashMapProgress = new HashMap<Item, Integer>();

		// Registering here, before any row is bound, lets progress callbacks reach this adapter
		// from the start.
		VideoDownloadSingleton.getInstance().putVideoActiveDownloadListener(this);
	}

	@Override
	public VodEpisodesSelectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new VodEpisodesSelectorViewHolder(inflate(R.layout.vod_episodes_selector_viewholder, parent));
	}

	@Override
	public void onBindViewHolder(VodEpisodesSelectorViewHolder holder, int position) {
		holder.setData(mItemList.get(position), position);
	}

	private View inflate (int id, ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(id, parent, false);
	}

	class VodEpisodesSelectorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private Item mItem;
		private ImageView mImage;
		private ImageView mPlay;
		private TextView mTitle;
		private TextView mSubtitle;
		private View mActualCorner;
		private ImageView mDownload;

		public VodEpisodesSelectorViewHolder(View itemView) {
			super(itemView);

			mImage = (ImageView) itemView.findViewById(R.id.image);
			mPlay = (ImageView) itemView.findViewById(R.id.play);
			mTitle = (TextView) itemView.findViewById(R.id.title);
			mSubtitle = (TextView) itemView.findViewById(R.id.subtitle);
			mActualCorner = (View) itemView.findViewById(R.id.actual_corner);
			mDownload = (ImageView) itemView.findViewById(R.id.download);
		}

		public void setData (Item item, int position) {
			mItem = item;

			//	Set texts
			mTitle.setText(item.getTitle());
			// The selected row's title is fully opaque and its subtitle is at 0.75, while every
			// other row uses 0.64 for both.
			mTitle.setAlpha(position == mSelectedPosition ? 1 : 0.64f);
			String description = item.getDescription() != null ? TextUtils.stripHtml(item.getDescription()) : "";
			mSubtitle.setText(description);
			mSubtitle.setAlpha(position == mSelectedPosition ? 0.75f : 0.64f);

			//	Load image on view rendered
			mImage.post(() -> {
				try {
					// Running inside post lets the ImageView be laid out first, so its measured
					// width and height can size the resizer URL; any failure is swallowed and the
					// view keeps its previous image.
					RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/v/%s", item.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
				} catch (Exception e) {

				}
			});
			// The play icon is hidden and the corner marker is shown only on the selected row.
			mPlay.setVisibility(position == mSelectedPosition ? View.GONE : View.VISIBLE);
			mImage.setAlpha(position == mSelectedPosition ? 1: 0.77f);
			mActualCorner.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.GONE);

			//	Show/hide download icon and set listeners
			if (item.isNotDownloadable() || (item.isPaidContent() && !GigyaUtils.isLogin() && !PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_active_subscription", false)) || (item.getType() != null && item.getType().getId() != 39816)) {
				// The button is hidden when the item is not downloadable, when it is paid content
				// and the user is neither logged in nor flagged with an active subscription, or
				// when it has a type whose id is not 39816; a null type does not hide it.
				mDownload.setVisibility(View.GONE);
			} else {
				boolean itemIsDownloaded = VideoDownloadedUtils.existVideoDownloadedDastabaseItem(mContext, mItem.getId());
				mDownload.setVisibility(View.VISIBLE);
				// The icon is chosen in priority order: an in-progress entry gives the close icon,
				// otherwise a database record gives the delete icon, otherwise the download icon.
				// For example, an item that is downloaded and also has a progress entry shows the
				// close icon.
				mDownload.setImageResource(mHashMapProgress != null && mHashMapProgress.containsKey(mItem) ? R.drawable.icono_cerrar : itemIsDownloaded ? R.drawable.icono_borrar : R.drawable.icono_menu_descarga);
				mDownload.setOnClickListener(this);
			}

			// Set listener
			itemView.setOnClickListener(this);

			//	ContentDescription
			itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
				@Override
				public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
					super.onInitializeAccessibilityNodeInfo(host, info);
					info.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle() != null ? item.getTitle() : ""));
				}
			});

			//	Download button ContentDescription
			mDownload.setAccessibilityDelegate(new View.AccessibilityDelegate() {
				@Override
				public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
					super.onInitializeAccessibilityNodeInfo(host, info);
					// This is evaluated when node info is requested, so it reflects the current
					// state. Unlike the icon, it checks the database first, so a downloaded item
					// with a progress entry is announced as delete.
					info.setContentDescription(VideoDownloadedUtils.existVideoDownloadedDastabaseItem(mContext, mItem.getId()) ? mContext.getString(R.string.accesibility_delete) : mHashMapProgress != null && mHashMapProgress.containsKey(item) ? mContext.getString(R.string.accesibility_cancel_download) : mContext.getString(R.string.accesibility_download));
				}
			});
		}

		//	Interfaces
		@Override
		public void onClick(View view) {
			//	Instrumentation
			ViewInstrumentation.onClick(view);
			int id = view.getId();
			if (R.id.download == id) {
				// This cast throws unless the context is a BaseActivity whose application is an
				// RTVEAudioApp; the singleton decides whether to start, cancel or delete the
				// download.
				VideoDownloadSingleton.getInstance().checkVideoDownloadsCases(((RTVEAudioApp) ((BaseActivity) mContext).getApplication()), (BaseActivity) mContext, mItem);
			} else {
				if (mItem != null && mItemList != null && mContext != null) {
					// Sends the clicked item together with the season and the full list, so a
					// receiver has the whole episode set.
					VodPlayerPlayEvent event = new VodPlayerPlayEvent(mItem, mSeason, mItemList);
					try {
						EventBus.getDefault().post(event);
					} catch (Exception e) {

					}
				}
			}
		}
	}

	//	Interface
	@Override
	public int getItemCount() {
		return mItemList != null ? mItemList.size() : 0;
	}

	//	Aux
	private Item getItemFromList (Item item) {
		// Runs a linear search by id and stops at the first match; it returns null for a null
		// list, a null item, a null id, or no match.
		Item result = null;
		if (mItemList != null && item != null && item.getId() != null) {
			boolean found = false;
			for (int i = 0; i < mItemList.size() && !found; i++) {
				if (mItemList.get(i).getId() != null && mItemList.get(i).getId().equals(item.getId())) {
					found = true;
					result = mItemList.get(i);
				}
			}
		}
		return result;
	}

	//	Listeners
	@Override
	public void onVideoDownloadProgressUpdate(VideoActiveDownload videoActiveDownload, int progress) {
		try {
			// Each update replaces the item's entry and rebinds every row, so the icon switches to
			// close on the first update.
			mHashMapProgress.put(videoActiveDownload.getApiItem(), progress);
			notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	@Override
	public void onVideoDownloadComplete(VideoActiveDownload videoActiveDownload) {
		try {
			// Removing the entry lets the row fall back to the delete or download icon, depending
			// on the database record.
			mHashMapProgress.remove(videoActiveDownload.getApiItem());
			notifyDataSetChanged();
		} catch (Exception e) {

		}

	}

	@Override
	public void onVideoDownloadError(VideoActiveDownload videoActiveDownload) {
		try {
			// Handled the same way as completion, so the row returns to the download icon unless a
			// database record exists.
			mHashMapProgress.remove(videoActiveDownload.getApiItem());
			notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	@Override
	public void onVideoDownloadDelete(Item apiItem) {
		try {
			mHashMapProgress.remove(apiItem);
			notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	@Override
	public void onVideoDownloadsCancel() {
		try {
			// A cancel of all downloads clears every entry at once.
			mHashMapProgress.clear();
			notifyDataSetChanged();
		} catch (Exception e){

		}
	}

	@Override
	public long getItemId(int position) {
		// Uses the adapter position as the row id.
		return position;
	}
}
