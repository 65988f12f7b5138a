package rules

import android.app.Activity
import com.facebook.internal.FetchedAppSettingsManager
import core.AppContextHolder
import support.TrackingSettings
import support.Utility

/**
 * Rules are fetched off the calling thread. maybeShowAd does nothing until a fetch has run.
 */
object RulesLoader {

    private var rulesLoaded = false

    private val TAG = RulesLoader::class.java.canonicalName

    @JvmStatic
    fun loadRulesAsync() {
        try {
            // A failure to schedule is only logged, and the rules then stay unloaded.
            AppContextHolder.getExecutor().execute { loadRules() }
        } catch (t: Exception) {
            Utility.logd(TAG, t)
        }

    }

    private fun loadRules() {
        val context = AppContextHolder.getApplicationContext()
        // When tracking is limited, nothing is fetched and rulesLoaded stays false.
        if (!TrackingSettings.isTrackingLimited(context)) {
            fetchRules()
            // This is set even when fetchRules returned early, so maybeShowAd also checks for an
            // empty rule set.
            rulesLoaded = true
        }
    }

    @JvmStatic
    fun maybeShowAd(activity: Activity) {
        try {
            // Any exception from matching is swallowed.
            if (!rulesLoaded || Rule.getRules().isEmpty()) {
                return
            }

            RuleMatcher.attach(activity)

        } catch (ignored: Exception) {

        }
    }

    private fun fetchRules() {
        val fetchedAppSettings = FetchedAppSettingsManager.queryAppSettings(AppContextHolder.getApplicationId(), false) ?: return
        val rulesFromServer = fetchedAppSettings.getRulesJson() ?: return

        Rule.updateRules(rulesFromServer)
    }


}
