/*
 * Keeps the premium pack's billing state in a companion field shared by all callers, while the
 * single instance owns the BillingClient that fills it. Construction starts the connection, then
 * queries the price and the purchase in turn. A completed purchase flow later also moves the state
 * to 2. setState posts an event only on a real change, so repeated identical answers stay silent.
 */
package app.fire.support

import android.content.Context
import androidx.fragment.app.Fragment
import billing.BillingClient

/**
 * Singleton that holds the premium pack's billing state, read from the billing service.
 * States: 0 unknown, 1 billing unavailable, 2 purchased, 3 available and not purchased.
 * Every change of state is posted on the EventBus as "billingStateChange".
 */
class BillingState private constructor(context: Context) {
    companion object : SingletonHolder<BillingState, Context>(::BillingState) {
        /**
         * Volatile, so a value written from a billing callback is seen by readers on other
         * threads.
         */
        @Volatile
        private var state = 0

        fun currentState(): Int = state

        fun isPurchased(): Boolean = state == 2

        fun isPremiumActive(): Boolean = state == 3

        /** Billing answered: the pack is purchased (2) or can be bought (3). */
        fun isAvailable(): Boolean = state == 2 || state == 3

        private fun setState(newState: Int) {
            if (newState != state) {
                state = newState
                EventBus.post("billingStateChange")
            }
        }
    }

    class Price {
        /**
         * Stays empty until queryPrice answers, and stays empty when billing is unavailable.
         */
        var value = ""
    }

    // the premium pack's localized price, known once billing has answered
    val price = Price()

    // a finished purchase flow reports here; only a completed purchase changes the state
    private val client = BillingClient { purchased -> if (purchased) setState(2) }

    init {
        // The price is read before the state is set, so listeners of the change see it.
        client.startConnection { available ->
            if (!available) {
                setState(1)
            } else {
                client.queryPrice(BillingClient.PREMIUM_PACK) { p ->
                    price.value = p
                    client.queryPurchase(BillingClient.PREMIUM_PACK) { token ->
                        setState(if (token != null) 2 else 3)
                    }
                }
            }
        }
    }

    fun showPurchase(fragment: Fragment) {
        client.launchPurchaseFlow(fragment.requireActivity(), BillingClient.PREMIUM_PACK)
    }
}
