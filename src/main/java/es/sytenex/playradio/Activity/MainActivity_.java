/*
 * Binds the main screen's layout to the fields of MainActivity, wires each clickable view to a
 * handler method on the activity, reads launch options from intent extras, and moves a set of
 * navigation and visibility calls onto the main thread. Extras are copied into inherited fields
 * before the parent onCreate runs. Views are looked up and listeners attached in onViewChanged,
 * which runs whenever a content view is set, and afterViews is called only once all of that is
 * done. IntentBuilder_ writes extras under the same keys that injectExtras_ reads, so both sides
 * must use the constants declared here.
 */
package es.sytenex.playradio.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.SubType;
import es.sytenex.playradio.Player.LiveAudioPlayer;
import es.sytenex.playradio.Player.LiveAudioPlayerMaxi;
import es.sytenex.playradio.Player.VodAudioPlayer;
import es.sytenex.playradio.Player.VodAudioPlayerMaxi;
import es.sytenex.playradio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Final subclass of MainActivity that supplies view binding, extra injection and main-thread
 * dispatch; it must be the class that is launched, because the parent alone never fills these
 * fields.
 */
public final class MainActivity_
    extends MainActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_ (which writes them) and injectExtras_ (which reads
     * them); renaming one changes both sides at once, but intents built elsewhere with literal
     * keys would stop being read.
     */
    public final static String DEEPLINK_DATA_EXTRA = "deeplinkData";
    public final static String DEEPLINK_TYPE_EXTRA = "deeplinkType";
    public final static String GO_TO_DOWNLOADS_AT_INIT_EXTRA = "goToDownloadsAtInit";
    public final static String NOTIFICATION_TITLE_EXTRA = "notificationTitle";
    public final static String NOTIFICATION_MESSAGE_EXTRA = "notificationMessage";
    public final static String NOTIFICATION_SOURCE_EXTRA = "notificationSource";
    public final static String NOTIFICATION_TYPE_EXTRA = "notificationType";
    public final static String NOTIFICATION_IMAGE_EXTRA = "notificationImage";
    public final static String SHORTCUT_EXTRA = "shortcut";
    /**
     * Notifier owned by this instance; onCreate makes it the current one while init_ runs, so the
     * listener registered there lands here and fires on each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance store behind getBean and putBean, keyed by class, holding at most one object
     * per key.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier as the current one and keeps the old one so it can be
        // put back; the static registration in init_ goes to whichever notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the parent's onCreate already sees
        // deeplink, notification and shortcut values taken from the launch intent.
        init_(savedInstanceState);
        // At this point no layout has been set, so the view fields read in onViewChanged are still
        // unset while the parent's onCreate runs.
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so later registrations in other components do not reach
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout calls notifyViewChanged, which calls onViewChanged and binds every
        // view; the layout comes after super.onCreate, so the parent code cannot rely on bound
        // views or on afterViews having run.
        setContentView(R.layout.main_activity);
    }

    /**
     * Lookup used by onViewChanged for every view; it returns null when the id is not in the
     * current layout, and each optional view below is checked for that.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Registers this activity for view-change callbacks and copies the launch extras; it relies on
     * onCreate having swapped in this instance's notifier first.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each setContentView overload calls the parent first, so the views exist, and then notifies,
     * so any new layout is bound again and afterViews runs again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Same order as the other overloads: install the view, then rebind fields and listeners
     * through onViewChanged.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Same order as the other overloads: install the view, then rebind fields and listeners
     * through onViewChanged.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Starts a builder whose intent targets this class; chain the extra setters, then start it.
     */
    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    /**
     * Builder for launches from a support fragment; a result requested through it goes back to
     * that fragment and not to its activity.
     */
    public static MainActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns the object stored under the given class, or null if none was put; the cast is
     * unchecked, so the stored object is trusted to match its key.
     */
    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    /**
     * Stores or replaces the object kept under the given class.
     */
    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Runs after each content view change: assigns every inherited view field, collects the
     * bottom-menu icons, labels and items into lists, attaches click listeners, and calls
     * afterViews last. Each cast throws ClassCastException if the layout puts a different view
     * type under that id, and a field whose id is absent stays null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned straight from the lookup, so any of them can be null if the current
        // layout lacks the id; code in MainActivity that uses them must allow for that.
        mFrameLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.frame_layout));
        mBottonMenuContainer = hasViews.internalFindViewById(R.id.bottom_menu_container);
        mFragmentShadow = hasViews.internalFindViewById(R.id.fragment_shadow);
        mLiveAudioPlayer = ((LiveAudioPlayer) hasViews.internalFindViewById(R.id.live_audio_player));
        mVodAudioPlayer = ((VodAudioPlayer) hasViews.internalFindViewById(R.id.vod_audio_player));
        mVodAudioPlayerMaxi = ((VodAudioPlayerMaxi) hasViews.internalFindViewById(R.id.vod_audio_player_maxi));
        mLiveAudioPlayerMaxi = ((LiveAudioPlayerMaxi) hasViews.internalFindViewById(R.id.live_audio_player_maxi));
        mDownloadsDeleteInclude = hasViews.internalFindViewById(R.id.downloads_fragment_delete_include);
        mDownloadsDeleteTitle = ((TextView) hasViews.internalFindViewById(R.id.downloads_delete_title));
        mDownloadsDeleteAll = ((TextView) hasViews.internalFindViewById(R.id.downloads_delete_all));
        mDownloadsDeleteAllCheck = ((ImageView) hasViews.internalFindViewById(R.id.downloads_delete_all_check));
        mDownloadsFilterInclude = hasViews.internalFindViewById(R.id.downloads_fragment_filter_include);
        mDownloadsFilterTitle = ((TextView) hasViews.internalFindViewById(R.id.downloads_filter_title));
        mOrderByDownloadDateAsc = ((TextView) hasViews.internalFindViewById(R.id.order_by_download_date_asc));
        mOrderByDownloadDateAscCheck = ((ImageView) hasViews.internalFindViewById(R.id.order_by_download_date_asc_check));
        mOrderByDownloadDateDesc = ((TextView) hasViews.internalFindViewById(R.id.order_by_download_date_desc));
        mOrderByDownloadDateDescCheck = ((ImageView) hasViews.internalFindViewById(R.id.order_by_download_date_desc_check));
        mAZSelectorInclude = hasViews.internalFindViewById(R.id.az_fragment_selector_include);
        mAZSelectorTitle = ((TextView) hasViews.internalFindViewById(R.id.az_selector_title));
        mAZSelectorWheelPicker = ((WheelPicker) hasViews.internalFindViewById(R.id.az_selector_wheel_picker));
        mProgramYearMonthInclude = hasViews.internalFindViewById(R.id.program_fragment_age_month_include);
        mYearMonthYearPicker = ((WheelYearPicker) hasViews.internalFindViewById(R.id.program_year_month_year_picker));
        mYearMonthMonthPicker = ((WheelPicker) hasViews.internalFindViewById(R.id.program_year_month_month_picker));
        mProgramSeasonsInclude = hasViews.internalFindViewById(R.id.program_fragment_seasons_include);
        mProgramSeasonsWheelPicker = ((RecyclerView) hasViews.internalFindViewById(R.id.program_seasons_wheel_picker));
        mProgramSeasonsTitle = ((TextView) hasViews.internalFindViewById(R.id.program_seasons_title));
        mMultimediaMenuInclude = hasViews.internalFindViewById(R.id.multimedia_menu_include);
        mMultimediaMenuTitle = ((TextView) hasViews.internalFindViewById(R.id.multimedia_menu_title));
        mMultimediaMenuSubtitle = ((TextView) hasViews.internalFindViewById(R.id.multimedia_menu_subtitle));
        mMultimediaMenuDescription = ((TextView) hasViews.internalFindViewById(R.id.multimedia_menu_description));
        mMultimediaMenuDownload = ((TextView) hasViews.internalFindViewById(R.id.multimedia_menu_download));
        mMultimediaMenuListAdd = ((TextView) hasViews.internalFindViewById(R.id.multimedia_menu_list_add));
        mMultimediaMenuListIcon = ((ImageView) hasViews.internalFindViewById(R.id.multimedia_menu_list_icon));
        mMultimediaMenuDownloadIcon = ((ImageView) hasViews.internalFindViewById(R.id.multimedia_menu_download_icon));
        mProgramMenuFavIcon = ((ImageView) hasViews.internalFindViewById(R.id.program_fav_menu_icon));
        mProgramFavMenuAdd = ((TextView) hasViews.internalFindViewById(R.id.program_fav_menu_add));
        mMultimediaMenuInfoIcon = ((ImageView) hasViews.internalFindViewById(R.id.multimedia_menu_info_icon));
        mMultimediaMenuInfo = ((TextView) hasViews.internalFindViewById(R.id.multimedia_menu_info));
        mConfigTempInclude = hasViews.internalFindViewById(R.id.config_fragment_temporizator_include);
        mConfigTempHourPicker = ((WheelPicker) hasViews.internalFindViewById(R.id.config_fragment_temp_hour_picker));
        mConfigTempMinutePicker = ((WheelPicker) hasViews.internalFindViewById(R.id.config_fragment_temp_minute_picker));
        mProgramaFragmentSearchInclude = hasViews.internalFindViewById(R.id.programa_fragment_search_include);
        mProgramaFragmentSearchTitle = ((TextView) hasViews.internalFindViewById(R.id.programa_fragment_search_title));
        mProgramaFragmentSearchText = ((EditText) hasViews.internalFindViewById(R.id.programa_fragment_search_text));
        mProgramaFragmentSearchNumber = ((EditText) hasViews.internalFindViewById(R.id.programa_fragment_search_number));
        mProgramaFragmentSearchNumberContainer = hasViews.internalFindViewById(R.id.programa_fragment_search_number_container);
        mProgramaFragmentSearchNumberInfo = hasViews.internalFindViewById(R.id.programa_fragment_search_number_info);
        mProgramaFragmentSearchDateContainer = hasViews.internalFindViewById(R.id.programa_fragment_search_date_container);
        mProgramaFragmentSearchDate = ((TextView) hasViews.internalFindViewById(R.id.programa_fragment_search_date));
        mAudioPlayerPlaybackSpeedInclude = hasViews.internalFindViewById(R.id.audioplayer_playback_speed_include);
        mAudioPlayerPlaybackSpeed05 = ((TextView) hasViews.internalFindViewById(R.id.audioplayer_playback_speed_0_5));
        mAudioPlayerPlaybackSpeed075 = ((TextView) hasViews.internalFindViewById(R.id.audioplayer_playback_speed_0_75));
        mAudioPlayerPlaybackSpeed1 = ((TextView) hasViews.internalFindViewById(R.id.audioplayer_playback_speed_1));
        mAudioPlayerPlaybackSpeed125 = ((TextView) hasViews.internalFindViewById(R.id.audioplayer_playback_speed_125));
        mAudioPlayerPlaybackSpeed15 = ((TextView) hasViews.internalFindViewById(R.id.audioplayer_playback_speed_15));
        // Builds three parallel lists for the bottom menu in a fixed order: home, my list,
        // downloads, search, menu. Null lookups are skipped, so a missing view shifts the later
        // indexes: if my_list_icon is absent, download_icon ends up at index 1 in the icon list
        // while download_text stays at index 2 in the text list.
        ArrayList<View> _Icons = new ArrayList<View>();
        View view0 = hasViews.internalFindViewById(R.id.home_icon);
        View view1 = hasViews.internalFindViewById(R.id.my_list_icon);
        View view2 = hasViews.internalFindViewById(R.id.download_icon);
        View view3 = hasViews.internalFindViewById(R.id.search_icon);
        View view4 = hasViews.internalFindViewById(R.id.menu_icon);
        ArrayList<TextView> _Texts = new ArrayList<TextView>();
        TextView text0 = ((TextView) hasViews.internalFindViewById(R.id.home_text));
        TextView text1 = ((TextView) hasViews.internalFindViewById(R.id.my_list_text));
        TextView text2 = ((TextView) hasViews.internalFindViewById(R.id.download_text));
        TextView text3 = ((TextView) hasViews.internalFindViewById(R.id.search_text));
        TextView text4 = ((TextView) hasViews.internalFindViewById(R.id.menu_text));
        ArrayList<View> _Views = new ArrayList<View>();
        View menu0 = hasViews.internalFindViewById(R.id.home);
        View menu1 = hasViews.internalFindViewById(R.id.my_list);
        View menu2 = hasViews.internalFindViewById(R.id.downloads);
        View menu3 = hasViews.internalFindViewById(R.id.search);
        View menu4 = hasViews.internalFindViewById(R.id.menu);
        // These views are needed only to receive click listeners, so they are held in locals and
        // not kept in fields.
        View view5 = hasViews.internalFindViewById(R.id.downloads_delete_delete);
        View view6 = hasViews.internalFindViewById(R.id.downloads_delete_all_container);
        View view7 = hasViews.internalFindViewById(R.id.downloads_delete_cancel);
        View view8 = hasViews.internalFindViewById(R.id.downloads_delete_close);
        View view9 = hasViews.internalFindViewById(R.id.downloads_filter_accept);
        View view10 = hasViews.internalFindViewById(R.id.order_by_download_date_asc_container);
        View view11 = hasViews.internalFindViewById(R.id.order_by_download_date_desc_container);
        View view12 = hasViews.internalFindViewById(R.id.downloads_filter_cancel);
        View view13 = hasViews.internalFindViewById(R.id.downloads_filter_close);
        View view14 = hasViews.internalFindViewById(R.id.az_selector_accept);
        View view15 = hasViews.internalFindViewById(R.id.az_selector_cancel);
        View view16 = hasViews.internalFindViewById(R.id.az_selector_close);
        View view17 = hasViews.internalFindViewById(R.id.program_year_month_accept);
        View view18 = hasViews.internalFindViewById(R.id.program_year_month_cancel);
        View view19 = hasViews.internalFindViewById(R.id.program_year_month_close);
        View view20 = hasViews.internalFindViewById(R.id.program_seasons_cancel);
        View view21 = hasViews.internalFindViewById(R.id.program_seasons_accept);
        View view22 = hasViews.internalFindViewById(R.id.program_seasons_close);
        View view23 = hasViews.internalFindViewById(R.id.multimedia_menu_share);
        View view24 = hasViews.internalFindViewById(R.id.multimedia_menu_close);
        View view25 = hasViews.internalFindViewById(R.id.config_fragment_temp_accept);
        View view26 = hasViews.internalFindViewById(R.id.config_fragment_temp_cancel);
        View view27 = hasViews.internalFindViewById(R.id.config_fragment_temp_close);
        View view28 = hasViews.internalFindViewById(R.id.programa_fragment_search);
        View view29 = hasViews.internalFindViewById(R.id.programa_fragment_search_cancel);
        View view30 = hasViews.internalFindViewById(R.id.programa_fragment_search_close);
        View view31 = hasViews.internalFindViewById(R.id.programa_fragment_search_text_glass);
        View view32 = hasViews.internalFindViewById(R.id.programa_fragment_search_number_glass);
        View view33 = hasViews.internalFindViewById(R.id.audioplayer_playback_speed_close);
        View view34 = hasViews.internalFindViewById(R.id.audioplayer_playback_speed_cancel);
        // Only views that were found go into the lists, so each list holds between zero and five
        // entries.
        if (view0 != null) {
            _Icons.add(view0);
        }
        if (view1 != null) {
            _Icons.add(view1);
        }
        if (view2 != null) {
            _Icons.add(view2);
        }
        if (view3 != null) {
            _Icons.add(view3);
        }
        if (view4 != null) {
            _Icons.add(view4);
        }
        if (text0 != null) {
            _Texts.add(text0);
        }
        if (text1 != null) {
            _Texts.add(text1);
        }
        if (text2 != null) {
            _Texts.add(text2);
        }
        if (text3 != null) {
            _Texts.add(text3);
        }
        if (text4 != null) {
            _Texts.add(text4);
        }
        // Each menu item found is added to the menu list and gets a listener that opens its
        // section; an item that is absent gets neither.
        if (menu0 != null) {
            _Views.add(menu0);
            menu0.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Every listener in this method first passes the view to
                    // ViewInstrumentation.onClick and only then calls the activity handler, so the
                    // hook sees the click even if the handler throws.
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.goPortadaFragment();
                }

            }
            );
        }
        if (menu1 != null) {
            _Views.add(menu1);
            menu1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.goListFragment();
                }

            }
            );
        }
        if (menu2 != null) {
            _Views.add(menu2);
            menu2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.goDownloadsFragment();
                }

            }
            );
        }
        if (menu3 != null) {
            _Views.add(menu3);
            menu3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.goSearchFragment();
                }

            }
            );
        }
        if (menu4 != null) {
            _Views.add(menu4);
            menu4.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.goMenuFragment();
                }

            }
            );
        }
        // The shadow behind overlays gets its own click handler, using the field assigned above
        // instead of a separate lookup.
        if (mFragmentShadow != null) {
            mFragmentShadow.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickFragmentShadow();
                }

            }
            );
        }
        // The blocks from here on pair each button of the downloads, A to Z, year and month,
        // seasons, multimedia menu, timer, search and playback-speed overlays with one handler
        // method; a button missing from the layout is silently left without a listener.
        if (view5 != null) {
            view5.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickDownloadsDeleteDelete();
                }

            }
            );
        }
        if (view6 != null) {
            view6.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickDownloadsDeleteAllContainer();
                }

            }
            );
        }
        if (view7 != null) {
            view7.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickDownloadsDeleteCancel();
                }

            }
            );
        }
        if (view8 != null) {
            view8.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickDownloadsDeleteClose();
                }

            }
            );
        }
        if (view9 != null) {
            view9.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickDownloadsFilterAccept();
                }

            }
            );
        }
        if (view10 != null) {
            view10.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickDownloadsOrderByDownloadDateAscContainer();
                }

            }
            );
        }
        if (view11 != null) {
            view11.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickDownloadsOrderByDownloadDateDescContainer();
                }

            }
            );
        }
        if (view12 != null) {
            view12.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickDownloadsFilterCancel();
                }

            }
            );
        }
        if (view13 != null) {
            view13.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickDownloadsFilterClose();
                }

            }
            );
        }
        if (view14 != null) {
            view14.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickAZSelectorAccept();
                }

            }
            );
        }
        if (view15 != null) {
            view15.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickAZSelectorCancel();
                }

            }
            );
        }
        if (view16 != null) {
            view16.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickAZSelectorClose();
                }

            }
            );
        }
        if (view17 != null) {
            view17.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickProgramYearMonthAccept();
                }

            }
            );
        }
        if (view18 != null) {
            view18.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickProgramYearMonthCancel();
                }

            }
            );
        }
        if (view19 != null) {
            view19.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickProgramYearMonthClose();
                }

            }
            );
        }
        if (view20 != null) {
            view20.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickProgramSeasonsCancel();
                }

            }
            );
        }
        if (view21 != null) {
            view21.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickProgramSeasonsAccept();
                }

            }
            );
        }
        if (view22 != null) {
            view22.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickProgramSeasonsClose();
                }

            }
            );
        }
        // These listeners sit on views that are also kept as fields, so MainActivity can change
        // their text or state while clicks still go to the same handler.
        if (mMultimediaMenuListAdd != null) {
            mMultimediaMenuListAdd.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickMultimediaMenuAdd();
                }

            }
            );
        }
        if (mProgramFavMenuAdd != null) {
            mProgramFavMenuAdd.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickProgramFavMenuAdd();
                }

            }
            );
        }
        if (view23 != null) {
            view23.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickMultimediaMenuShare();
                }

            }
            );
        }
        if (mMultimediaMenuDownload != null) {
            mMultimediaMenuDownload.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickMultimediaMenuDownload();
                }

            }
            );
        }
        if (mMultimediaMenuInfo != null) {
            mMultimediaMenuInfo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickMultimediaMenuInfo();
                }

            }
            );
        }
        if (view24 != null) {
            view24.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickMultimediaMenuClose();
                }

            }
            );
        }
        if (view25 != null) {
            view25.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickConfigTempAccept();
                }

            }
            );
        }
        if (view26 != null) {
            view26.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickConfigTempCancel();
                }

            }
            );
        }
        if (view27 != null) {
            view27.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickConfigTempClose();
                }

            }
            );
        }
        // The search date row is itself clickable and calls its own handler, separate from the two
        // glass buttons below.
        if (mProgramaFragmentSearchDateContainer != null) {
            mProgramaFragmentSearchDateContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickProgramaFragmentSearchDateContainer();
                }

            }
            );
        }
        if (view28 != null) {
            view28.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickProgramaFragmentSearch();
                }

            }
            );
        }
        if (view29 != null) {
            view29.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickProgramaFragmentSearchCancel();
                }

            }
            );
        }
        if (view30 != null) {
            view30.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickProgramaFragmentSearchClose();
                }

            }
            );
        }
        if (view31 != null) {
            view31.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickProgramaFragmentSearchTextGlass();
                }

            }
            );
        }
        if (view32 != null) {
            view32.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickProgramaFragmentSearchNumberGlass();
                }

            }
            );
        }
        // Each speed option has its own handler; the speed each one applies is decided in
        // MainActivity, not here.
        if (mAudioPlayerPlaybackSpeed05 != null) {
            mAudioPlayerPlaybackSpeed05.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickAudioPlayerPlaybackSpeed05();
                }

            }
            );
        }
        if (mAudioPlayerPlaybackSpeed075 != null) {
            mAudioPlayerPlaybackSpeed075.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickAudioPlayerPlaybackSpeed075();
                }

            }
            );
        }
        if (mAudioPlayerPlaybackSpeed1 != null) {
            mAudioPlayerPlaybackSpeed1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickAudioPlayerPlaybackSpeed1();
                }

            }
            );
        }
        if (mAudioPlayerPlaybackSpeed125 != null) {
            mAudioPlayerPlaybackSpeed125.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickAudioPlayerPlaybackSpeed125();
                }

            }
            );
        }
        if (mAudioPlayerPlaybackSpeed15 != null) {
            mAudioPlayerPlaybackSpeed15.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickAudioPlayerPlaybackSpeed15();
                }

            }
            );
        }
        if (view33 != null) {
            view33.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickAudioPlayerPlaybackSpeedClose();
                }

            }
            );
        }
        if (view34 != null) {
            view34.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    MainActivity_.this.clickAudioPlayerPlaybackSpeedCancel();
                }

            }
            );
        }
        // The lists are assigned only after all lookups are done, so code that reads them never
        // sees a list that is still being filled.
        mMenuIcons = _Icons;
        mMenuTexts = _Texts;
        mMenuViews = _Views;
        // Called last so that every field, list and listener is in place before afterViews runs;
        // since onViewChanged runs on each setContentView, afterViews runs again on each one too.
        afterViews();
    }

    /**
     * Copies launch extras into the inherited fields. Only keys that are present are read, so a
     * field keeps its earlier value, or its default, when the intent lacks that key.
     */
    private void injectExtras_() {
        // getExtras returns null when the intent carries no extras, which the next check handles
        // by leaving every field unchanged.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // containsKey is true even for a key stored with a null value, so a null string sent
            // by the caller overwrites any earlier value with null.
            if (extras_.containsKey(DEEPLINK_DATA_EXTRA)) {
                deeplinkData = extras_.getString(DEEPLINK_DATA_EXTRA);
            }
            if (extras_.containsKey(DEEPLINK_TYPE_EXTRA)) {
                // If the key holds a value that is not an int, Bundle.getInt returns 0 and logs a
                // warning rather than throwing, so deeplinkType becomes 0.
                deeplinkType = extras_.getInt(DEEPLINK_TYPE_EXTRA);
            }
            if (extras_.containsKey(GO_TO_DOWNLOADS_AT_INIT_EXTRA)) {
                goToDownloadsAtInit = extras_.getBoolean(GO_TO_DOWNLOADS_AT_INIT_EXTRA);
            }
            if (extras_.containsKey(NOTIFICATION_TITLE_EXTRA)) {
                notificationTitle = extras_.getString(NOTIFICATION_TITLE_EXTRA);
            }
            if (extras_.containsKey(NOTIFICATION_MESSAGE_EXTRA)) {
                notificationMessage = extras_.getString(NOTIFICATION_MESSAGE_EXTRA);
            }
            if (extras_.containsKey(NOTIFICATION_SOURCE_EXTRA)) {
                notificationSource = extras_.getString(NOTIFICATION_SOURCE_EXTRA);
            }
            if (extras_.containsKey(NOTIFICATION_TYPE_EXTRA)) {
                notificationType = extras_.getString(NOTIFICATION_TYPE_EXTRA);
            }
            if (extras_.containsKey(NOTIFICATION_IMAGE_EXTRA)) {
                notificationImage = extras_.getString(NOTIFICATION_IMAGE_EXTRA);
            }
            if (extras_.containsKey(SHORTCUT_EXTRA)) {
                shortcut = extras_.getString(SHORTCUT_EXTRA);
            }
        }
    }

    /**
     * Replacing the intent also injects its extras again. Example: the first intent set shortcut
     * and the new one only sets deeplinkData; deeplinkData changes, and shortcut keeps its value
     * from the first intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        // The parent stores the intent first so that getIntent inside injectExtras_ returns the
        // new one.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Each override from here on posts the parent method to the main thread through
     * UiThreadExecutor with zero delay, so it can be called from any thread; the call returns at
     * once and the work happens later on the main looper, so the caller must not expect its effect
     * to be visible on return.
     */
    @Override
    public void showIndeterminateProgressDialog(final boolean pressBackToCancel) {
        // Arguments are declared final so that the posted Runnable can capture them; the parent
        // method receives exactly the values passed in.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.showIndeterminateProgressDialog(pressBackToCancel);
            }

        }
        , 0L);
    }

    /**
     * Opening the detail screen is a fragment transaction, and this makes sure the parent method
     * that does it runs on the main thread whatever thread calls it.
     */
    @Override
    public void goVideoDetalleFragment(final String itemId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.goVideoDetalleFragment(itemId);
            }

        }
        , 0L);
    }

    @Override
    public void goProgramaRadioFragment(final String programUrl, final String season, final SubType newSubType) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.goProgramaRadioFragment(programUrl, season, newSubType);
            }

        }
        , 0L);
    }

    @Override
    public void goViewAllFragment(final String titleItem, final String urlCarrusel, final int position) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.goViewAllFragment(titleItem, urlCarrusel, position);
            }

        }
        , 0L);
    }

    @Override
    public void goDirectosFragment(final String urlLive) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.goDirectosFragment(urlLive);
            }

        }
        , 0L);
    }

    @Override
    public void goParrilla(final String scheduleUrl) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.goParrilla(scheduleUrl);
            }

        }
        , 0L);
    }

    @Override
    public void goGuiaTVFragmentTablet(final String gridBtnUrl) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.goGuiaTVFragmentTablet(gridBtnUrl);
            }

        }
        , 0L);
    }

    @Override
    public void goAZFragment(final String indexUrl) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.goAZFragment(indexUrl);
            }

        }
        , 0L);
    }

    /**
     * Visibility changes touch views, so they are posted to the main thread like the navigation
     * calls above.
     */
    @Override
    public void setVisibilityOfVodAudioPlayerMaxi(final boolean visibility) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.setVisibilityOfVodAudioPlayerMaxi(visibility);
            }

        }
        , 0L);
    }

    @Override
    public void setVisibilityOfLiveAudioPlayerMaxi(final boolean visibility) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.setVisibilityOfLiveAudioPlayerMaxi(visibility);
            }

        }
        , 0L);
    }

    /**
     * The resume call on the current fragment is also deferred to the main thread, so it runs
     * after whatever work the caller is doing at that moment.
     */
    @Override
    public void callActualFragmentResume() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.callActualFragmentResume();
            }

        }
        , 0L);
    }

    /**
     * Both the item and the visibility flag are captured when the call is made; later changes to
     * the flag variable in the caller do not affect the posted call, but changes made inside the
     * same Item object before the task runs are seen by it.
     */
    @Override
    public void setVisibilityOfMultimediaMenuInclude(final Item item, final boolean actualVisibility) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.setVisibilityOfMultimediaMenuInclude(item, actualVisibility);
            }

        }
        , 0L);
    }

    @Override
    public void setMultimediaMenuListAdd(final boolean idAdded) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.setMultimediaMenuListAdd(idAdded);
            }

        }
        , 0L);
    }

    @Override
    public void setMultimediaMenuFav(final boolean isFavorite) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.setMultimediaMenuFav(isFavorite);
            }

        }
        , 0L);
    }

    @Override
    public void setVisibilityOfAudioPlayerSpeedInclude(final boolean visibility) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.setVisibilityOfAudioPlayerSpeedInclude(visibility);
            }

        }
        , 0L);
    }

    /**
     * Fluent builder for intents that open this activity; each extra setter returns the builder so
     * the calls can be chained before start or startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; when it is not null, startForResult starts the
         * activity from the fragment so the result comes back to it.
         */
        private Fragment fragmentSupport_;

        /**
         * Intent target is MainActivity_, so the binding and extra injection above run when it
         * opens.
         */
        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * Uses the fragment's host activity as context, so the fragment must be attached when the
         * builder is made.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks how to launch by origin: from the fragment if one was given, else from the
         * activity with any options set on the builder, else with a plain startActivity from the
         * context, in which case no result is delivered.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment branch passes no options, so options set on the builder are not used on
            // this path.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // Only an Activity can receive a result, so it is the only branch that passes
                // requestCode together with the stored options.
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                }
                else {
                    // Any other context, such as an application context, just starts the activity;
                    // requestCode is not used here.
                    context.startActivity(intent);
                }
            }
            // The returned starter wraps the same context so the caller can chain a follow-up such
            // as a transition after launch.
            return new PostActivityStarter(context);
        }

        /**
         * Stores the deeplink string under the key that injectExtras_ reads into deeplinkData.
         */
        public MainActivity_.IntentBuilder_ deeplinkData(String deeplinkData) {
            return super.extra(DEEPLINK_DATA_EXTRA, deeplinkData);
        }

        /**
         * Stored as an int, matching the getInt used by injectExtras_; storing it under another
         * type would make the reader get 0.
         */
        public MainActivity_.IntentBuilder_ deeplinkType(int deeplinkType) {
            return super.extra(DEEPLINK_TYPE_EXTRA, deeplinkType);
        }

        /**
         * Stored as a boolean that injectExtras_ reads into goToDownloadsAtInit; when it is not
         * set, the field keeps its default.
         */
        public MainActivity_.IntentBuilder_ goToDownloadsAtInit(boolean goToDownloadsAtInit) {
            return super.extra(GO_TO_DOWNLOADS_AT_INIT_EXTRA, goToDownloadsAtInit);
        }

        /**
         * The notification setters each store one string under their matching key, and each is
         * read back separately, so any subset can be sent.
         */
        public MainActivity_.IntentBuilder_ notificationTitle(String notificationTitle) {
            return super.extra(NOTIFICATION_TITLE_EXTRA, notificationTitle);
        }

        public MainActivity_.IntentBuilder_ notificationMessage(String notificationMessage) {
            return super.extra(NOTIFICATION_MESSAGE_EXTRA, notificationMessage);
        }

        public MainActivity_.IntentBuilder_ notificationSource(String notificationSource) {
            return super.extra(NOTIFICATION_SOURCE_EXTRA, notificationSource);
        }

        public MainActivity_.IntentBuilder_ notificationType(String notificationType) {
            return super.extra(NOTIFICATION_TYPE_EXTRA, notificationType);
        }

        public MainActivity_.IntentBuilder_ notificationImage(String notificationImage) {
            return super.extra(NOTIFICATION_IMAGE_EXTRA, notificationImage);
        }

        /**
         * Stores the shortcut string that injectExtras_ copies into shortcut when the activity is
         * created or its intent is replaced.
         */
        public MainActivity_.IntentBuilder_ shortcut(String shortcut) {
            return super.extra(SHORTCUT_EXTRA, shortcut);
        }

    }

}
