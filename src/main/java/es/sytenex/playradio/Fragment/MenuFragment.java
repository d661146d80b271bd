/*
 * Builds and drives the slide-in navigation menu. It reads the menu blocks of the stored app
 * structure, keeps only the items that fit this platform, country, subscription and login state,
 * and adds one row view per kept item with this fragment as the click listener. Clicks come back
 * through onClick, which switches on the item's type string to open a sub-menu inside this
 * fragment, ask MainActivity to show another screen, launch an external app, or fetch an HTML page
 * for the internal browser. The main list and the sub-menu share the same space: opening one fades
 * out the other and the user header, and clickSubMenuBack reverses this. afterViews must run after
 * the view fields are bound, because the methods here use those views and mContext; the account
 * screens rebuild the menu through a callback, so the header and login-dependent rows follow the
 * new login state.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.conviva.instrumentation.tracker.UrlConnectionInstrumentation;
import com.conviva.instrumentation.tracker.ViewInstrumentation;

import de.hdodenhof.circleimageview.CircleImageView;

import es.sytenex.playradio.Activity.InternalBrowserActivity_;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Estructura.MenuItem;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.MenuUtils;
import es.sytenex.playradio.View.MenuItemView;
import es.sytenex.playradio.View.MenuItemView_;
import es.sytenex.playradio.View.SubMenuItemView;
import es.sytenex.playradio.View.SubMenuItemView_;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MenuFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Type strings of menu items. onClick switches on these, and a type with no case there (such
     * as TIPO_CANAL or TIPO_CATEGORIA) leaves the click with no effect.
     */
    public static final String TIPO_CANAL = "canal";
    public static final String TIPO_PORTADA = "portada";
    public static final String TIPO_SUBMENU = "submenu";
    public static final String TIPO_SHORTS = "shorts";
    public static final String TIPO_PARRILLA = "parrilla";
    public static final String TIPO_CONFIGURACION = "configuracion";
    public static final String TIPO_DESCARGAS = "descargas";
    public static final String TIPO_MIS_LISTAS = "mislistas";
    public static final String TIPO_TERRITORIALES = "territoriales";
    public static final String TIPO_CATEGORIA = "categoria";
    public static final String TIPO_DIRECTOS = "directos";
    public static final String TIPO_FAVORITOS = "favoritos";
    public static final String TIPO_SEGUIR_ESCUCHANDO = "seguirescuchando";
    public static final String TIPO_BUSCADOR_AZ = "buscadorAZ";
    public static final String TIPO_INICIAR_SESION = "iniciarSesion";
    /**
     * Value of getMostrarlogado() that hides an item while a user is logged in; YES_SHOW_LOGIN
     * below does the opposite.
     */
    private static final String NO_SHOW_LOGIN = "No";
    public static final String TIPO_REGISTRAR_CUENTA = "registrarCuenta";
    public static final String TIPO_CERRAR_SESION = "cerrarsesion";
    public static final String TIPO_INFORMACION = "informacion";
    public static final String TIPO_MI_CUENTA = "micuenta";
    public static final String TIPO_INICIO = "inicio";
    public static final String TIPO_INTENT_APP = "intentApp";
    public static final String TIPO_IN_APP_HTML = "inAppHtml";
    private static final String YES_SHOW_LOGIN = "Si";
    /**
     * Only items whose getSo() is null or exactly equal to this value (case-sensitive) are shown.
     */
    private static final String ANDROID_SO = "Android";

    // region Views

    public View mUserContainer;

    /**
     * These view references are assigned in MenuFragment_.onViewChanged and set back to null in
     * its onDestroyView, so they are only usable while the fragment has a view.
     */
    public CircleImageView mUserIcon;

    public ImageView mUserIconPlaceHolder;

    public TextView mUserName;

    public ScrollView mMenuScroll;

    public LinearLayout mMenuContainer;

    public ScrollView mSubMenuScroll;

    public LinearLayout mSubMenuContainer;

    public View mSubMenuBack;

    public TextView mSubMenuTitle;

    // endregion

    private Context mContext;

    /**
     * Runs once the views are bound. It caches the context, records a screen view and builds the
     * menu. Later clicks cast this context to MainActivity, so the fragment must be hosted by that
     * activity.
     */
    public void afterViews() {
        mContext = getContext();
        AdobeMobileSingleton.getInstance().sendScreenView(mContext, "Menu", null);
        configurePrincipalMenu();
    }

    //region Configuration

    private void configurePrincipalMenu(){
        try {
            // Login state is read once and used for every item in this build; a later login only
            // shows after another call, such as the account screen callbacks.
            boolean isLogin = GigyaUtils.isLogin();
            // Country filter comes from a stored preference. An empty value turns country
            // filtering off, because an empty locale lets every item pass the pais check.
            String locale = PreferencesManager.getString("es.sytenex.playradio.device_locale", "");
            // Without a loaded structure the item rows are left untouched, but the user header
            // below is still updated.
            if(EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getMenuBloques() != null) {
                // Clearing first lets this method run again (after login or logout) without
                // duplicating rows.
                mMenuContainer.removeAllViews();
                // One row height read from resources, shared by every row added below.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.menu_item_view_height));
                for (int i = 0; i < EstructuraManager.getEstructura().getAppMode().getMenuBloques().size(); i++) {
                    if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems() != null) {
                        List<MenuItem> filterMenuItems = new ArrayList<>();
                        // Each item passes through five nested checks; failing any one of them
                        // skips the item.
                        for (int j = 0; j < EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().size(); j++) {
                            if (MenuUtils.checkMenuType(EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j))) {
                                if (EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j).getSo() == null || EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j).getSo().equals(ANDROID_SO)) {
                                    // pais is tested with contains, which is a substring match.
                                    // With locale "ES", a pais of "ES" or "PT,ES" keeps the item
                                    // and "PT" hides it.
                                    if (EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j).getPais() == null || EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j).getPais().isEmpty() || locale.isEmpty() || EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j).getPais().contains(locale)) {
                                        // Subscriber rule: an item with no flag always passes. A
                                        // non-subscriber item shows when logged out, or when
                                        // logged in without the OTT preference. A subscriber item
                                        // shows only when logged in with the OTT preference set.
                                        // So a logged-in OTT user sees subscriber items but not
                                        // items flagged false, and a logged-out user sees no
                                        // subscriber items.
                                        if (EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j).isSubscriptor() == null || (!EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j).isSubscriptor() && !isLogin) || (EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j).isSubscriptor() && isLogin && PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_ott", false)) || (!EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j).isSubscriptor() && isLogin && !PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_ott", false))) {
                                            // Login-visibility rule: null, or "Si" while logged
                                            // in, keeps the item. "Si" while logged out and "No"
                                            // while logged in hide it. Any other value, including
                                            // "No" while logged out, falls to the else branch and
                                            // is kept.
                                            if (EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j).getMostrarlogado() == null || (EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j).getMostrarlogado().equals(YES_SHOW_LOGIN) && isLogin)) {
                                                filterMenuItems.add(EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j));
                                            } else if ((EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j).getMostrarlogado().equals(YES_SHOW_LOGIN) && !isLogin) || (EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j).getMostrarlogado().equals(NO_SHOW_LOGIN) && isLogin)) {
                                                // Hidden for the current login state
                                            } else {
                                                if(EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j).getMostrarlogado().equals(NO_SHOW_LOGIN)) {
                                                }
                                                // Reached for "No" while logged out and for any
                                                // value other than "Si" or "No".
                                                filterMenuItems.add(EstructuraManager.getEstructura().getAppMode().getMenuBloques().get(i).getMenuItems().get(j));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Rows are built per block, so the last-row flag passed to setData marks
                        // the final kept item of each block, not of the whole menu.
                        for (int j = 0; j < filterMenuItems.size(); j++) {
                            MenuItemView menuItemView = MenuItemView_.build(mContext);
                            mMenuContainer.addView(menuItemView, params);
                            menuItemView.setData(filterMenuItems.get(j), j == filterMenuItems.size() - 1, this);
                        }
                    }
                }
            }
            // Header: a logged-in user gets the stored name (or a default string) and picture; a
            // logged-out user gets the placeholder icon and no name.
            if(isLogin) {
                mUserName.setVisibility(View.VISIBLE);
                mUserName.setText(PreferencesManager.getString("es.sytenex.playradio.key_user_name", mContext.getString(R.string.without_username)));
                String userPicture = PreferencesManager.getString("es.sytenex.playradio.key_user_profile_image", null);
                // The placeholder is hidden only when a stored picture URL exists. Otherwise a
                // no-image drawable is set and the placeholder stays visible.
                if(userPicture != null){
                    RTVEAudioGlide.with(mContext)
                            .load(userPicture)
                            .into(mUserIcon);
                    mUserIconPlaceHolder.setVisibility(View.GONE);
                } else {
                    mUserIcon.setImageResource(R.drawable.user_icon_no_image);
                    mUserIconPlaceHolder.setVisibility(View.VISIBLE);
                }
            } else {
                mUserIconPlaceHolder.setVisibility(View.VISIBLE);
                // Setting a transparent image removes any picture loaded while a user was logged
                // in.
                mUserIcon.setImageResource(android.R.color.transparent);
                mUserName.setVisibility(View.GONE);
            }
        } catch (Exception e){}
    }

    /**
     * Fills the sub-menu list with the given children, using the main menu's platform, country and
     * login-visibility rules but no subscriber rule. A null list clears the rows and adds nothing.
     */
    private void configureSubMenu(List<MenuItem> menuItems){
        // Cleared before the null check, so rows from a previous sub-menu never remain.
        mSubMenuContainer.removeAllViews();
        if (menuItems != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.menu_item_view_height));

            boolean isLogin = GigyaUtils.isLogin();
            String countryCode = "";
            try{
                // Here the country comes from the device default locale, not from the stored
                // preference used by the main menu. For a locale printed as "es_ES" the code is
                // "ES_ES", and a pais entry must contain that whole string, so a pais of "ES"
                // hides the item. If the lookup fails the code stays empty and no country
                // filtering happens.
                countryCode = Locale.getDefault().toString().toUpperCase();
            } catch (Exception e){}

            for (int k = 0; k < menuItems.size(); k++) {
                if (MenuUtils.checkMenuType(menuItems.get(k))) {
                    if (menuItems.get(k).getSo() == null || menuItems.get(k).getSo().equals(ANDROID_SO)) {
                        if (menuItems.get(k).getPais() == null || (menuItems.get(k).getPais().equals("")) || countryCode.equals("") || menuItems.get(k).getPais().contains(countryCode)) {
                            // Same Si/No rule as in configurePrincipalMenu: other values, and "No"
                            // while logged out, are shown by the else branch.
                            if(menuItems.get(k).getMostrarlogado() == null || (menuItems.get(k).getMostrarlogado().equals(YES_SHOW_LOGIN) && isLogin)) {
                                SubMenuItemView subMenuItemView = SubMenuItemView_.build(mContext);
                                mSubMenuContainer.addView(subMenuItemView, params);
                                subMenuItemView.setData(menuItems.get(k), this);
                            } else if((menuItems.get(k).getMostrarlogado().equals(YES_SHOW_LOGIN) && !isLogin) || (menuItems.get(k).getMostrarlogado().equals(NO_SHOW_LOGIN) && isLogin)){
                                // Hidden for the current login state
                            } else {
                                if(menuItems.get(k).getMostrarlogado().equals(NO_SHOW_LOGIN)) {
                                }
                                SubMenuItemView subMenuItemView = SubMenuItemView_.build(mContext);
                                mSubMenuContainer.addView(subMenuItemView, params);
                                subMenuItemView.setData(menuItems.get(k), this);
                            }
                        }
                    }
                }
            }
        }
    }

    //endregion

    //region Click

    public void clickUserIcon(){

        // Opens the profile screen set when logged in and the login screen set otherwise. Both
        // pass configurePrincipalMenu as the callback, so the header and login-dependent rows
        // refresh.
        if(GigyaUtils.isLogin()) {
            GigyaUtils.showScreenSet(mContext, "RTVE-ProfileUpdate-mobilePlay", null, () -> configurePrincipalMenu());
        } else {
            GigyaUtils.showScreenSet(mContext, "RTVE-RegistrationLogin-mobilePlay", null, () -> configurePrincipalMenu());
        }
    }

    /**
     * Delegates to the activity's back handling, which requires the context to be MainActivity.
     */
    public void clickClose() {
        ((MainActivity) mContext).onBackPressed();
    }

    /**
     * Reverses the TIPO_SUBMENU transition in onClick: hides the back button, title and sub-menu
     * list, and shows the main list and user header again, each with a short fade. The sub-menu
     * rows stay in their container until the next sub-menu is opened.
     */
    public void clickSubMenuBack() {
        mSubMenuBack.setVisibility(View.GONE);
        mSubMenuBack.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadeout_short));
        mSubMenuTitle.setVisibility(View.GONE);
        mSubMenuTitle.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadeout_short));
        mSubMenuScroll.setVisibility(View.GONE);
        mSubMenuScroll.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadeout_short));
        mMenuScroll.setVisibility(View.VISIBLE);
        mMenuScroll.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein_short));
        mUserContainer.setVisibility(View.VISIBLE);
        mUserContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein_short));
    }

    //endregion

    @Override
    public void onClick(View v) {
        // Reports the click to the instrumentation library before handling it.
        ViewInstrumentation.onClick(v);
        // Only views whose tag is a MenuItem are handled; other clicks are ignored.
        if(v.getTag() != null && v.getTag() instanceof MenuItem) {
            MenuItem menuItem = (MenuItem) v.getTag();
            // getTipo must not be null, since switching on a null String throws
            // NullPointerException.
            switch (menuItem.getTipo()){
                case TIPO_SUBMENU:
                    // A sub-menu with no children leaves the main menu as it is.
                    if (menuItem.getMenuItems() != null && !menuItem.getMenuItems().isEmpty()) {
                        mMenuScroll.setVisibility(View.GONE);
                        mMenuScroll.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadeout_short));
                        mUserContainer.setVisibility(View.GONE);
                        mUserContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadeout_short));
                        mSubMenuBack.setVisibility(View.VISIBLE);
                        mSubMenuBack.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein_short));
                        mSubMenuTitle.setVisibility(View.VISIBLE);
                        mSubMenuTitle.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein_short));
                        mSubMenuScroll.setVisibility(View.VISIBLE);
                        mSubMenuScroll.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein_short));
                        mSubMenuTitle.setText(menuItem.getTitle());
                        // Rows are filtered against the login state at the moment the sub-menu
                        // opens.
                        configureSubMenu(menuItem.getMenuItems());
                    }
                    break;
                case TIPO_CERRAR_SESION:
                    GigyaUtils.logout(mContext);
                    break;
                // Configuration, portada, parrilla, directos, A-Z and favourites call
                // removeMenuFragment before navigating; the other destinations call only their
                // navigation method.
                case TIPO_CONFIGURACION:
                ((MainActivity) mContext).removeMenuFragment();
                ((MainActivity) mContext).goConfigFragment(menuItem.getTitle());
                break;
                case TIPO_DESCARGAS:
                ((MainActivity) mContext).goDownloadsFragment();
                    break;
                case TIPO_PORTADA:
                    ((MainActivity) mContext).removeMenuFragment();
                    ((MainActivity) mContext).goSubPortadaFragment(menuItem.getTitle(), menuItem.getUrlContent(), menuItem.getLogo(), menuItem.isAddParams());
                    break;
                case TIPO_SHORTS:
                    ((MainActivity) mContext).goShortsFragment(menuItem.getTitle(), menuItem.getUrlContent());
                    break;
                case TIPO_MIS_LISTAS:
                    ((MainActivity) mContext).goListFragment();
                    break;
                case TIPO_SEGUIR_ESCUCHANDO:
                    ((MainActivity) mContext).goKeepListeningFragment(getString(R.string.keep_listening));
                    break;
                case TIPO_PARRILLA:
                ((MainActivity) mContext).removeMenuFragment();
                    // DeviceUtils.isTablet picks between goGuiaTVFragmentTablet and goParrilla;
                    // both are given the item title.
                    if(DeviceUtils.isTablet(mContext)){
                        ((MainActivity) mContext).goGuiaTVFragmentTablet(menuItem.getTitle());
                    }else {
                        ((MainActivity) mContext).goParrilla(menuItem.getTitle());
                    }
                    break;
                case TIPO_TERRITORIALES:
                    ((MainActivity) mContext).goTerritorialesFragment(menuItem.getTitle());
                    break;
                case TIPO_DIRECTOS:
                    ((MainActivity) mContext).removeMenuFragment();
                    ((MainActivity) mContext).goDirectosFragment(menuItem.getTitle());
                    break;
                case TIPO_BUSCADOR_AZ:
                    ((MainActivity) mContext).removeMenuFragment();
                    ((MainActivity) mContext).goAZFragment(menuItem.getTitle());
                    break;
                case TIPO_FAVORITOS:
                    ((MainActivity) mContext).removeMenuFragment();
                    ((MainActivity) mContext).goFavoritesFragment();
                    break;
                case TIPO_INICIAR_SESION:
                    // Login and register use the same screen set, and the register case also names
                    // its start screen. Both rebuild the menu when done.
                    GigyaUtils.showScreenSet(mContext, "RTVE-RegistrationLogin-mobilePlay", null, () -> configurePrincipalMenu());
                    break;
                case TIPO_REGISTRAR_CUENTA:
                    GigyaUtils.showScreenSet(mContext, "RTVE-RegistrationLogin-mobilePlay", "gigya-register-screen", () -> configurePrincipalMenu());
                    break;
                case TIPO_INFORMACION:
                    ((MainActivity) mContext).goInfoFragment(menuItem.getTitle());
                    break;
                case TIPO_MI_CUENTA:
                    GigyaUtils.showScreenSet(mContext, "RTVE-ProfileUpdate-mobilePlay", null, () -> configurePrincipalMenu());
                    break;
                case TIPO_INICIO:
                    ((MainActivity) mContext).goPortadaFragment();
                    break;
                case TIPO_INTENT_APP:
                    try{
                        if (menuItem.getAppAndroid() != null) {
                            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(menuItem.getAppAndroid());
                            if (intent != null) {
                                // NEW_TASK starts the other app in its own task rather than on
                                // this app's back stack.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                                storeIntent.setData(Uri.parse("market://details?id=" + menuItem.getAppAndroid()));
                                startActivity(storeIntent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Downloads the page off the main thread, then opens it in the internal browser on
                // the main thread, titled with the item title.
                case TIPO_IN_APP_HTML:
                    if(menuItem.getUrlContent() != null){
                        // A fresh single-thread executor is created per click. Calling shutdown
                        // right after execute lets the queued download finish and then ends the
                        // thread.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(() -> {
                            String htmlContent = null;
                            try (Scanner scanner = new Scanner(UrlConnectionInstrumentation.openStream(new URL(menuItem.getUrlContent())), "UTF-8")) {
                                // The \\A delimiter matches only at the start of input, so next()
                                // returns the whole body as one token; one fixed help-page anchor
                                // is then replaced with an FAQ anchor if present. An empty body or
                                // any network error leaves htmlContent null.
                                htmlContent = scanner.useDelimiter("\\A").next()
                                        .replace("<a href=\"https://www.broadcaster.example/m/configs/app_play/ayuda/ayuda_app-play.html?origen=app\">P&aacute;gina de ayuda</a>", "<a href=\"https://www.broadcaster.example/css/app.2021/app.webviews/FAQs_app-play.html?origen=app\">Preguntas frecuentes</a>");
                            } catch(Exception e){
                            }
                            // Copied to an effectively final local so the main-thread lambda can
                            // capture it.
                            String finalHtmlContent = htmlContent;
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // Nothing opens when the download failed.
                                if(finalHtmlContent != null){
                                    InternalBrowserActivity_.intent(mContext).htmlContent(finalHtmlContent).argTitle(menuItem.getTitle()).start();
                                }
                            });
                        });
                        executor.shutdown();
                    }
                    break;
            }
        }


    }

    @Override
    public void onFragmentResume() {
        // Records the menu screen view again each time the fragment resumes.
        AdobeMobileSingleton.getInstance().sendScreenView(mContext, "Menu", null);
    }
}
