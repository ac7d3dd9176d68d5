// Stand-in for the store's billing service (what Google Play Billing's BillingClient gives an app), which
// can't be had here. It answers UNPAID: billing is available, the premium pack (PREMIUM_PACK) costs PRICE
// and is not purchased, and a purchase flow the app starts ends without a purchase (as if the buyer
// cancelled). Only a test's own call to the test hook testMarkPurchased() records a purchase; nothing in
// the app can. Answers arrive on the main looper (in a Robolectric test: shadowOf(getMainLooper()).idle()).
package billing

import android.app.Activity
import android.os.Handler
import android.os.Looper

class BillingClient(private val onPurchasesUpdated: (purchased: Boolean) -> Unit) {

    private val handler = Handler(Looper.getMainLooper())

    /** Connects to the billing service; [onReady] gets whether billing is available. */
    fun startConnection(onReady: (available: Boolean) -> Unit) {
        clients.add(this)
        handler.post { onReady(!testUnavailable) }
    }

    fun endConnection() {
        clients.remove(this)
    }

    /** [onResult] gets the localized price of [productId]. */
    fun queryPrice(productId: String, onResult: (price: String) -> Unit) {
        // Gives PRICE whatever productId is asked for, while the store prices each product on its
        // own.
        handler.post { onResult(PRICE) }
    }

    /** [onResult] gets the purchase token of [productId], or null if it is not purchased. */
    fun queryPurchase(productId: String, onResult: (token: String?) -> Unit) {
        handler.post { onResult(purchaseTokens[productId]) }
    }

    /** Starts the store's purchase screen; its outcome goes to the onPurchasesUpdated listener. */
    fun launchPurchaseFlow(activity: Activity, productId: String) {
        // Ignores activity and productId and always reports no purchase, while the store shows its
        // purchase screen and reports what the buyer chose.
        handler.post { onPurchasesUpdated(false) }
    }

    companion object {
        /** The one product the store sells: the premium pack. */
        const val PREMIUM_PACK = "0"
        const val PRICE = "2.99 €"

        private val purchaseTokens = mutableMapOf<String, String>()
        private val clients = mutableListOf<BillingClient>()

        /**
         * TEST HOOK, for tests only (the app never calls it): records the premium pack as purchased and tells
         * every connected client, as the store does after a completed purchase.
         */
        @JvmStatic
        fun testMarkPurchased() {
            purchaseTokens[PREMIUM_PACK] = "test-purchase-token"
            clients.toList().forEach { it.handler.post { it.onPurchasesUpdated(true) } }
        }

        /** TEST HOOK, for tests only (the app never sets it): the store's billing is unavailable, as on a device without it. */
        @JvmStatic
        var testUnavailable = false

        /** TEST HOOK, for tests only: forgets a purchase made with testMarkPurchased(). */
        @JvmStatic
        fun testReset() {
            purchaseTokens.clear()
        }
    }
}
