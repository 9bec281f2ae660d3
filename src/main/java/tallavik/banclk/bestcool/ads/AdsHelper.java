/*
 * Adds an AdWhirlLayout banner to the RelativeLayout with id ads_shared in the given activity,
 * with its height chosen from the platform version.
 */
package tallavik.banclk.bestcool.ads;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;

import tallavik.banclk.bestcool.R;

public class AdsHelper {

    /**
     * Computed once when the class loads; it is true only when Build.VERSION.SDK equals "3",
     * compared ignoring case.
     */
    private static final boolean legacySdk = isLegacySdk();

    private static boolean isLegacySdk() {
        return Build.VERSION.SDK.equalsIgnoreCase("3");
    }

    public static void addAdBanner(Activity activity) {
        int height = legacySdk ? 48 : ViewGroup.LayoutParams.WRAP_CONTENT;
        try {
            ((RelativeLayout) activity.findViewById(R.id.ads_shared)).addView(
                    new AdWhirlLayout(activity, "YOUR_ADWHIRL_SDK_KEY"),
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
