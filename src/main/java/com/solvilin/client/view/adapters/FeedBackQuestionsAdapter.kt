/*
 * Lists feedback questions and keeps the user's ratings in a map that the caller also holds. Each
 * rating change writes the answer keyed by fieldID and pushes the map to the view model, along
 * with a flag for whether every held answer is filled. The comments row sends its text to the view
 * model as a plain string. Rows are recycled, so binding clears the old rating listener before
 * restoring the stored rating.
 */
package com.solvilin.client.view.adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvilin.client.R
import com.solvilin.client.data.response.GetFeedBackQuestionsResponse
import com.solvilin.client.viewmodel.more.FeedBackViewModel

/** Shows each question: "comments" with a text field, every other one with a rating kept in answers. */
class FeedBackQuestionsAdapter(
    private val context: Context,
    private val list: ArrayList<GetFeedBackQuestionsResponse>,
    private val answers: HashMap<String, String>,
    private val viewModel: FeedBackViewModel?
) : RecyclerView.Adapter<FeedBackQuestionsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val question: TextView = view.requireViewById(R.id.question)
        val rating: RatingBar = view.requireViewById(R.id.rating)
        val comments: EditText = view.requireViewById(R.id.comments)
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feedback_question, parent, false))
        // Added once per holder rather than once per bind, so a recycled row never stacks
        // watchers; every edit replaces the stored comment.
        holder.comments.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel?.commentsPostLiveData?.value = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val fieldID = list[position].fieldID
        holder.question.text = list[position].question
        holder.comments.visibility = if (fieldID == "comments") View.VISIBLE else View.GONE
        holder.rating.visibility = if (fieldID == "comments") View.GONE else View.VISIBLE
        // Cleared first because setting the rating below would otherwise fire the listener left
        // from the row this holder showed before, and write under that row's fieldID.
        holder.rating.onRatingBarChangeListener = null
        holder.rating.rating = answers[fieldID]?.toFloatOrNull() ?: 0f
        holder.rating.setOnRatingBarChangeListener { _, rating, _ ->
            answers[fieldID] = if (rating >= 1) rating.toInt().toString() else ""
            viewModel?.feedBackQuestionsPostLiveData?.value = answers
            viewModel?.feedBackQuestionsValidateButton?.value = answers.values.none { it.isEmpty() }
        }
    }
}
