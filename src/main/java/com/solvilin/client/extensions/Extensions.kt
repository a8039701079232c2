/*
 * Small UI and date helpers for screens: parsing and reformatting date strings, looking up colors,
 * and switching a button between its enabled and disabled looks.
 */
package com.solvilin.client.extensions

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solvilin.client.R
import java.text.SimpleDateFormat
import java.util.Locale

/** Date patterns: DateFormat4 and DateFormat20 are the API's, DateFormat5 the display form. */
enum class DateFormat(val value: String) {
    DateFormat4("yyyy-MM-dd"),
    DateFormat5("MMM dd, yyyy"),
    DateFormat20("yyyy-MM-dd")
}

object ColorHelper {
    val secondaryColor = "#00796B"
}

object LogEx {
    fun d(tag: String, msg: String) = Log.d(tag, msg)
}

/**
 * Parses with fromPattern and then formats with toPattern, both in Locale.US so month names stay
 * English; a yyyy-MM-dd value turned into DateFormat5 comes out as a short month name, a two-digit
 * day and the year. Input that cannot be parsed throws ParseException.
 */
fun convertDate(date: String, fromPattern: String, toPattern: String): String =
    SimpleDateFormat(toPattern, Locale.US).format(SimpleDateFormat(fromPattern, Locale.US).parse(date)!!)

fun getColorCompat(context: Context, colorRes: Int) = ContextCompat.getColor(context, colorRes)

fun statusBarColor(activity: Activity, window: Window) {
    window.statusBarColor = getColorCompat(activity, R.color.blue)
}

fun setContainedButton(context: Context, button: TextView) {
    button.isEnabled = true
    button.setBackgroundColor(Color.parseColor(ColorHelper.secondaryColor))
    button.setTextColor(Color.WHITE)
}

/**
 * The counterpart of setContainedButton: it disables the button and greys it, so the two calls
 * toggle one button between its states.
 */
fun setDisabledButton(context: Context, button: TextView) {
    button.isEnabled = false
    button.setBackgroundColor(Color.LTGRAY)
    button.setTextColor(Color.DKGRAY)
}
