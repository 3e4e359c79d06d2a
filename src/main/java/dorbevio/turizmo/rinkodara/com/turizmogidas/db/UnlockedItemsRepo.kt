/*
 * Persists unlock records as JSON in a private SharedPreferences file, keyed by the item id's
 * string, with the file name supplied by each subclass. addUnlockedItem writes an UnlockedItemInfo
 * record. The read methods look up that key, deserialize it with Gson and parse the expiration
 * string as "yyyy-MM-dd HH:mm" in the default locale. Items whose price is zero are treated as not
 * lockable.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import timber.log.Timber

abstract class UnlockedItemsRepo(appContext: Context) {

    /**
     * getStoreFileName runs from this initializer during base construction, so an override must
     * not rely on its own subclass's fields.
     */
    private val persistence: SharedPreferences = appContext.getSharedPreferences(getStoreFileName(), Context.MODE_PRIVATE)
    private val gson = Gson()

    fun isUnlocked(lockableItem: LockableItem): Boolean {
        // A free item skips storage and always counts as unlocked.
        if (!isSupportLocking(lockableItem)) {
            Timber.d("lockable item ${lockableItem.getId()} !isSupportLocking ")
            return true
        }

        val json = persistence.getString(lockableItem.getId().toString(), "")
        Timber.d("lockable item ${lockableItem.getId()} ")

        // A missing key returns the "" default, so an item that was never stored reads as locked.
        if(Utils.isEmpty(json!!)){
            return false
        }else{

            val unlockedItemInfo = gson.fromJson<UnlockedItemInfo>(json
                    , UnlockedItemInfo::class.java!!)

            Timber.d("lockable item ${lockableItem.getId()}  ${unlockedItemInfo.expirationDateString} ")

            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

            // Unlike in expirationDateOfUnlockedItem, a ParseException here is not caught and
            // reaches the caller.
            val date = formatter.parse(unlockedItemInfo.expirationDateString)!!
            return !Utils.isTimePassed(date)
        }


    }

    /**
     * @param itemId unlocked item ID
     * @return null if the item is not unlocked
     */
    fun getUnlockCode(itemId: Int): String? {
        val unlockedItemJson = persistence.getString(itemId.toString(), "")

        // The expiration date is not checked, so an expired record still yields its code.
        return if (!Utils.isEmpty(unlockedItemJson!!)) {
            gson.fromJson(unlockedItemJson, UnlockedItemInfo::class.java).code
        } else null
    }

    /**
     * @return expiration date of the unlocked item, or the current time if the item is not unlocked
     * @throws IllegalArgumentException if the stored expiration date can't be parsed
     */
    fun expirationDateOfUnlockedItem(itemId: Int): Calendar {
        // This Calendar is both the fallback for a missing record and the object that receives the
        // parsed date.
        val currentTime = Calendar.getInstance()

        val unlockedItemJson = persistence.getString(itemId.toString(), "")
        if(Utils.isEmpty(unlockedItemJson!!)) return currentTime // if item is not unlocked, return 'now'

        try {
            val unlockedItemInfo = gson.fromJson<UnlockedItemInfo>(unlockedItemJson
                    , UnlockedItemInfo::class.java)
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

            val date = formatter.parse(unlockedItemInfo.expirationDateString)!!

            currentTime.time = date
            return currentTime
        } catch (e: ParseException) {
            throw IllegalArgumentException("Route with specified ID <$itemId> is NOT unlocked. It's either locked or does not support locking")
        }
    }

    abstract protected fun getStoreFileName(): String

    /**
     * Lockability depends only on price; LockablePoisRepo filters routes through this same check.
     */
    fun isSupportLocking(lockableItem: LockableItem): Boolean {
        return !CurrencyAmount.isZero(lockableItem.getPrice())
    }

    /**
     * A second call for the same id overwrites the earlier record. apply updates the in-memory
     * preferences at once, so later reads see the new record.
     */
    fun addUnlockedItem(itemId: Int, unlockedItemInfo: UnlockedItemInfo) {
        persistence.edit()
                .putString(itemId.toString(), gson.toJson(unlockedItemInfo))
                .apply()
    }
}
