/*
 * One past visit, Serializable so a whole record can be put into an Intent extra.
 */
package com.solvilin.client.data.response

import java.io.Serializable

data class VisitHistoryInfo(
    val date: String,
    val time: String,
    val visitDescription: String,
    val siteName: String,
    val roomName: String,
    val instructorName: String,
    val attendanceStatus: String,
    val siteID: String
) : Serializable
