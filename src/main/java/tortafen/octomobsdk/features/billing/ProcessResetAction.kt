/*
 * A no-argument callback that only clears Pay's isProcess flag.
 */
package tortafen.octomobsdk.features.billing

class ProcessResetAction(val pay: Pay) : (() -> Unit) {
    override fun invoke() {
        pay.isProcess = false
    }

}
