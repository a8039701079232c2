package com.solvilin.client.helpers

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.solvilin.client.R

object MethodHelper {

    /** Tells that the session has ended; its button logs out by closing the app's screens. */
    fun logoutDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.sessionEnded)
            .setCancelable(false)
            .setPositiveButton(R.string.logout) { _, _ -> activity.finishAffinity() }
            .show()
    }
}
