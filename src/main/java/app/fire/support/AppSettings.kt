/*
 * Keeps the app's settings in two SharedPreferences files: the main one, named after the package,
 * and "picLinks", which holds per-file picture and preview links and indexed flags. A statistics
 * JSON array, cached in statisticsPref and parsed at construction and by applyStatistics, fills
 * the sorted basic and premium store lists, the store banner config and the server choice.
 * computeAdMode then reads the banner state and stored flags to pick an ad code. The inner pref
 * classes hold no cached state: each get or set goes straight to the main preferences. Writes use
 * apply, so the new value is readable at once while the disk write happens in the background.
 */
package app.fire.support

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.drasania.fire.R
import java.io.File
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

/**
 * The ContextWrapper base gives direct access to getSharedPreferences, filesDir, openFileOutput
 * and getString. The private constructor is reached only through the companion, which passes
 * ::AppSettings to SingletonHolder.
 */
class AppSettings private constructor(context: Context) : ContextWrapper(context) {

    companion object : SingletonHolder<AppSettings, Context>(::AppSettings)

    /**
     * Only guards the println of the chosen server in parseStatistics.
     */
    private val debugLogging = false

    private val appPrefs = getSharedPreferences(packageName, MODE_PRIVATE)
    /**
     * Holds the pic_ and prev_ link keys and every key written through putIndexedBoolean, so
     * clearing it in resetOnFirstLaunch wipes all of them together.
     */
    private val picLinksPrefs = getSharedPreferences("picLinks", MODE_PRIVATE)

    /**
     * Stored under "watched" plus the index, for example "watched7".
     */
    val watchedPref = BooleanIndexedPref("watched", false)

    val picIdsPref = IntPref("picIds")
    val picTypePref = StringPref("picType", "basic")

    val soundPref = BooleanPref("sound", true)

    // fireworks
    val fireworksSpeedPref = FloatIndexedPref("mFireworksSpeed", 0f, 0.003f, 0.015f)
    /**
     * minValue and maxValue are only stored here. setValue does not clamp to them.
     */
    val fireworksNumberPref = IntIndexedPref("mFireworksNumber", 0, 1f, 17f)
    val fireworksVarietyPref = StringIndexedPref("fireworksVariety", "")

    val maxNrFlashesPref = IntIndexedPref("maxNrFlashes", 0, 0f, 30f)

    /**
     * A single space marks "no statistics". Both the first-launch reset and the parse-failure
     * paths write this value back.
     */
    val statisticsPref = StringPref("statistics", " ")
    val purchaseTokenPref = StringPref("purchaseToken", " ")
    var isLocalPack = false
    /**
     * Starts inactive with linkPic "none". applyStoreConfig fills it in, and isActive turns true
     * only after the banner picture has been saved to disk.
     */
    val storeConfig = StoreConfig("", false, "none", "", 0f, 0f, false, false)
    val firstTimeInstallPref = BooleanPref("firstTimeInstall", true)
    val appStartCountPref = IntPref("appStartCount", 0)
    /**
     * Indexed by the full store id, such as 1005 or 2003, not by the offset id kept in StoreItem.
     */
    val fileVersionPref = IntIndexedPref("fileVersion", 0)
    /**
     * Replaced by the "updateManagement" object each time a server-settings row (id 1) is parsed.
     */
    var serverJson = JSONObject()

    // server management
    val chosenServerPref = StringPref("chosenServer", " ")
    val firstRespondingServerPref = StringPref("firstRespondingServer", " ")
    val serverPreviewPathPref = StringPref("serverPreviewPath", " ")
    val serverPicPathPref = StringPref("serverPicPath", " ")
    val theMainServerPref = StringPref("theMainServer", " ")
    /**
     * Cleared and refilled on every parse. Its first entry becomes theMainServerPref.
     */
    private val availableServers: ArrayList<String> = ArrayList()

