/*
 * Binds the rate-session screen's views by looking each one up once from the inflated root. Every
 * field is filled during construction, so a missing id fails as soon as the layout is inflated
 * rather than on first use.
 */
package com.solvilin.client.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.solvilin.client.R

/** The view binding of res/layout/activity_rate_session.xml, written by hand (no Gradle makes it here). */
class ActivityRateSessionBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.requireViewById(R.id.toolbar)
    val noDataFoundLayout: View = root.requireViewById(R.id.noDataFoundLayout)
    val rateSessionRecyclerView: RecyclerView = root.requireViewById(R.id.rateSessionRecyclerView)
    val progressBar: View = root.requireViewById(R.id.progressBar)
    val btnSendFeedback: Button = root.requireViewById(R.id.btnSendFeedback)
    val date: TextView = root.requireViewById(R.id.date)
    val time: TextView = root.requireViewById(R.id.time)
    val visitDescription: TextView = root.requireViewById(R.id.visitDescription)
    val siteName: TextView = root.requireViewById(R.id.siteName)
    val instructorName: TextView = root.requireViewById(R.id.instructorName)
    val status: TextView = root.requireViewById(R.id.status)

    companion object {
        // Inflates with no parent, so the layout root's layout_ attributes are not applied, then
        // looks up every field; requireViewById throws if an id is absent.
        fun inflate(inflater: LayoutInflater) =
            ActivityRateSessionBinding(inflater.inflate(R.layout.activity_rate_session, null))
    }
}
