/*
 * Holds a string resource id with optional format arguments and resolves it to text only when a
 * Context is given. The reserved id -1 marks no content and resolves without touching resources.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import android.content.Context

data class StringLocalizable(
    private val id: Int,
    private val args: Array<String> = emptyArray(),
) {

    companion object {
        private const val NO_CONTENT_ID = -1
        @JvmStatic
        fun noContent() = StringLocalizable(
            NO_CONTENT_ID
        )
    }

    fun value(context: Context) =
        when {
            id == NO_CONTENT_ID -> ""
            args.isEmpty() -> context.getString(id)
            else -> context.getString(id, *args)
        }

    /**
     * Equality and hash use only id, so instances that differ just in args compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as StringLocalizable
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        return id
    }

}