    // store
    val basicPicNrPref = IntPref("basicPicNr")
    val premiumPicNrPref = IntPref("premiumPicNr")
    /**
     * Filled by parseStatistics with ids rebased by 1000 (basic) or 2000 (premium), then sorted by
     * downloads, highest first.
     */
    val basicItems = ArrayList<StoreItem>()
    val premiumItems = ArrayList<StoreItem>()

    //store
    val likedBasicPrefix = "likedBasic_"
    val likedPremiumPrefix = "likedPremium_"
    val alreadyDownlBasicPrefix = "alreadyDownlBasic_"
    val alreadyLikedBasicPrefix = "alreadyLikedBasic_"
    val alreadyDownlPremiumPrefix = "alreadyDownlPremium_"
    val alreadyLikedPremiumPrefix = "alreadyLikedPremium_"

    val personalizePref = IntPref("personalize")
    var adsEnabled = false

    val personalizedConsent = 1
    val nonPersonalizedConsent = 2
    val eeaCitizenPref = IntPref("eeaCitizen")

    var lastUpdateTime: Long = 0
    val regionNotChecked = 0
    val unknownConsent = 0
    val isPersonalized = false
    val eeaOrUnknownRegion = 1
    val outsideEeaRegion = 2

    // ads and actions
    val adModeRateUs = 1 // used for computing Ad mode.
    /**
     * adModeRateUs, adModeHouseAd and adModeNone are the only values computeAdMode returns.
     */
    val adModeHouseAd = 2
    val adModeNone = 3
    val rateUsClickedPref = BooleanPref("rateUsClicked", false)      // code indicating if the rate-us action was done
    val homeAdsClickedPref = BooleanPref("homeAdsClicked", false)
    /**
     * The last banner link that computeAdMode recorded. A difference from the current link is what
     * marks a banner change.
     */
    private val oldLinkPic = StringPref("oldLinkPic", "none")


    /**
     * id is the offset inside its range: a row with id 2003 becomes a premium item with id 3.
     */
    inner class StoreItem(
        val id: Int, // id of the file
        var likes: Int,  // nr likes of a file
        var downloads: Int, // nr downloads of a file
        val name: String // file name
    )

    /**
     * The reset runs first. On a first launch it sets statistics to " ", so the parse below is
     * skipped. A failed parse resets the cache so the same bad data is not parsed again on the
     * next start.
     */
    init{
        resetOnFirstLaunch()

        if (statisticsPref.value != " ") {
            try {
                parseStatistics(statisticsPref.value)
            } catch (exc: Exception) {
                exc.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(exc)
                statisticsPref.value = " "
            }
        }
    }

    private fun resetOnFirstLaunch(){
        // Triggers whenever the stored start count is 0, its default, so it also runs if other
        // code writes 0 back.
        if (appStartCountPref.value == 0) {
            picLinksPrefs.edit().clear().apply()
            val pic = File(filesDir, "pic.jpg")
            pic.delete()
            statisticsPref.value = " "
        }
    }

    /**
     * Checks whether the count is even. With 4: 4%2 = 0, plus 1 gives 1, so true. With 5 the sum
     * is 2, so false. A negative odd count gives -1 + 1 = 0, which is also false.
     */
    private fun isEvenStartCount()
        = (appStartCountPref.value%2)+1 == 1

