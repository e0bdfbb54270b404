/*
 * Points a given AdView at the banner unit named in the string resources and starts one ad load
 * for it.
 */
package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torsanor.countryringtones.R;

public class AdManager {
    /**
     * Loads a banner for the app's banner unit into the activity's ad view.
     */
    public void loadBanner(Activity activity, AdView adView) {
        // The unit id is set before loadAd because the ad library needs it in place before a
        // request.
        adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
        adView.loadAd(new AdRequest.Builder().build());
    }
}
