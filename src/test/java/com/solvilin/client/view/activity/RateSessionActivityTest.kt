/*
 * Drives the rate-session screen under Robolectric against a local MockWebServer, queuing one
 * canned response per request. Helpers open the screen with a visit, wait for background results
 * by alternating main-looper idling with real sleeps, fill in every answer and press send. Tests
 * cover the visit header, leaving the screen, loading questions, enabling send, posting feedback
 * and API errors.
 */
package com.solvilin.client.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvilin.client.R
import com.solvilin.client.data.response.VisitHistoryInfo
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RateSessionActivityTest {
    private val server = MockWebServer()
    private val visit = VisitHistoryInfo("2026-12-01", "09:00", "Yoga", "Gym", "Studio 2", "Ann", "Attended", "7")
    private val questions = """[{"fieldID":"q1","question":"Coach?"},{"fieldID":"q2","question":"Room?"},{"fieldID":"comments","question":""}]"""

    /**
     * The server starts on a fixed port before each test so the screen's requests reach it;
     * loadsTheSiteQuestions asserts the path they arrive with.
     */
    @Before
    fun start() = server.start(8765)

    @After
    fun stop() = server.shutdown()

    private fun open(body: String?, code: Int = 200, info: VisitHistoryInfo = visit, screenType: String = ""): Activity {
        // The response is queued before the activity is built, because setup runs its creation,
        // and that starts the question request. A null body queues nothing, so the request waits
        // for a later response or, after shutdown, fails.
        body?.let { server.enqueue(MockResponse().setResponseCode(code).setBody(it)) }
        val intent = Intent().putExtra("selectVisitHistory", info).putExtra("screenType", screenType)
        return Robolectric.buildActivity(RateSessionActivity::class.java, intent).setup().get()
    }

    /**
     * Each of up to 100 rounds advances the main looper by 50 ms to deliver posted values, then
     * sleeps 50 ms of real time for the worker thread; the test fails after about five seconds.
     */
    private fun await(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(50)
        }
        fail()
    }

    private fun <T : View> Activity.view(id: Int): T = findViewById(id)
    private fun Activity.row(i: Int): View? = view<RecyclerView>(R.id.rateSessionRecyclerView).getChildAt(i)
    private fun Activity.rate(i: Int, stars: Float) = row(i)!!.findViewById<RatingBar>(R.id.rating).setRating(stars)

    /**
     * Waits for the third row, which is the comments row, then rates both questions and types a
     * comment, which should leave send enabled.
     */
    private fun answered(screenType: String = "") = open(questions, screenType = screenType).apply {
        await { row(2) != null }
        rate(0, 4f)
        rate(1, 5f)
        row(2)!!.findViewById<TextView>(R.id.comments).text = "Great"
    }

    private fun send(a: Activity): View {
        // Kept so that await notices a new dialog rather than one left over from earlier.
        val before = ShadowDialog.getLatestDialog()
        server.enqueue(MockResponse().setBody("""{"message":"Thanks!"}"""))
        a.view<View>(R.id.btnSendFeedback).performClick()
        await { ShadowDialog.getLatestDialog() !== before }
        return ShadowDialog.getLatestDialog().findViewById(R.id.ok)
    }

    @Test
    fun opensWithTheVisit() {
        val a = open("[]", info = visit.copy(date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())))
        val ids = listOf(R.id.date, R.id.time, R.id.visitDescription, R.id.siteName, R.id.instructorName, R.id.status)
        // A visit dated today shows as Today, and the site and room are joined with a bullet.
        assertEquals("Today 09:00 Yoga Gym \u2022 Studio 2 Ann Attended", ids.joinToString(" ") { a.view<TextView>(it).text })
        assertEquals(a.getColor(R.color.blue), a.view<TextView>(R.id.status).currentTextColor)
        assertFalse(a.view<View>(R.id.btnSendFeedback).isEnabled)
        await { a.view<View>(R.id.noDataFoundLayout).isShown }
        // With an empty room only the site shows, and a past date appears in the MMM dd, yyyy
        // form.
        val b = open("[]", info = visit.copy(roomName = ""))
        assertEquals("Dec 01, 2026 Gym", b.view<TextView>(R.id.date).text.toString() + " " + b.view<TextView>(R.id.siteName).text)
    }

    @Test
    fun backAndHomeCloseWithTheBackAnimation() {
        for (leave in listOf<(Activity) -> Unit>({ it.onBackPressed() }, { shadowOf(it).clickMenuItem(android.R.id.home) })) {
            val a = open("[]")
            leave(a)
            assertTrue(a.isFinishing)
            assertEquals(R.anim.activity_back_in, shadowOf(a).pendingTransitionEnterAnimationResourceId)
        }
    }

    @Test
    fun loadsTheSiteQuestions() {
        val a = open(null)
        // Nothing is queued yet, so the question request is still pending and the loader stays
        // visible.
        assertTrue(a.view<View>(R.id.progressBar).isShown)
        server.enqueue(MockResponse().setBody(questions))
        await { a.row(2) != null }
        assertEquals("/feedback/questions?siteID=7", server.takeRequest().path)
        assertFalse(a.view<View>(R.id.progressBar).isShown)
        assertEquals("Room?", a.row(1)!!.findViewById<TextView>(R.id.question).text)
        assertFalse(a.row(2)!!.findViewById<View>(R.id.rating).isShown)
    }

    @Test
    fun ratingEveryQuestionEnablesSending() {
        val a = answered()
        assertTrue(a.view<View>(R.id.btnSendFeedback).isEnabled)
        // Clearing one rating stores an empty answer, which disables sending again.
        a.rate(1, 0f)
        assertFalse(a.view<View>(R.id.btnSendFeedback).isEnabled)
    }

    @Test
    fun sendsTheFeedbackAndClosesOnOk() {
        val a = answered()
        val ok = send(a)
        // The first recorded request is the question load and the second is the post, whose
        // answers hold only the rated fields while the comment is sent separately.
        server.takeRequest()
        assertEquals("""{"siteID":"7","answers":{"q1":"4","q2":"5"},"comments":"Great"}""", server.takeRequest().body.readUtf8())
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Thanks!", dialog.findViewById<TextView>(R.id.messageText).text)
        // The dialog ignores back, so only Ok closes it.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        ok.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(shadowOf(a).resultIntent.getBooleanExtra("isFeedBackSubmitted", false))

        // When the screen is opened with screenType Home, Ok instead starts the tab activity and
        // asks it to reload Home.
        val home = answered("Home")
        send(home).performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(BottomMenuTabsActivity::class.java.name, started.component!!.className)
        assertEquals("Home", started.getStringExtra("reload_screen"))
    }

    @Test
    fun apiErrorsReachTheScreen() {
        // A 400 shows the API's message as a toast, and a 401 shows a dialog whose positive button
        // finishes the screen. With the server down, the no-internet text is shown as a toast.
        open("""{"message":"Unknown site"}""", 400)
        await { ShadowToast.getTextOfLatestToast() == "Unknown site" }
        val a = open("{}", 401)
        await { ShadowDialog.getLatestDialog() != null }
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.isFinishing)
        server.shutdown()
        open(null)
        await { ShadowToast.getTextOfLatestToast() == a.getString(R.string.noInternetLongText) }
    }
}
