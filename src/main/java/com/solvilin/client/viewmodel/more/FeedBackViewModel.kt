/*
 * Loads a site's feedback questions and posts the answers back, exposing the results, the loading
 * state and failures as LiveData for the screen. Call getFeedBackQuestions before
 * postFeedBackQuestions, because it records the siteID that the post sends. Both requests go
 * through call, which runs them on a new thread and turns the caught exceptions into a
 * NetworkErrorInfo.
 */
package com.solvilin.client.viewmodel.more

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.solvilin.client.R
import com.solvilin.client.data.ApiClient
import com.solvilin.client.data.ApiException
import com.solvilin.client.data.response.GetFeedBackQuestionsResponse
import com.solvilin.client.data.response.NetworkErrorInfo
import com.solvilin.client.data.response.NetworkErrorType
import com.solvilin.client.data.response.NetworkErrorType.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder
import kotlin.concurrent.thread

class FeedBackViewModel(application: Application) : AndroidViewModel(application) {

    val feedBackQuestionsLiveData = MutableLiveData<ArrayList<GetFeedBackQuestionsResponse>>()
    val feedBackQuestionsViewLoading = MutableLiveData<Boolean>()
    val feedBackQuestionsMessageError = MutableLiveData<NetworkErrorInfo>()
    val feedBackQuestionsValidateButton = MutableLiveData<Boolean>()
    val feedBackQuestionsPostLiveData = MutableLiveData<HashMap<String, String>>()
    val commentsPostLiveData = MutableLiveData<String>()
    val successPostLiveData = MutableLiveData<String>()

    private val api = ApiClient(application.getString(R.string.baseUrl))
    private var siteID = ""

    fun getFeedBackQuestions(siteID: String) {
        this.siteID = siteID
        call {
            // The siteID is URL-encoded so that spaces or & cannot break the query. A body that is
            // not a JSON array, or an item that lacks a key, throws JSONException.
            val questions = JSONArray(api.request("feedback/questions?siteID=" + URLEncoder.encode(siteID, "UTF-8")))
            feedBackQuestionsLiveData.postValue(ArrayList((0 until questions.length()).map {
                val question = questions.getJSONObject(it)
                GetFeedBackQuestionsResponse(question.getString("fieldID"), question.getString("question"))
            }))
        }
    }

    fun postFeedBackQuestions(view: View, answers: HashMap<String, String>, comments: String) {
        // The cast selects JSONObject's Map constructor, so answers become a nested object that
        // maps each fieldID to its rating string.
        val feedback = JSONObject().put("siteID", siteID).put("answers", JSONObject(answers as Map<*, *>))
        feedback.put("comments", comments)
        call { successPostLiveData.postValue(JSONObject(api.request("feedback", feedback.toString())).getString("message")) }
    }

    /** Shows loading while request runs off the main thread; a failure is emitted as a NetworkErrorInfo. */
    private fun call(request: () -> Unit) {
        // This uses setValue rather than postValue, so it must be called on the main thread; the
        // flag is true before the worker starts.
        feedBackQuestionsViewLoading.value = true
        thread {
            try {
                request()
            } catch (e: ApiException) {
                // A 401 becomes ServerError; any other non-2xx answer becomes LogicError and
                // carries the API's message.
                fail(if (e.code == 401) ServerError else LogicError, e.message)
            } catch (e: IOException) {
                fail(NoInternetMessage, e.toString())
            } catch (e: JSONException) {
                fail(NoResponse, e.toString())
            }
            // Reached after success or after any of the three caught failures, so loading ends in
            // both cases.
            feedBackQuestionsViewLoading.postValue(false)
        }
    }

    private fun fail(type: NetworkErrorType, msg: String?) =
        feedBackQuestionsMessageError.postValue(NetworkErrorInfo(type.ordinal, msg.orEmpty()))
}
