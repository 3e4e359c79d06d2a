/*
 * Pairs a localizable text with a visibility flag. The factories give either hidden no-content
 * text or visible text from one argument-free resource.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import androidx.annotation.StringRes

data class TextLocalizableState(val text: StringLocalizable, val isVisible: Boolean) {

    companion object {

        @JvmStatic
        fun emptyNotVisible() = TextLocalizableState(
            StringLocalizable.noContent(),
            false
        )

        @JvmStatic
        fun visibleNoArgs(@StringRes stringResourceId: Int) = TextLocalizableState(
            StringLocalizable(stringResourceId),
            true
        )
    }
}
