/*
 * Shows an A-Z browser that loads a list of items for one channel or category taken from the app's
 * structure configuration, then filters that list by the first letter of each title and shows the
 * matches in a grid. After afterViews runs, picking a channel or category goes through
 * selectChannel or selectCategory, then getChannel or getCategory, and then configureItems.
 * configureItems stores the full list in mLastItems and taps the "all" entry of the letter row,
 * and setLetterSelected filters that stored list. On tablets the channel and category choices are
 * tabs built into mChannelCategoryContainer. On phones they are picked through a selector shown by
 * MainActivity, and the choice comes back as an AZSelectorEvent on EventBus, which only reaches
 * this fragment between onStart and onStop.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.AZItemAdapter;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Canales;
import es.sytenex.playradio.ApiObject.Estructura.Categorias;
import es.sytenex.playradio.Event.AZSelectorEvent;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.View.CastView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AZFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Index of the letter row child that configureItems taps after each load, so every new list
     * starts with the unfiltered view.
     */
    private static final int ALL_POSITION = 0;
    /**
     * These views and the title are used without null checks in afterViews, so all of them must be
     * assigned before it runs.
     */
    public String argTitle;
    public TextView mTitle, mChannelsText, mCategoriesText, mNoResult;
    public LinearLayout mChannelsContainer, mCategoriesContainer, mLetterContainer, mChannelCategoryContainer;
    public RecyclerView mRecycler;
    public CastView mCastView;

    /**
     * Set in afterViews and cast to MainActivity in several methods, so the host must be a
     * MainActivity or those casts throw ClassCastException.
     */
    private Context mContext;
    /**
     * Full, unfiltered list from the last channel or category load; every letter tap filters it
     * again, and while it is null the no-result message is shown.
     */
    private List<Item> mLastItems;

    /**
     * Sends the screen view, hooks up casting, then sets which categories control is visible
     * before it selects an initial channel.
     */
    public void afterViews() {
        mContext = getContext();

        AdobeMobileSingleton.getInstance().sendScreenView(mContext, "A-Z", null);

        setupCast();

        mTitle.setText(argTitle);

        // When the configuration has at least one category, phones show the whole categories
        // container and tablets only the categories tab text; otherwise that control is hidden.
        if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null &&
                EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ() != null &&
                EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCategorias() != null &&
                !EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCategorias().isEmpty()) {
            if (!DeviceUtils.isTablet(mContext)) {
                mCategoriesContainer.setVisibility(View.VISIBLE);
            } else {
                mCategoriesText.setVisibility(View.VISIBLE);
            }
        } else {
            if (!DeviceUtils.isTablet(mContext)) {
                mCategoriesContainer.setVisibility(View.GONE);
            } else {
                mCategoriesText.setVisibility(View.GONE);
            }
        }

        // Tablets build the channel tab row, which selects its first channel itself; phones select
        // the first configured channel directly, and do nothing if there are no channels.
        if (DeviceUtils.isTablet(mContext)) {
            configChannels();
        } else {
            if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCanales() != null &&
                    !EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCanales().isEmpty()) {
                selectChannel(EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCanales().get(0));
            }
        }
    }

    /**
     * Skipped when the context or the cast view is missing, for example before afterViews has set
     * mContext.
     */
    private void setupCast() {
        if (mContext != null && mCastView != null) {
            ((MainActivity) mContext).setupCast(mCastView);
        }
    }

    /**
     * On phones the chosen channel is stored as the channels container tag and the category tag is
     * cleared, so clickChannelsContainer reopens the selector on this channel and the category
     * label goes back to its default. Exceptions, such as a null channel, are swallowed, and the
     * list then stays as it was.
     */
    public void selectChannel(Canales channel) {
        try {
            if (!DeviceUtils.isTablet(mContext)) {
                mChannelsText.setText(channel.getTitle());
                mCategoriesText.setText(R.string.categories);
                mChannelsContainer.setTag(channel);
                mCategoriesContainer.setTag(null);
            }

            getChannel(channel);
        } catch (Exception ignored) {
        }
    }

    /**
     * Obtiene los items del canal seleccionado
     *
     * @param channel Canal seleccionado
     */
    public void getChannel(Canales channel) {
        // The item list is passed straight to configureItems, which replaces mLastItems with it
        // even when it is null.
        configureItems(Calls.getItems(channel.getUrlContent()));
    }

    /**
     * Mirror of selectChannel for categories: it keeps the chosen category in the categories
     * container tag and resets the channel tag and label.
     */
    public void selectCategory(Categorias category) {
        try {
            if (!DeviceUtils.isTablet(mContext)) {
                mCategoriesText.setText(category.getTitle());
                mChannelsText.setText(R.string.channels);
                mCategoriesContainer.setTag(category);
                mChannelsContainer.setTag(null);
            }

            getCategory(category);
        } catch (Exception ignored) {
        }
    }

    /**
     * Obtiene los items de la categoría seleccionada
     *
     * @param category Categoría seleccionada
     */
    public void getCategory(Categorias category) {
        // Same path as getChannel, using the category's content URL.
        configureItems(Calls.getItems(category.getUrlContent()));
    }

    /**
     * Establece los items obtenidos
     *
     * @param items Items obtenidos
     */
    public void configureItems(List<Item> items) {
        // If the letter row has no children, getChildAt returns null and the exception is
        // swallowed, so the items are stored but nothing is refreshed.
        try {
            mLastItems = items;

            //Selecciona el primer item de las letras
            mLetterContainer.getChildAt(ALL_POSITION).performClick();
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the phone selector with the full channel list and the channel remembered in the
     * container tag. It falls back to the first channel when no channel has been chosen yet, for
     * example after a category was picked.
     */
    public void clickChannelsContainer() {
        if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null &&
                EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ() != null &&
                EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCanales() != null &&
                !EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCanales().isEmpty()) {
            Canales canalFirst = EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCanales().get(0);

            Canales canalSelected = canalFirst;
            if (mChannelsContainer.getTag() != null && mChannelsContainer.getTag() instanceof Canales) {
                canalSelected = (Canales) mChannelsContainer.getTag();
            }

            if (mContext != null) {
                ((MainActivity) mContext).setVisibilityOfAZSelectorInclude(EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCanales(), canalSelected, true);
            }
        }
    }

    /**
     * Category version of clickChannelsContainer, which falls back to the first configured
     * category.
     */
    public void clickCategoriesContainer() {
        if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null &&
                EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ() != null &&
                EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCategorias() != null &&
                !EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCategorias().isEmpty()) {
            Categorias categoriaFirst = EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCategorias().get(0);

            Categorias categoriaSelected = categoriaFirst;
            if (mCategoriesContainer.getTag() != null && mCategoriesContainer.getTag() instanceof Categorias) {
                categoriaSelected = (Categorias) mCategoriesContainer.getTag();
            }

            if (mContext != null) {
                ((MainActivity) mContext).setVisibilityOfAZSelectorInclude(EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCategorias(), categoriaSelected, true);
            }
        }
    }

    /**
     * Rebuilds the tablet tab row with one styled TextView per channel. Each tab carries its
     * Canales as a tag, so onClick can send it to selectChannel.
     */
    public void configChannels() {
        try {
            mChannelCategoryContainer.removeAllViews();
            if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCanales() != null &&
                    !EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCanales().isEmpty()) {
                for (int i = 0; i < EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCanales().size(); i++) {
                    Canales canal = EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCanales().get(i);
                    TextView text = new TextView(mContext);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only the tabs after the first get a left margin, so the first tab lines up
                    // with the container's edge.
                    if (i != 0) {
                        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.az_letter_start_margin_size);
                    }
                    text.setBackgroundResource(R.drawable.selector4);
                    text.setTextColor(AppCompatResources.getColorStateList(mContext, R.color.az_letter_text_color));
                    text.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                    text.setGravity(Gravity.CENTER);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    text.setPadding(getResources().getDimensionPixelSize(R.dimen.az_letter_horizontal_padding),
                            getResources().getDimensionPixelSize(R.dimen.az_letter_vertical_padding),
                            getResources().getDimensionPixelSize(R.dimen.az_letter_horizontal_padding),
                            getResources().getDimensionPixelSize(R.dimen.az_letter_vertical_padding));
                    text.setText(canal.getTitle());
                    text.setLayoutParams(params);
                    text.setOnClickListener(this);
                    text.setTag(canal);
                    mChannelCategoryContainer.addView(text);

                    //Selecciona el primero por defecto
                    if (i == 0) {
                        // Runs once the first tab has been added and before the rest exist, so it
                        // goes through onClick and loads the first channel's items right away.
                        text.performClick();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as configChannels but fills the row with categories, whose Categorias tags make onClick
     * call selectCategory.
     */
    public void configCategories() {
        try {
            mChannelCategoryContainer.removeAllViews();
            if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCategorias() != null &&
                    !EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCategorias().isEmpty()) {
                for (int i = 0; i < EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCategorias().size(); i++) {
                    Categorias category = EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscadorAZ().getCategorias().get(i);
                    TextView text = new TextView(mContext);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (i != 0) {
                        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.az_letter_start_margin_size);
                    }
                    text.setBackgroundResource(R.drawable.selector4);
                    text.setTextColor(AppCompatResources.getColorStateList(mContext, R.color.az_letter_text_color));
                    text.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                    text.setGravity(Gravity.CENTER);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    text.setPadding(getResources().getDimensionPixelSize(R.dimen.az_letter_horizontal_padding),
                            getResources().getDimensionPixelSize(R.dimen.az_letter_vertical_padding),
                            getResources().getDimensionPixelSize(R.dimen.az_letter_horizontal_padding),
                            getResources().getDimensionPixelSize(R.dimen.az_letter_vertical_padding));
                    text.setText(category.getTitle());
                    text.setLayoutParams(params);
                    text.setOnClickListener(this);
                    text.setTag(category);
                    mChannelCategoryContainer.addView(text);

                    //Selecciona el primero por defecto
                    if (i == 0) {
                        // Loads the first category's items as soon as the tabs switch to
                        // categories.
                        text.performClick();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * On tablets this marks the channels tab as active and rebuilds the row with channels; on
     * phones it opens the channel selector instead.
     */
    public void clickChannelsText() {
        if (DeviceUtils.isTablet(mContext)) {
            mChannelsText.setTypeface(null, Typeface.BOLD);
            mChannelsText.setBackgroundResource(R.drawable.shape17);
            mCategoriesText.setTypeface(null, Typeface.NORMAL);
            mCategoriesText.setBackgroundResource(R.drawable.shape10);
            configChannels();
        } else {
            clickChannelsContainer();
        }
    }

    /**
     * Category version of clickChannelsText: on tablets it swaps the tab styles, and on phones it
     * opens the category selector.
     */
    public void clickCategoriesText() {
        if (DeviceUtils.isTablet(mContext)) {
            mCategoriesText.setTypeface(null, Typeface.BOLD);
            mCategoriesText.setBackgroundResource(R.drawable.shape17);
            mChannelsText.setTypeface(null, Typeface.NORMAL);
            mChannelsText.setBackgroundResource(R.drawable.shape10);
            configCategories();
        } else {
            clickCategoriesContainer();
        }
    }

    /**
     * Selecciona el texto del nuevo texto. Se desactiva el anterior, se actualiza el listado de items y se muestra debajo
     *
     * @param textView Letra pulsada
     */
    public void setLetterSelected(View textView) {
        try {
            for (int i = 0; i < mLetterContainer.getChildCount(); i++) {
                mLetterContainer.getChildAt(i).setActivated(false);
                ((TextView) mLetterContainer.getChildAt(i)).setTypeface(null, Typeface.NORMAL);
            }

            textView.setActivated(true);
            ((TextView) textView).setTypeface(null, Typeface.BOLD);

            if (mLastItems != null && ((TextView) textView).getText() != null) {
                String letterTextView = ((TextView) textView).getText().toString();
                List<Item> itemsSelected = new ArrayList<>();
                for (Item item : mLastItems) {
                    // The "all" label keeps every item, including those whose title is null or
                    // empty; any other label skips those items.
                    if (getString(R.string.all_masc).equals(letterTextView)) {
                        itemsSelected.add(item);
                    } else if (item.getTitleText() != null) {
                        if (!item.getTitleText().isEmpty()) {
                            //Si no es una letra ni el item ni la letra de busqueda los mete en el mismo apartado
                            if (!Character.isLetter(letterTextView.charAt(0)) && !Character.isLetter(item.getTitleText().charAt(0))) {
                                itemsSelected.add(item);
                                continue;
                            }

                            if (String.valueOf(item.getTitleText().charAt(0)).equalsIgnoreCase(letterTextView)) {
                                itemsSelected.add(item);
                            }
                        }
                    }
                }

                // An empty result hides the grid and shows the no-result message instead of an
                // empty list.
                if (!itemsSelected.isEmpty()) {
                    mRecycler.setVisibility(View.VISIBLE);
                    setResultErrorVisibility(false);

                    // The grid layout manager and the margin decoration are set up only once;
                    // without this check each letter tap would add another decoration and stack
                    // the margins.
                    if (mRecycler.getLayoutManager() == null) {
                        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, getResources().getInteger(R.integer.az_item_adapter_grid_columns));
                        LayoutMarginDecoration layoutDecoration = new LayoutMarginDecoration(getResources().getInteger(R.integer.az_item_adapter_grid_columns), getResources().getDimensionPixelSize(R.dimen.az_item_adapter_margin));
                        layoutDecoration.setPadding(mRecycler, getResources().getDimensionPixelSize(R.dimen.az_item_adapter_margin), getResources().getDimensionPixelSize(R.dimen.az_item_adapter_margin), 0, 0);
                        mRecycler.addItemDecoration(layoutDecoration);
                        mRecycler.setLayoutManager(mLayoutManager);
                    }
                    // A new adapter is built for every filter result rather than updating the old
                    // one.
                    AZItemAdapter adapter = new AZItemAdapter(mContext, itemsSelected);
                    adapter.setHasStableIds(true);

                    mRecycler.setAdapter(adapter);
                } else {
                    mRecycler.setVisibility(View.GONE);
                    setResultErrorVisibility(true);
                }
            } else {
                mRecycler.setVisibility(View.GONE);
                setResultErrorVisibility(true);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows or hides the no-result text, and does nothing if that view is missing.
     */
    public void setResultErrorVisibility(boolean state) {
        try {
            mNoResult.setVisibility(state ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends back navigation to the host activity, which must be a MainActivity.
     */
    public void clickBack() {
        ((MainActivity) mContext).onBackPressed();
    }

    /**
     * Handles only tagged views, meaning the channel and category tabs built above; clicks on
     * untagged views are ignored.
     */
    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);
        // Every child of the tab row is cast to TextView, which matches how configChannels and
        // configCategories build it.
        if (v.getTag() != null) {
            for (int i = 0; i < mChannelCategoryContainer.getChildCount(); i++) {
                mChannelCategoryContainer.getChildAt(i).setActivated(false);
                ((TextView) mChannelCategoryContainer.getChildAt(i)).setTypeface(null, Typeface.NORMAL);
            }

            v.setActivated(true);
            ((TextView) v).setTypeface(null, Typeface.BOLD);

            // Sends the tab's item to the matching select method; a tag of any other type only
            // changes the highlight.
            if (v.getTag() instanceof Canales) {
                selectChannel((Canales) v.getTag());
            } else if (v.getTag() instanceof Categorias) {
                selectCategory((Categorias) v.getTag());
            }
        }
    }

    /**
     * Consume el evento del A-Z selector y selecciona el canal o la categoría elegidos
     *
     * @param event Evento del A-Z selector
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        // Because the parameter type is Object, this method receives every event posted on the
        // bus, on the main thread, and acts only on AZSelectorEvent. It takes the same select path
        // as a tablet tab but does not change any tab highlight.
        try {
            if (event instanceof AZSelectorEvent) {
                Object objSelected = ((AZSelectorEvent) event).getObjSelected();
                if (objSelected instanceof Canales) {
                    selectChannel((Canales) objSelected);
                } else if (objSelected instanceof Categorias) {
                    selectCategory((Categorias) objSelected);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onFragmentResume() {
        // Repeats the cast setup and the screen view each time the fragment becomes visible again.
        setupCast();
        AdobeMobileSingleton.getInstance().sendScreenView(mContext, "A-Z", null);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registration here and unregistration in onStop keep selector events limited to the
            // time the fragment is started; exceptions, such as registering twice, are swallowed.
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // After this call, events posted while the fragment is stopped no longer reach it.
            EventBus.getDefault().unregister(this);
        } catch (Exception ignored) {
        }
    }
}
