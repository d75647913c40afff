package maxapp.equalizer.volumeup.bassbooster.freemusic.tool;

import android.content.Context;

/**
 * Screen size in pixels and dp to pixel conversion, all read from the context's display metrics.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * For example, 10 dp on a density of 3 gives 30 px.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
