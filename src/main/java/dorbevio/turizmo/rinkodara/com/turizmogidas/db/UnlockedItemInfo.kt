package dorbevio.turizmo.rinkodara.com.turizmogidas.db

/**
 * Stored as JSON under the item id's string key; the date format must match the pattern used by
 * the parsing code.
 */
data class UnlockedItemInfo(
        /**
         * Parsed as "yyyy-MM-dd HH:mm"
         */
        val expirationDateString: String,
        val code: String
)
