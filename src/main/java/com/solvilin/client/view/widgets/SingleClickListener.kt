package com.solvilin.client.view.widgets

import android.os.SystemClock
import android.view.View

/** A click listener that ignores a repeat click within a second of the last one it took. */
fun View.setOnSingleClickListener(onSingleClick: (View) -> Unit) {
    var lastClick = -1000L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= 1000) {
            lastClick = now
            onSingleClick(it)
        }
    }
}
