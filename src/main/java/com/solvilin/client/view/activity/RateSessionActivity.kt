/*
 * Shows one past visit with its feedback questions and sends the user's answers. onCreate reads
 * the visit and screen type from the intent, registers observers on FeedBackViewModel, fills the
 * header, then requests the questions for the visit's site. The answer map and comment text are
 * kept here but are replaced whenever the view model emits new values, and the send button posts
 * whatever they hold at click time. A success message opens a non-cancelable dialog whose OK
 * button either opens the tab activity or returns a result to the caller.
 */
package com.solvilin.client.view.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.solvilin.client.R
import com.solvilin.client.data.response.GetFeedBackQuestionsResponse
import com.solvilin.client.data.response.NetworkErrorInfo
import com.solvilin.client.data.response.NetworkErrorType
import com.solvilin.client.data.response.VisitHistoryInfo
import com.solvilin.client.databinding.ActivityRateSessionBinding
import com.solvilin.client.extensions.ColorHelper
import com.solvilin.client.extensions.DateFormat
import com.solvilin.client.extensions.LogEx
import com.solvilin.client.extensions.convertDate
import com.solvilin.client.extensions.getColorCompat
import com.solvilin.client.extensions.setContainedButton
import com.solvilin.client.extensions.setDisabledButton
import com.solvilin.client.extensions.statusBarColor
import com.solvilin.client.helpers.MethodHelper
import com.solvilin.client.view.adapters.FeedBackQuestionsAdapter
import com.solvilin.client.view.widgets.setOnSingleClickListener
import com.solvilin.client.viewmodel.MyViewModelFactory
import com.solvilin.client.viewmodel.more.FeedBackViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class RateSessionActivity : AppCompatActivity() {


    private lateinit var binding: ActivityRateSessionBinding
    /**
     * Null when the intent has no "selectVisitHistory" extra; then the header stays empty, the
     * send button gets no click listener and no questions are requested.
     */
    private var visitHistoryInfo: VisitHistoryInfo? = null
    private var viewModel: FeedBackViewModel? = null
    /**
     * Answers keyed by question fieldID, seeded with empty strings when questions arrive and
     * replaced when feedBackQuestionsPostLiveData emits.
     */
    private var feedbackQuestionsHashMap: HashMap<String, String> = HashMap()
    /**
     * Compared with "Home" in the success dialog to choose between opening the tab activity and
     * returning a result.
     */
    private var screenType: String = ""
    /**
     * Set only from commentsPostLiveData; stays empty if that never emits, and is sent as is.
     */
    private var comments: String = ""

    companion object {
        const val TAG = "RateSessionActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRateSessionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // setUpIntent must run first because setupUI and setUpCall both read visitHistoryInfo, and
        // setupViewModel must run before setUpCall or the null-safe call would skip the request.
        setUpIntent()
        setupViewModel()
        setupUI()
        setUpCall()
    }

    private fun setUpIntent() {
        if (intent.getSerializableExtra("selectVisitHistory") != null) {
            visitHistoryInfo =
                intent.getSerializableExtra("selectVisitHistory") as VisitHistoryInfo
        }
        if (intent.getStringExtra("screenType") != null) {
            screenType = intent.getStringExtra("screenType").toString()
        }
    }

    private fun setupViewModel() {

        // ViewModelProvider scopes the view model to this activity, so the same instance survives
        // configuration changes; the factory gets an empty argument array.
        viewModel =
            ViewModelProvider(
                this,
                MyViewModelFactory(this.application, arrayOf())
            ).get(
                FeedBackViewModel::class.java
            )

        // Every observer is bound to this activity's lifecycle, so updates arrive only while it is
        // active.
        viewModel?.feedBackQuestionsLiveData?.observe(this, renderFeedBackQuestionsData)
        viewModel?.feedBackQuestionsViewLoading?.observe(this, isViewLoadingObserver)
        viewModel?.feedBackQuestionsMessageError?.observe(this, onMessageErrorObserver)
        viewModel?.feedBackQuestionsValidateButton?.observe(this, isValidateButtonObserver)
        viewModel?.feedBackQuestionsPostLiveData?.observe(this, renderFeedBackQuestionsPostData)
        viewModel?.commentsPostLiveData?.observe(this, renderCommentsPostLiveData)
        viewModel?.successPostLiveData?.observe(this, renderSuccessPostLiveData)
    }

    /**
     * Rebuilt each time a question list is emitted.
     */
    private var feedBackQuestionsAdapter: FeedBackQuestionsAdapter? = null
    /**
     * A null list is ignored and an empty one shows the no-data layout. Fields with fieldID
     * "comments" are kept out of the map because comments travel separately; e.g. fields q1,
     * comments, q2 give {q1: "", q2: ""}.
     */
    private val renderFeedBackQuestionsData =
        Observer<ArrayList<GetFeedBackQuestionsResponse>> {
            it?.let {
                if (it.size > 0) {
                    binding.noDataFoundLayout.visibility = View.GONE
                    binding.rateSessionRecyclerView.visibility = View.VISIBLE
                    it.forEach {
                        if (it.fieldID != "comments")
                            // Duplicate fieldIDs collapse into one key, and an existing answer is
                            // reset to an empty string.
                            feedbackQuestionsHashMap.put(it.fieldID, "")
                    }
                    feedBackQuestionsAdapter =
                        FeedBackQuestionsAdapter(this, it, feedbackQuestionsHashMap, viewModel)
                    binding.rateSessionRecyclerView.layoutManager = LinearLayoutManager(this)
                    binding.rateSessionRecyclerView.itemAnimator = DefaultItemAnimator()
                    binding.rateSessionRecyclerView.adapter = feedBackQuestionsAdapter
                } else {
                    binding.noDataFoundLayout.visibility = View.VISIBLE
                    binding.rateSessionRecyclerView.visibility = View.GONE
                }
            }
        }

    /**
     * Drives only the progress bar; the list and button are left unchanged.
     */
    private val isViewLoadingObserver = Observer<Boolean> {
        LogEx.d(TAG, "isViewLoading $it")
        if (it) {
            binding.progressBar.visibility = View.VISIBLE
        } else {
            binding.progressBar.visibility = View.GONE
        }
    }

    private val onMessageErrorObserver = Observer<NetworkErrorInfo> { dealError(it) }

    private fun dealError(error: NetworkErrorInfo) {
        LogEx.d(TAG, "error $error")
        // errorType is used as an index into NetworkErrorType's declaration order.
        when (NetworkErrorType.values()[error.errorType]) {
            NetworkErrorType.NoInternetMessage -> {
                Toast.makeText(
                    this,
                    resources.getString(R.string.noInternetLongText),
                    Toast.LENGTH_SHORT
                ).show()
            }
            // Shows the same toast as NoInternetMessage; no layout is swapped here.
            NetworkErrorType.NoInternetLayout -> {
                Toast.makeText(
                    this,
                    resources.getString(R.string.noInternetLongText),
                    Toast.LENGTH_SHORT
                ).show()
            }
            NetworkErrorType.LogicError -> {
                Toast.makeText(
                    this,
                    error.msg,
                    Toast.LENGTH_SHORT
                ).show()
            }
            NetworkErrorType.NoDataMessage -> {
                Toast.makeText(
                    this,
                    resources.getString(R.string.noDataFound),
                    Toast.LENGTH_SHORT
                ).show()
            }
            // The only error case that changes the layout rather than showing a toast or dialog.
            NetworkErrorType.NoDataLayout -> {
                binding.noDataFoundLayout.visibility = View.VISIBLE
                binding.rateSessionRecyclerView.visibility = View.GONE
            }
            NetworkErrorType.NoResponse -> {
                Toast.makeText(
                    this,
                    error.msg,
                    Toast.LENGTH_SHORT
                ).show()
            }
            // A server error opens the logout dialog rather than a message.
            NetworkErrorType.ServerError -> {
                MethodHelper.logoutDialog(this)
            }
            else -> {
            }
        }
    }

    /**
     * Follows the view model's validation of the answers; only the button's styling is set here,
     * through helpers.
     */
    private val isValidateButtonObserver = Observer<Boolean> {
        LogEx.d(TAG, "isValidateButton $it")
        if (it) {
            setContainedButton(this, binding.btnSendFeedback)
        } else {
            setDisabledButton(this, binding.btnSendFeedback)
        }
    }

    /**
     * Replaces the field's reference; the send handler reads the field at click time, so the
     * latest emitted map is the one posted.
     */
    private val renderFeedBackQuestionsPostData =
        Observer<HashMap<String, String>> {
            it?.let {
                this.feedbackQuestionsHashMap = it
            }
        }

    private val renderCommentsPostLiveData =
        Observer<String> {
            it?.let {
                this.comments = it
            }
        }

    /**
     * A non-null success message is what opens the result dialog.
     */
    private val renderSuccessPostLiveData =
        Observer<String> {
            it?.let {
                this.showSessionFeedBackDialog(it)
            }
        }

    private fun setupUI() {

        statusBarColor(this, window)

        binding.toolbar.setTitle("")
        setSupportActionBar(binding.toolbar)

        // Starts disabled until the validation observer emits true.
        setDisabledButton(this, binding.btnSendFeedback)

        visitHistoryInfo?.let {

            // Today is formatted with DateFormat20 in Locale.US and compared as a string, so only
            // an exact text match shows the "today" label; any other date is converted from
            // DateFormat4 to DateFormat5.
            val today = SimpleDateFormat(DateFormat.DateFormat20.value, Locale.US).format(Date())
            if (it.date == today) {
                binding.date.text = resources.getString(R.string.labelToday)
            } else {
                binding.date.text = convertDate(
                    it.date,
                    DateFormat.DateFormat4.value,
                    DateFormat.DateFormat5.value
                )
            }

            binding.time.text = it.time
            binding.visitDescription.text = it.visitDescription

            // The bullet separator is added only when a room is named, e.g. "Site • Room";
            // otherwise only the site name is shown.
            if (it.roomName.length > 0)
                binding.siteName.text = it.siteName + " \u2022 " + it.roomName
            else
                binding.siteName.text = it.siteName

            if (it.instructorName.isNotEmpty()) {
                binding.instructorName.text = it.instructorName
            } else {
                binding.instructorName.text = ""
            }

            if (it.attendanceStatus.isNotEmpty()) {
                binding.status.text = it.attendanceStatus
                // The blue color is applied only when a status is present.
                binding.status.setTextColor(getColorCompat(this@RateSessionActivity, R.color.blue))
            } else {
                binding.status.text = ""
            }

            // The clicked view, the answer map and the comments are all read when the click
            // happens, not when the listener is set.
            binding.btnSendFeedback.setOnSingleClickListener {
                viewModel?.postFeedBackQuestions(
                    it,
                    this.feedbackQuestionsHashMap,
                    this.comments
                )
            }
        }
    }

    private fun setUpCall() {
        visitHistoryInfo?.let {
            // Questions are fetched per site, not per visit.
            viewModel?.getFeedBackQuestions(it.siteID)
        }
    }

    /**
     * The toolbar's home arrow finishes the activity with the back animation, and the item is
     * still passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            backPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling to apply the custom back transition.
        backPressed()
    }

    public fun backPressed() {
        finish()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }


    /**
     * Not cancelable, so only the OK button closes it.
     */
    private fun showSessionFeedBackDialog(message: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_session_fdbk_dialog)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val textViewMessage = dialog.findViewById<TextView>(R.id.messageText)
        val button = dialog.findViewById<TextView>(R.id.ok)

        textViewMessage.text = message

        button.setTextColor(Color.parseColor(ColorHelper.secondaryColor))

        // Copies the dialog's current window attributes and sets both sizes to wrap content, so
        // the dialog takes the size of its layout.
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        dialog.show()

        button.setOnSingleClickListener {
            // From the home screen it opens BottomMenuTabsActivity with "reload_screen" set to the
            // home tab label and does not finish this activity. From anywhere else it returns
            // RESULT_OK with isFeedBackSubmitted true and closes with the back animation.
            if (screenType == "Home") {
                val intent = Intent(applicationContext, BottomMenuTabsActivity::class.java)
                intent.putExtra("reload_screen", resources.getString(R.string.tabHome))
                startActivity(intent)
            } else {
                val returnIntent = Intent()
                returnIntent.putExtra("isFeedBackSubmitted", true)

                setResult(RESULT_OK, returnIntent)
                finish()
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
            }
            // Dismissed in both branches, after the navigation has started.
            dialog.dismiss()
        }
    }


}