    /**
     * Loads linkPic asynchronously, with no disk or memory cache and a 4000 ms timeout.
     * applyStoreConfig therefore returns before isActive can become true. If the load fails,
     * onLoadFailed is not overridden, so the banner stays inactive.
     */
    private fun downloadAdPicture(){

        val target = object : CustomTarget<Bitmap>(){
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?){
                try{
                    // Overwrites picAds.jpg in app-private storage, saved as JPEG at quality 100.
                    val out = openFileOutput("picAds.jpg", Context.MODE_PRIVATE)
                    resource.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.close()
                    storeConfig.isActive = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
            // Nothing to release: the bitmap is not kept once it has been written to the file.
            override fun onLoadCleared(placeholder: Drawable?) {}
        }
        Glide.with(applicationContext)
            .setDefaultRequestOptions(RequestOptions().timeout(4000))
            .asBitmap()
            .load(storeConfig.linkPic)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(target)
    }

    // Parses the statistics JSON array: store items, store banner config (id 0) and server settings (id 1)
    private fun parseStatistics(fileContent: String) {

        // Each element must be an object with string fields. A missing field or a non-numeric
        // number throws, and both callers catch this and reset the cached statistics.
        val jArray = JSONArray(fileContent)
        val splitLines = ArrayList<JSONObject>()
        for (i in 0 until jArray.length()) {
            splitLines.add(jArray.getJSONObject(i))
        }
        // Clearing first makes every parse replace the previous lists rather than add to them.
        basicItems.clear()
        premiumItems.clear()
        availableServers.clear()
        for (i in splitLines.indices) {
            val id = splitLines.getJsonString(i, "id").toInt()
            if(id in 1000..1999) { // basicPlus
                // Names have the form "<name> - <version>". For "Sky - 3", nameid is "Sky" and the
                // version is 3. A name without " - " throws when name[1] is read.
                val name = splitLines.getJsonString(i, "name").split(" - ")
                val nameid = name[0]
                val fileVersionNr = name[1].toInt()
                if(!(fileVersionNr == fileVersionPref.getValue(id))){ // previews and pics get deleted when the file version has changed
                    // The links are keyed by the full id string, such as "1005", and reset to the
                    // " " default that getPicLink and getPreviewLink return.
                    setPreviewLink(id.toString(), " ")
                    setPicLink(id.toString(), " ")
                }
                fileVersionPref.setValue(fileVersionNr, id)
                val likes = splitLines.getJsonString(i, "likes").toInt()
                basicItems.add(StoreItem(id-1000, likes, splitLines.getJsonString(i, "downloads").toInt(), nameid))
            } else if (id in 2000..9999) { // premium
                val name = splitLines.getJsonString(i, "name").split(" - ")
                val nameid = name[0]
                val fileVersionNr = name[1].toInt()
                if(!(fileVersionNr == fileVersionPref.getValue(id))){ // previews and pics get deleted when the file version has changed
                    setPreviewLink(id.toString(), " ")
                    setPicLink(id.toString(), " ")
                }
                fileVersionPref.setValue(fileVersionNr, id)
                val likes = splitLines.getJsonString(i, "likes").toInt()
                premiumItems.add(StoreItem(id-2000, likes, splitLines.getJsonString(i, "downloads").toInt(), nameid))
            } else if (id == 0) { // Store config
                // The banner config is carried as JSON text inside the row's "likes" field.
                applyStoreConfig(JSONObject(splitLines.getJsonString(i, "likes")))
            } else if (id == 1) { // server settings
                // Like the store row, the server settings are a JSON string held in "likes".
                val server = JSONObject(splitLines.getJsonString(i, "likes"))
                val servers = server.getString("availableServers")
                val jServers = JSONArray(servers)
                for(servI in 0 until jServers.length()) availableServers.add(jServers.get(servI).toString())
                // Throws if availableServers is empty, which aborts the rest of the parse.
                theMainServerPref.value = availableServers[0]

                val serverManagement = server.getString("serverManagement")
                if(serverManagement == "byLatency"){
                    // Copies firstRespondingServerPref as it is. Its default is " ".
                    chosenServerPref.value = firstRespondingServerPref.value
                } else if(serverManagement == "byProbability"){
                    val probabilities = server.getString("probability")
                    val jProbabilities = JSONArray(probabilities)
                    // Builds cumulative bounds. Probabilities [70, 30] give regions [70, 100].
                    val regions = IntArray(jProbabilities.length())
                    for(j in 0 until jProbabilities.length()) {
                        val numToAdd = if(j == 0) 0 else regions[j-1]
                        regions[j] = jProbabilities.get(j).toString().toInt() + numToAdd
                    }

                    // Draws 0..99 and picks the first region above the draw. With [70, 100], a
                    // draw of 42 picks server 0 and 85 picks server 1. If the probabilities add up
                    // to less than the draw, chosenServerPref keeps its previous value.
                    val indexServer = Random.nextInt(100)
                    for(j in regions.indices){
                        if(indexServer < regions[j]){
                            chosenServerPref.value = availableServers[j]
                            break
                        }
                    }
                } else chosenServerPref.value = firstRespondingServerPref.value
                if(debugLogging) System.out.println("MSG: " + chosenServerPref.value)
                // The paths are joined by plain concatenation, so the stored server string must
                // supply its own trailing separator.
                serverPreviewPathPref.value = chosenServerPref.value + "appsData/" + getString(R.string.personal) +"/items/previews/"
                serverPicPathPref.value = chosenServerPref.value + "appsData/" + getString(R.string.personal) +"/items/pics/"

                // getJSONObject throws if the key is missing. Rows handled earlier in the loop
                // have already changed state by then.
                serverJson = server.getJSONObject("updateManagement")
            }
        }
        // Counts are written before sorting. Rows with ids outside 0, 1, 1000..1999 and 2000..9999
        // are ignored.
        basicPicNrPref.value = basicItems.size
        premiumPicNrPref.value = premiumItems.size
        sortLists()
    }

    private fun ArrayList<JSONObject>.getJsonString(listIndex: Int, eachItem: String): String {
        return this[listIndex].getString(eachItem)
    }

    /**
     * Resets isActive and linkPic first, so a banner from earlier data does not survive a config
     * whose linkPic is "none".
     */
    private fun applyStoreConfig(storeJson: JSONObject) {
        storeConfig.storeName = storeJson.getStringSafely("storeName")
        storeConfig.isActive = false
        storeConfig.linkPic = "none"
        if (storeJson.getStringSafely("linkPic") != "none") {
            storeConfig.linkPic = storeJson.getStringSafely("linkPic")
            storeConfig.packageApp = storeJson.getStringSafely("package")
            // toFloat throws NumberFormatException for non-numeric text.
            storeConfig.width = storeJson.getStringSafely("width").toFloat()
            storeConfig.height = storeJson.getStringSafely("height").toFloat()
            val exceptFor = storeJson.getStringSafely("except_for")
            // A substring match against the R.string.personal value. An only_for value that
            // contains "all" also targets this app. The picture is fetched only when the app is
            // targeted and not excluded.
            storeConfig.isExceptFor = exceptFor.contains(getString(R.string.personal))
            val onlyFor = storeJson.getStringSafely("only_for")
            storeConfig.isOnlyFor = onlyFor.contains(getString(R.string.personal)) ||
                    storeJson.getStringSafely("only_for").contains("all")
            if (!storeConfig.isExceptFor && storeConfig.isOnlyFor) {
                downloadAdPicture()
            }
        }
    }

    /**
     * Delegates to getString, so a missing key throws JSONException.
     */
    private fun JSONObject.getStringSafely(key: String): String {
        return this.getString(key)
    }

    /**
     * Collections.sort is stable, so items with equal downloads keep their parsed order.
     */
    private fun sortLists() {
        if (basicItems.size > 1)
            java.util.Collections.sort(basicItems) { i1, i2 -> i2.downloads compareTo i1.downloads }
        if (premiumItems.size > 1)
            java.util.Collections.sort(premiumItems) { i1, i2 -> i2.downloads compareTo i1.downloads }
    }

    /**
     * Returns " " when no link is stored under "pic_" plus the file id.
     */
    fun getPicLink(file: String): String = picLinksPrefs.getString("pic_$file", " ")!!
    fun getPreviewLink(file: String): String = picLinksPrefs.getString("prev_$file", " ")!!

    // Decides which ad code to use, based on the store banner and the stored flags
    fun computeAdMode() : Int {
        // oldLinkPic is overwritten before returning, so a new link counts as a change on the
        // first call only. Later calls with the same link take the calledAfterAppUpdate branch.
        // A new link whose picture is not saved yet is not recorded, so it still counts as a
        // change once the banner is active.
        val calledAfterPicChange =
            (storeConfig.linkPic != "none") && (storeConfig.linkPic != oldLinkPic.value)
        // Both flags are false when linkPic is "none", so that case falls into the inactive branch
        // or the final else.
        val calledAfterAppUpdate =
            (storeConfig.linkPic != "none") && (storeConfig.linkPic == oldLinkPic.value)
        if (storeConfig.isActive || storeConfig.linkPic == "none") oldLinkPic.value = storeConfig.linkPic
        // With no active banner, adModeRateUs is returned only when ads are enabled and rate-us was
        // never clicked. Otherwise the result is adModeNone.
        return if(!storeConfig.isActive) {
            if(adsEnabled  &&  !rateUsClickedPref.value){ adModeRateUs } else adModeNone
        } else if(calledAfterPicChange) {
            // A new banner restarts the cycle: the start count becomes 1 and the home-ads click is
            // forgotten.
            appStartCountPref.value = 1
            homeAdsClickedPref.value = false
            adModeHouseAd
        } else if(calledAfterAppUpdate) {
            when {
                !homeAdsClickedPref.value -> {
                    // While the house ad is unclicked, even start counts show it. With count 2 the
                    // result is adModeHouseAd. With count 3 it is adModeRateUs if ads are enabled
                    // and rate-us is unclicked, otherwise adModeNone.
                    if(this.isEvenStartCount()) adModeHouseAd
                    else if(adsEnabled  &&  !rateUsClickedPref.value){ adModeRateUs } else adModeNone
                }
                // After the house ad has been clicked, only rate-us or nothing is offered.
                adsEnabled && !rateUsClickedPref.value -> { adModeRateUs}
                else -> adModeNone
            }
        } else {
            // Reached only when the banner is active while linkPic is "none".
            adModeNone
        }
    }

    fun putIndexedBoolean(name: String, i: Int, bool: Boolean) {
        // The key is the name followed by the index, for example "likedBasic_" with 3 gives
        // "likedBasic_3".
        picLinksPrefs.edit().putBoolean(name + i, bool).apply()
    }

    fun getIndexedBoolean(name: String, i: Int, default: Boolean = false): Boolean {
        return picLinksPrefs.getBoolean(name + i, default)
    }

    fun setPicLink(file: String, link: String) {
        picLinksPrefs.edit().putString("pic_$file", link).apply()
    }

    fun setPreviewLink(file: String, link: String) {
        picLinksPrefs.edit().putString("prev_$file", link).apply()
    }

    /**
     * The new string is stored before parsing. On failure it is replaced by " ", so a later call
     * with the same string parses it again.
     */
    fun applyStatistics(statsString: String){
        if( statsString != statisticsPref.value ) {
            statisticsPref.value = statsString
            try {
                parseStatistics(statsString)
            } catch (exc: Exception) {
                exc.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(exc)
                statisticsPref.value = " "
            }
        }
    }

    ////////////////////////////  internal classes & preferences ////////////////////////////

    inner class StoreConfig (
        var storeName: String,
        var isActive: Boolean,
        var linkPic: String,
        var packageApp: String,
        var width: Float,
        var height: Float,
        var isExceptFor: Boolean,
        var isOnlyFor: Boolean)

    inner class EmptyHolder {

    }

    /**
     * minValue and maxValue are carried but not used by get or set.
     */
    inner class IntPref(
        private val key: String,
        private val defaultValue: Int = 0,
        val minValue: Float = 0f,
        val maxValue: Float = 0f
    ) {
        var value: Int
            get() {
                return appPrefs.getInt(key, defaultValue)
            }
            set(value) {
                appPrefs.edit().putInt(key, value).apply()
            }
    }

    inner class BooleanPref(
        private val key: String,
        private val defaultValue: Boolean
    ) {
        var value: Boolean
            get() {
                return appPrefs.getBoolean(key, defaultValue)
            }
            set(value) {
                appPrefs.edit().putBoolean(key, value).apply()
            }
    }

    inner class StringPref(
        private val key: String,
        private val defaultValue: String
    ) {
        var value: String
            get() {
                return appPrefs.getString(key, defaultValue)!!
            }
            set(value) {
                appPrefs.edit().putString(key, value).apply()
            }
    }

    /**
     * Each index can have its own default under key+"def"+index, falling back to the constructor
     * default. Unlike the Float, Int and String variants, this class offers no setter for that
     * per-index default.
     */
    inner class BooleanIndexedPref(
        private val key: String,
        private val defaultValue: Boolean
    ) {
        private fun getDefaultValue(index: Int) = appPrefs.getBoolean(key + "def" + index, defaultValue)

        fun getValue(index: Int): Boolean {
            return appPrefs.getBoolean(key + index, getDefaultValue(index))
        }

        fun setValue(value: Boolean, index: Int) {
            appPrefs.edit().putBoolean(key + index, value).apply()
        }

        /**
         * Writes the default explicitly instead of removing the key, so later changes to the
         * per-index default do not reach this index.
         */
        fun resetValue(index: Int) { setValue(getDefaultValue(index), index) }
    }

    inner class FloatIndexedPref(
        private val key: String,
        private val defaultValue: Float,
        val minValue: Float,
        val maxValue: Float
    ) {

        /**
         * Read fresh on each call, so setDefaultValue takes effect for indexes that have no value
         * of their own.
         */
        private fun getDefaultValue(index: Int): Float {
            return appPrefs.getFloat(key + "def" + index, defaultValue)
        }

        fun getValue(index: Int): Float {
            return appPrefs.getFloat(key + index, getDefaultValue(index))
        }

        fun setValue(value: Float, index: Int) {
            appPrefs.edit().putFloat(key + index, value).apply()
        }

        fun setDefaultValue(value: Float, index: Int) {
            appPrefs.edit().putFloat(key + "def" + index, value).apply()
        }

        fun resetValue(index: Int) { setValue(getDefaultValue(index), index) }
    }

    inner class IntIndexedPref(
        private val key: String,
        private val defaultValue: Int,
        val minValue: Float = 0f,
        val maxValue: Float = 0f
    ) {

        /**
         * For key "fileVersion" and index 1005, the default is read from "fileVersiondef1005" and
         * the value from "fileVersion1005".
         */
        private fun getDefaultValue(index: Int) = appPrefs.getInt(key + "def" + index, defaultValue)

        fun getValue(index: Int): Int {
            return appPrefs.getInt(key + index, getDefaultValue(index))
        }

        fun setValue(value: Int, index: Int) {
            appPrefs.edit().putInt(key + index, value).apply()
        }

        fun setDefaultValue(value: Int, index: Int) {
            appPrefs.edit().putInt(key + "def" + index, value).apply()
        }

        fun resetValue(index: Int) { setValue(getDefaultValue(index), index) }
    }

    inner class StringIndexedPref(
        private val key: String,
        private val defaultValue: String
    ) {

        private fun getDefaultValue(index: Int): String {
            return appPrefs.getString(key + "def" + index, defaultValue)!!
        }

        /**
         * Declared nullable although the fallback default is non-null.
         */
        fun getValue(index: Int): String? {
            return appPrefs.getString(key + index, getDefaultValue(index))
        }

        fun setValue(value: String, index: Int) {
            appPrefs.edit().putString(key + index, value).apply()
        }

        fun setDefaultValue(value: String, index: Int) {
            appPrefs.edit().putString(key + "def" + index, value).apply()
        }

        fun resetValue(index: Int) { setValue(getDefaultValue(index), index) }
    }
}
