/*
 * Zero-argument callback that does nothing when invoked.
 */
package tortafen.octomobsdk.features.auth

object NoOpAction : () -> Unit {
    override fun invoke() {

    }
}
