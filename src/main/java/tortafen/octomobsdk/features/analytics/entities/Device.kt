/*
 * Holds device details for the analytics payload, serialized by Gson under the snake_case keys in
 * the annotations. Values come in two ways: plain setters copy what the caller passes, while the
 * FromBuild methods read android.os.Build constants at the moment they are called, so a Device
 * carries those values only after the matching method runs. equals, hashCode and toString all
 * cover the same fourteen fields, reading some through their getters and the rest directly, which
 * gives the same values since each getter just returns its field.
 */
package tortafen.octomobsdk.features.analytics.entities

import android.os.Build
import com.google.gson.annotations.SerializedName

/**
 * screenOrient and androidSdk default to 0 while every other field defaults to null, so Gson
 * writes those two as 0 even when never set, whereas unset null fields are left out. listApps has
 * no setter in this class, so it can only be given through the constructor.
 */
class Device(
    @SerializedName("is_tablet") private var isTablet: Boolean? = null,
    @SerializedName("screen_res") private var screenRes: String? = null,
    @SerializedName("board_hardware") private var boardHardware: String? = null,
    @SerializedName("screen_orient") private var screenOrient: Int? = 0,
    @SerializedName("incremental") private var incremental: String? = null,
    @SerializedName("android_sdk") private var androidSdk: Int? = 0,
    @SerializedName("manufacture") private var manufacture: String? = null,
    @SerializedName("list_apps") private var listApps: List<Any?>? = null,
    @SerializedName("serial") private var serial: String? = null,
    @SerializedName("host") private var host: String? = null,
    @SerializedName("fingerprint") private var fingerprint: String? = null,
    @SerializedName("model") private var model: String? = null,
    @SerializedName("id") private var id: String? = null,
    @SerializedName("brand") private var brand: String? = null) {

    fun getBoardHardware(): String? {
        return boardHardware
    }

    fun getFingerprint(): String? {
        return fingerprint
    }

    fun getHost(): String? {
        return host
    }

    fun getIncremental(): String? {
        return incremental
    }

    fun getScreenOrient(): Int? {
        return screenOrient
    }

    fun getIsTablet(): Boolean? {
        return isTablet
    }

    fun getScreenRes(): String? {
        return screenRes
    }

    fun setAndroidSdk(androidSdk: Int?) {
        this.androidSdk = androidSdk
    }

    fun setBoardHardware(boardHardware: String?) {
        this.boardHardware = boardHardware
    }

    /**
     * Reads Build.BRAND at call time; repeating the call yields the same platform value and
     * overwrites any brand passed to the constructor.
     */
    fun setBrandFromBuild() {
        this.brand = Build.BRAND
    }

    fun setFingerprintFromBuild() {
        this.fingerprint = Build.FINGERPRINT
    }

    fun setHost(host: String?) {
        this.host = host
    }

    fun setId(id: String?) {
        this.id = id
    }

    fun setIncremental(incremental: String?) {
        this.incremental = incremental
    }

    fun setIsTablet(isTablet: Boolean?) {
        this.isTablet = isTablet
    }

    fun setManufactureFromBuild() {
        this.manufacture = Build.MANUFACTURER
    }

    fun setModelFromBuild() {
        this.model = Build.MODEL
    }

    fun setScreenOrient(screenOrient: Int?) {
        this.screenOrient = screenOrient
    }

    fun setScreenRes(screenRes: String?) {
        this.screenRes = screenRes
    }

    /**
     * Like the other FromBuild methods, this overwrites any serial passed to the constructor with
     * the Build value.
     */
    fun setSerialFromBuild() {
        this.serial = Build.SERIAL
    }

    /**
     * Compares fields pairwise with ==, which is null-safe for these nullable types and, for
     * listApps, compares list contents element by element rather than identity.
     */
    override fun equals(o: Any?): Boolean {
        if (o === this) return true
        if (o !is Device) return false
        if (this.getIsTablet() != o.getIsTablet()) return false
        if (this.getScreenRes() != o.getScreenRes()) return false
        if (this.getBoardHardware() != o.getBoardHardware()) return false
        if (this.getScreenOrient() != o.getScreenOrient()) return false
        if (this.getIncremental() != o.getIncremental()) return false
        if (this.androidSdk != o.androidSdk) return false
        if (this.manufacture != o.manufacture) return false
        if (this.listApps != o.listApps) return false
        if (this.serial != o.serial) return false
        if (this.getHost() != o.getHost()) return false
        if (this.getFingerprint() != o.getFingerprint()) return false
        if (this.model != o.model) return false
        if (this.id != o.id) return false
        return this.brand == o.brand
    }

    /**
     * Each field folds in as result * 31 + its hash, with 0 for null, wrapping on Int overflow.
     * Because the Int default 0 also hashes to 0, a Device holding screenOrient = 0 hashes the
     * same as one with screenOrient = null, though equals tells them apart; two Devices differing
     * only that way land in the same hash bucket yet stay distinct in a HashSet.
     */
    override fun hashCode(): Int {
        var result = 0
        result = result * 31 +
                if (this.getIsTablet() == null) 0 else this.getIsTablet().hashCode()
        result = result * 31 + if (this.getScreenRes() == null) 0 else this.getScreenRes().hashCode()
        result = result * 31 + if (this.getBoardHardware() == null) 0 else this.getBoardHardware().hashCode()
        result = result * 31 + if (this.getScreenOrient() == null) 0 else this.getScreenOrient().hashCode()
        result = result * 31 + if (this.getIncremental() == null) 0 else this.getIncremental().hashCode()
        result = result * 31 + if (this.androidSdk == null) 0 else this.androidSdk!!.hashCode()
        result = result * 31 + if (this.manufacture == null) 0 else this.manufacture!!.hashCode()
        result = result * 31 + if (this.listApps == null) 0 else this.listApps!!.hashCode()
        result = result * 31 + if (this.serial == null) 0 else this.serial!!.hashCode()
        result = result * 31 + if (this.getHost() == null) 0 else this.getHost().hashCode()
        result = result * 31 + if (this.getFingerprint() == null) 0 else this.getFingerprint().hashCode()
        result = result * 31 + if (this.model == null) 0 else this.model!!.hashCode()
        result = result * 31 + if (this.id == null) 0 else this.id!!.hashCode()
        result = result * 31 + if (this.brand == null) 0 else this.brand!!.hashCode()
        return result
    }

    /**
     * Prints every field by name, including serial, fingerprint, id and the whole listApps list,
     * so anything logging a Device emits them all.
     */
    override fun toString(): String {
        return "Device(isTablet=" + this.getIsTablet() + ", screenRes=" + this.getScreenRes() + ", boardHardware=" + this.getBoardHardware() + ", screenOrient=" + this.getScreenOrient() + ", incremental=" + this.getIncremental() + ", androidSdk=" + this.androidSdk + ", manufacture=" + this.manufacture + ", listApps=" + this.listApps + ", serial=" + this.serial + ", host=" + this.getHost() + ", fingerprint=" + this.getFingerprint() + ", model=" + this.model + ", id=" + this.id + ", brand=" + this.brand + ")"
    }

}
