/*
 * Asks the Google consent SDK for the user's consent status and stores the region and
 * personalization codes it learns in AppSettings. It then runs one of two caller callbacks: show
 * when consent still has to be asked, noShow otherwise. needsConsent reads back the same two prefs
 * the listener writes. On a failed update it decides from whatever was stored before, so an
 * earlier UNKNOWN result in the EEA still leads to show.
 */
package com.drasania.fire.activities

import android.content.Context
import app.fire.support.AppSettings
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.drasania.fire.R

class ConsentHelper (private val context: Context){
     /**
      * This is shared by the listener, which writes eeaCitizenPref and personalizePref, and by
      * needsConsent, which reads them.
      */
     val store = AppSettings.getInstance(context.applicationContext)
    fun requestConsent(show: () -> Unit, noShow: () -> Unit) {
        val consentInformation = ConsentInformation.getInstance(context.applicationContext)
        // The request carries exactly one publisher ID, taken from a string resource.
        val publisherIds = arrayOf(context.getString(R.string.ADMOB_PUBLISHER_ID))
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                // For an EEA or unknown location, UNKNOWN status stores unknownConsent and runs
                // show. A known status stores its code and runs noShow.
                if (consentInformation.isRequestLocationInEeaOrUnknown) {
                    store.eeaCitizenPref.value = store.eeaOrUnknownRegion
                    store.personalizePref.value =
                        when (consentStatus) {
                            ConsentStatus.UNKNOWN -> store.unknownConsent
                            ConsentStatus.NON_PERSONALIZED -> store.nonPersonalizedConsent
                            ConsentStatus.PERSONALIZED -> store.personalizedConsent
                        }
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        show.invoke()
                    } else {
                        noShow.invoke()
                    }
                } else {
                    // Outside the EEA the consent status is ignored and personalizePref keeps its
                    // earlier value.
                    store.eeaCitizenPref.value = store.outsideEeaRegion
                    noShow.invoke()
                }
            }

            // With no fresh status, the stored prefs decide. For example, if the region was never
            // checked and consent is unknown, show runs.
            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                if (needsConsent())
                    show.invoke()
                else
                    noShow.invoke()
            }
        })
    }

    /**
     * After an EEA update with UNKNOWN status this is true, since that path writes unknownConsent
     * and eeaOrUnknownRegion.
     */
    fun needsConsent(): Boolean =
        store.personalizePref.value == store.unknownConsent &&
                (store.eeaCitizenPref.value == store.regionNotChecked || store.eeaCitizenPref.value == store.eeaOrUnknownRegion)
}
