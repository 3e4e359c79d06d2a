package dorbevio.turizmo.rinkodara.com.turizmogidas

/**
 * An item the server reports as unlocked by a code, valid until expirationDateString ("yyyy-MM-dd HH:mm").
 */
interface UnlockedItem {
    val id: Int
    val expirationDateString: String
}
