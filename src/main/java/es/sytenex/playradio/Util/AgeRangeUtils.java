package es.sytenex.playradio.Util;

import android.graphics.Color;

/**
 * Age rating badge of a programme or video. The rating uid carries the minimum age as its number
 * ("7", "12", "16", "18", also inside a longer code such as "EDAD_16"); a uid with no number is
 * for all audiences. Colours follow the Spanish TV rating signs: green for all audiences, blue
 * 7, yellow 12, orange 16 and red 18.
 */
public class AgeRangeUtils {

    public static int getAgeRangeColor(String ageRangeUid) {
        switch (getMinimumAge(ageRangeUid)) {
            case 18:
                return Color.parseColor("#E53935");
            case 16:
                return Color.parseColor("#FB8C00");
            case 12:
                return Color.parseColor("#FDD835");
            case 7:
                return Color.parseColor("#1E88E5");
            default:
                return Color.parseColor("#43A047");
        }
    }

    /**
     * "+7", "+12", "+16", "+18", or "TP" (todos los públicos) for all audiences.
     */
    public static String getAgeRangeText(String ageRangeUid) {
        int age = getMinimumAge(ageRangeUid);
        return age > 0 ? "+" + age : "TP";
    }

    /**
     * The first number in the uid, rounded down to a rating step: 13 gives 12, 5 gives 0 (all
     * audiences). Null gives 0.
     */
    private static int getMinimumAge(String ageRangeUid) {
        if (ageRangeUid == null) {
            return 0;
        }
        String digits = ageRangeUid.replaceAll("^\\D*(\\d*).*$", "$1");
        if (digits.isEmpty()) {
            return 0;
        }
        int age;
        try {
            age = Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
        if (age >= 18) return 18;
        if (age >= 16) return 16;
        if (age >= 12) return 12;
        if (age >= 7) return 7;
        return 0;
    }
}
