/*
 * Opens a short-lived BillingClient for one purchase check and ends its connection on every path
 * before either callback runs. A found token is written to purchaseTokenPref before onOk.
 */
package app.fire.support

import android.content.Context
import billing.BillingClient

/**
 * Verifies a purchase with the billing service, without any UI (it runs in the wallpaper service).
 * A stored token marks the purchase as known, so the check is not repeated.
 */
class PurchaseDialog(private val context: Context) {

    // onOk runs once billing has answered (purchased or not); onFail when billing can't answer
    fun verifyPurchase(productId: String, onOk: () -> Unit, onFail: () -> Unit) {
        // The purchase listener does nothing, because this client never launches a purchase flow.
        val client = BillingClient {}
        client.startConnection { available ->
            if (!available) {
                client.endConnection()
                onFail()
            } else {
                client.queryPurchase(productId) { token ->
                    client.endConnection()
                    if (token != null) AppSettings.getInstance(context.applicationContext).purchaseTokenPref.value = token
                    onOk()
                }
            }
        }
    }
}
