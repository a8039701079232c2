package com.solvilin.client.data.response

/** errorType is the ordinal of a [NetworkErrorType]. */
data class NetworkErrorInfo(val errorType: Int, val msg: String)

enum class NetworkErrorType {
    NoInternetMessage, NoInternetLayout, LogicError, NoDataMessage, NoDataLayout, NoResponse, ServerError
}
