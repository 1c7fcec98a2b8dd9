/*
 * Shows a feedback form prefilled with the current user's username, email and the app description,
 * and posts the typed feedback as JSON to the support API. onCreate wires everything, and the
 * keyboard action on the input just clicks the send button, so both routes run one handler. That
 * handler checks the length, builds a payload of the form {data, version} from the user record and
 * the input, and enqueues an OkHttp POST. Its callbacks switch back to the UI thread, update the
 * progress display, and then either close the screen or show an error toast.
 */
package com.fenvotor.android.lib

import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.camera.config.CameraSessionController
import app.ui.base.BaseActivity
import app.view.ids.EditorActionAdapter
import app.view.ids.LayoutRes
import app.view.ids.StringRes
import app.view.ids.ViewIds
import app.util.AppUtils as RequestHeaders
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class Feedback : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutRes.activity_feedback)
        // Keeps the soft keyboard closed when the screen first opens, until the user taps the
        // input.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val feedbackInput = findViewById<EditText>(ViewIds.feedback_feedbackinput)
        feedbackInput.setOnEditorActionListener(EditorActionAdapter {
            findViewById<Button>(ViewIds.send_button).callOnClick()
        })

        val feedbackUser = CameraSessionController.instance.user.user
        val appDescription = getString(StringRes.app_descr)

        findViewById<TextView>(ViewIds.feedback_username).setText(feedbackUser.username)
        findViewById<TextView>(ViewIds.feedback_appdescription).setText(appDescription)
        findViewById<TextView>(ViewIds.feedback_email).setText(feedbackUser.email)

        findViewById<Button>(ViewIds.send_button).setOnClickListener {
            val feedbackText = findViewById<EditText>(ViewIds.feedback_feedbackinput)
            // length() counts the raw text, so 11 or more characters pass, spaces included, while
            // the sent feedback is trimmed; for example "   hi there   " (14 characters) passes
            // yet sends "hi there".
            if (feedbackText.length() > 10) {
                showHud("Loading", "Sending Feedback", true)
                //Send the feedback
                val myFeedback = JSONObject()
                myFeedback.put("username", feedbackUser.username)
                myFeedback.put("name", feedbackUser.name)
                myFeedback.put("email", feedbackUser.email)
                myFeedback.put("appDescription", appDescription)
                myFeedback.put("feedback", findViewById<EditText>(ViewIds.feedback_feedbackinput).text.toString().trim())
                val feedbackSend = JSONObject()
                feedbackSend.put("data", myFeedback)
                feedbackSend.put("version", "1")
                println(feedbackSend)

                // Always https, with the host taken from a string resource and a fixed support
                // path appended.
                val urlString = String.format("https://" + resources.getString(StringRes.api_url_host_name) + "/api/v2/support/feedback/")
                val mediaType = "application/json".toMediaTypeOrNull()
                val body = feedbackSend.toString().toRequestBody(mediaType)
                // The Authorization header falls back to an empty string when getAuthToken yields
                // null, so the request is still sent.
                val request = Request.Builder()
                    .url(urlString)
                    .addHeader("Authorization", RequestHeaders.getAuthToken(this) ?: "")
                    .addHeader("X-Device-Id", RequestHeaders.getDeviceId(this))
                    .method("POST", body)
                    .build()
                val call = OkHttpClient().newCall(request)

                // enqueue returns at once and OkHttp runs the callbacks on a worker thread, hence
                // runOnUiThread before touching views or finishing the activity.
                call.enqueue(object : Callback {
                    // OkHttp calls onResponse for any completed HTTP exchange, error status codes
                    // included, so the screen closes whatever status the server returns;
                    // body?.string() reads the body in full.
                    override fun onResponse(call: Call, response: Response) {
                        val responseData = response.body?.string()
                        println(responseData)

                        runOnUiThread {
                            showHudOnContent("Loading", "Sending Feedback", true, 0.0f)
                            finish()
                        }
                    }

                    // Called for network errors or cancellation; the activity stays open with the
                    // input intact, so the user can press send again.
                    override fun onFailure(call: Call, e: IOException) {
                        println("failed to execute response")
                        runOnUiThread {
                            showHudOnContent("Loading", "Sending Feedback", true, 0.0f)
                            Toast.makeText(this@Feedback, "Failed to send feedback", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            } else {
                Toast.makeText(this, "Your feedback must be more than 10 characters", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
