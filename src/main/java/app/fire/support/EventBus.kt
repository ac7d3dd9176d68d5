/*
 * Every posted object goes through one shared PublishSubject, so a subscriber sees only events
 * posted after it subscribes, filtered to the requested class and its subtypes.
 */
package app.fire.support

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/*
      To register consumers, use observe() with the event type to receive events of this type.

      To post an event, use post() directly on EventBus.
 */

object EventBus {

    private val publisher = PublishSubject.create<Any>()

    fun <T : Any> observe(eventType: Class<T>): Observable<T> {
        return publisher.ofType(eventType)
    }

    fun post(event: Any) {
        publisher.onNext(event)
    }
}
