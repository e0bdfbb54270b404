/*
 * Reads the flag once, when the instance is built, so the value stays as it was at that moment.
 */
package ads;

import android.content.Context;

import com.torsanor.countryringtones.R;

/**
 * Whether the app shows ads, read from the ads_enabled setting in res/values/settings.xml.
 */
public class AdSettings {
    private final boolean adsEnabled;

    public AdSettings(Context context) {
        adsEnabled = context.getResources().getBoolean(R.bool.ads_enabled);
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }
}
