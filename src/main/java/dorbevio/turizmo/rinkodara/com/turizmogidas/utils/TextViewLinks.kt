/*
 * Turns named substrings of a TextView's text into coloured, underlined, clickable spans.
 * setTextWithLinks sets the plain text, finds each key's first occurrence and attaches a span that
 * calls its listener. It then enables LinkMovementMethod so touches reach the spans. The JvmName
 * lets Java call it as TextViewLinks.setTextWithLinks.
 */
@file:JvmName("TextViewLinks")

package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import dorbevio.turizmo.rinkodara.com.turizmogidas.R

fun TextView.setTextWithLinks(
    text: String,
    vararg linkToListenerDictionary: Pair<String, View.OnClickListener>
) {
    setText(text)

    val spannableText = SpannableString(this.text)
    linkToListenerDictionary.forEach {
        val clickableSpan = clickableSpan(this, it)
        val linkStartingIdx = this.text.toString().indexOf(it.first)
        spannableText.setSpan(clickableSpan, linkStartingIdx, linkStartingIdx + it.first.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    // Without this movement method the spans are drawn but never receive clicks.
    movementMethod = LinkMovementMethod.getInstance()
    setText(spannableText, TextView.BufferType.SPANNABLE)
}

private fun clickableSpan(
    textView: TextView,
    textToListenerMapEntry: Pair<String, View.OnClickListener>
): ClickableSpan = object : ClickableSpan() {

    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.color = ContextCompat.getColor(textView.context, R.color.colorPrimary)
        textPaint.isUnderlineText = true
    }

    override fun onClick(view: View) {
        // Resets the selection to offset 0 and redraws, clearing the link highlight before the
        // listener runs.
        Selection.setSelection((view as TextView).text as Spannable, 0)
        view.invalidate()
        textToListenerMapEntry.second.onClick(view)
    }
}
