/*
 * A callback that does nothing, handed to the rate dialog by MainFragment.
 */
package app.pics

internal object NoOpInfoAction : ()->Unit {
    override fun invoke() = doNothing()

    private fun doNothing() { }
}
