/*
 * One feedback question: its field key and the text shown for it.
 */
package com.solvilin.client.data.response

data class GetFeedBackQuestionsResponse(val fieldID: String, val question: String)
