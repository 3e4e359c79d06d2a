/*
 * Keeps unlocked games in their own preferences file, reusing the shared unlock logic.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db

import android.content.Context

class UnlockedGamesRepo(context: Context) : UnlockedItemsRepo(context) {

    override fun getStoreFileName(): String {
        return "com.turizmogidas.db.UnlockedGamesStore"
    }
}
