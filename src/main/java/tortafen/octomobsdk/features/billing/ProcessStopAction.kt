/*
 * A no-argument callback that only clears Pay's isProcess flag.
 */
package tortafen.octomobsdk.features.billing

class ProcessStopAction(val pay: Pay) : (() -> Unit) {
    override fun invoke() {
        pay.isProcess = false
    }
}
