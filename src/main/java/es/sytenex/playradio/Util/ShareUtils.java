package es.sytenex.playradio.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import es.sytenex.playradio.ApiObject.Api.Item;

/**
 * Shares content as "title" plus a link through the system share sheet. The links are the app's
 * own deep links (DeeplinkActivity opens them: /pr/ programme, /v/ video, /a/ audio, /d/ live), so
 * whoever receives one lands on the same content in the app, or on the web without it.
 */
public class ShareUtils {

    private static final String DEEPLINK_BASE_URL = "https://play.sytenex.es/";

    /**
     * Videos, audios and programmes share their deep link; any other type (news, collections...)
     * shares its web page. An item with neither shares nothing.
     */
    public static void shareApiItem(Context context, Item item) {
        if (context == null || item == null) {
            return;
        }
        String link;
        if ("video".equals(item.getContentType())) {
            link = DEEPLINK_BASE_URL + "v/" + item.getId();
        } else if ("audio".equals(item.getContentType())) {
            link = DEEPLINK_BASE_URL + "a/" + item.getId();
        } else if ("programa".equals(item.getContentType()) || "program".equals(item.getContentType())) {
            link = DEEPLINK_BASE_URL + "pr/" + item.getId();
        } else {
            link = item.getHtmlUrl();
        }
        share(context, item.getTitle() != null ? item.getTitle() : item.getTitulo(), link);
    }

    public static void shareDetailsProgram(Context context, Item program) {
        if (context == null || program == null || program.getId() == null) {
            return;
        }
        share(context, program.getTitle(), DEEPLINK_BASE_URL + "pr/" + program.getId());
    }

    /**
     * The live link carries the channel's asset id, the one the live player starts from.
     */
    public static void shareLiveApiItem(Context context, Item live) {
        if (context == null || live == null || live.getIdAsset() == null) {
            return;
        }
        share(context, live.getTitulo() != null ? live.getTitulo() : live.getTitle(), DEEPLINK_BASE_URL + "d/" + live.getIdAsset());
    }

    private static void share(Context context, String title, String link) {
        if (link == null) {
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        if (title != null) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, title != null ? title + "\n" + link : link);

        Intent chooser = Intent.createChooser(sendIntent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
