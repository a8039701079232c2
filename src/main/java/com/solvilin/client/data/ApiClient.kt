package com.solvilin.client.data

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** A non-2xx answer: its HTTP code and its message. */
class ApiException(val code: Int, message: String) : Exception(message)

/** Calls the app's API at baseUrl; a body is posted as JSON. */
class ApiClient(private val baseUrl: String) {

    fun request(path: String, body: String? = null): String {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        body?.let {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { out -> out.write(it.toByteArray()) }
        }
        val code = connection.responseCode
        if (code !in 200..299) {
            val text = connection.errorStream?.reader()?.readText().orEmpty()
            throw ApiException(code, runCatching { JSONObject(text).getString("message") }.getOrDefault(text))
        }
        return connection.inputStream.reader().readText()
    }
}
