/*
 * Looks up the name recorded for the installed app's version code in the goal fragment info,
 * returning null if the version code is unknown or has no entry.
 */
package co.ronash.pushe.analytics.goal

import co.ronash.pushe.utils.ApplicationInfoHelper

import javax.inject.Inject

class GoalFragmentObfuscatedNameExtractor @Inject constructor(applicationInfoHelper: ApplicationInfoHelper) {
    /**
     * Read once when the extractor is built and reused for every lookup.
     */
    private val versionCode = applicationInfoHelper.getApplicationVersionCode()

    fun extractObfuscatedName(goalMessageFragmentInfo: GoalMessageFragmentInfo): String? {
        val code = versionCode ?: return null
        return goalMessageFragmentInfo.obfuscatedNames[code]
    }
}
