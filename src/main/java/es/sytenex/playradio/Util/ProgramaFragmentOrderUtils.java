package es.sytenex.playradio.Util;

import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.Storage.EstructuraManager;

/**
 * Sort orders for a programme's seasons and episodes. Newest first when there is something new to
 * watch: the programme type is date-driven (listed in the structure's showDateEmision, whose
 * episodes show their emission date) or the programme is still in emission, not complete, and the
 * list is its first (latest) season. Otherwise oldest first, so a finished series or an older
 * season starts at episode 1.
 */
public class ProgramaFragmentOrderUtils {

    /**
     * "orden,DESC" or "orden,ASC", the two values Calls.getSeasons sorts by.
     */
    public static String getOrderForSeason(String programTypeId, boolean inEmission, boolean complete, boolean notFirstSeason) {
        return isNewestFirst(programTypeId, inEmission, complete, notFirstSeason) ? "orden,DESC" : "orden,ASC";
    }

    /**
     * The "order" query parameter of the episode lists, by emission date.
     */
    public static String getOrderForVideos(String programTypeId, boolean inEmission, boolean complete, boolean notFirstSeason) {
        return isNewestFirst(programTypeId, inEmission, complete, notFirstSeason) ? "multimedia_date_emission,desc" : "multimedia_date_emission,asc";
    }

    private static boolean isNewestFirst(String programTypeId, boolean inEmission, boolean complete, boolean notFirstSeason) {
        Estructura estructura = EstructuraManager.getEstructura();
        boolean dateDriven = programTypeId != null && estructura != null && estructura.getAppMode() != null
                && estructura.getAppMode().getSecciones() != null
                && estructura.getAppMode().getSecciones().getShowDateEmision() != null
                && estructura.getAppMode().getSecciones().getShowDateEmision().contains(programTypeId);
        return dateDriven || (inEmission && !complete && !notFirstSeason);
    }
}
