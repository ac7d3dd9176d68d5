package app.fire.support

/*
      To register consumers, use observe() with the event type to receive events of this type.

      To post an event, use post() directly on EventBus.
 */

object EventBus {

    private val publisher = a8.a_2.n<Any>()

    fun <T> observe(eventType: Class<T>): p7.a_2<T> {
        return publisher.i(eventType)
    }

    fun post(event: Any) {
        publisher.e(event)
    }
}
