/*
 * Top-level Kotlin functions that read the screen size, convert dp to pixels, fetch drawables,
 * dimensions, strings and colours by id, and show a short toast. The screen size comes from the
 * system Resources, while every other function reads from App.getAppContext().
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import dorbevio.turizmo.rinkodara.com.turizmogidas.App

// Resource and screen helpers for code without a Context at hand; they use the application context.

fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

/**
 * System resources describe the whole display rather than any one window.
 */
fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

fun dpToPx(dp: Int): Int = dpToPx(dp.toFloat())

/**
 * Math.round rounds halves up: 3 dp at density 1.5 is 4.5, which gives 5 px.
 */
fun dpToPx(dp: Float): Int = Math.round(dp * App.getAppContext().resources.displayMetrics.density)

fun drawableRes(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(App.getAppContext(), id)

/**
 * getDimensionPixelSize rounds to whole pixels and keeps any non-zero dimension at least 1 px.
 */
fun dimenInt(@DimenRes id: Int): Int = App.getAppContext().resources.getDimensionPixelSize(id)

fun stringRes(@StringRes id: Int): String = App.getAppContext().getString(id)

fun colorRes(@ColorRes id: Int): Int = ContextCompat.getColor(App.getAppContext(), id)

fun toast(@StringRes id: Int) = Toast.makeText(App.getAppContext(), id, Toast.LENGTH_SHORT).show()
