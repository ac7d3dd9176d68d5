// Stand-in for the Google consent SDK (com.google.ads.consent), which is not served. It answers from what it holds:
// the request location (in the EEA or not; not in the EEA unless set, e.g. by a test through setRequestLocationInEea)
// and the stored consent status, both kept in SharedPreferences.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static final String LOCATION_IN_EEA = "requestLocationInEea";
    private static final String STATUS = "consentStatus";

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consentInformation", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Answers on the main thread, as an update that went out and came back would. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (publisherIds.length == 0) {
                listener.onFailedToUpdateConsentInfo("No publisher id");
            } else {
                // Only the stored status comes back, and the stored EEA location stays as it was,
                // unlike the SDK, whose update also refreshes that location from the server's
                // answer.
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return prefs.getBoolean(LOCATION_IN_EEA, false);
    }

    /** Test hook: where the requests come from. */
    public void setRequestLocationInEea(boolean inEea) {
        prefs.edit().putBoolean(LOCATION_IN_EEA, inEea).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString(STATUS, consentStatus.name()).apply();
    }
}
