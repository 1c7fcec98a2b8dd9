package app.playback.timeline

import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.util.AppUtils
import app.util.WeakValue
import com.ikovac.timepickerwithseconds.MyTimePickerDialog
import com.fenvotor.android.controller.activity.timeline.TimelineActivity
import com.ikovac.timepickerwithseconds.TimePicker
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.TimerTask

class TimelineFragment{
    /** Shows a short message on the timeline, such as the state of a clip download. */
    interface MessageListener {
        fun showMessage(message: String?)
    }

    inner class DeferredCallRunnable(val cameraId: String?, val token: String?) :
        AppUtils.Task {
        override fun run() {
            this@TimelineFragment.queueDownload(cameraId, token, false)
        }
    }

    inner class EndTimeClickListener(private val calendar: Calendar, private val activity: TimelineActivity,  private val date: Date, private val endView: TextView) : View.OnClickListener {

        inner class EndTimePickListener : MyTimePickerDialog.OnTimeSetListener {

            override fun onTimeSet(view: TimePicker?, hours: Int, minutes: Int, seconds: Int) {
                // Only the time fields change; the day comes from the calendar as onClick set it.
                calendar.set(Calendar.HOUR_OF_DAY, hours)
                calendar.set(Calendar.MINUTE, minutes)
                calendar.set(Calendar.SECOND, seconds)
                val selectedTime = calendar.time
                // The end has to lie after the start and at most ten minutes later.
                if (selectedTime.time > date.time) {
                    // 10 * 60000 is 600,000 ms. An end exactly ten minutes after the start is
                    // accepted, and an end equal to the start is rejected.
                    if (selectedTime.time <= date.time + (10 * 60000)) {
                        endView.text = timeFormat.format(selectedTime)
                        endTimeMillis = selectedTime.time
                    } else {
                        Toast.makeText(this@EndTimeClickListener.activity, "Maximum download is 10 mins", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@EndTimeClickListener.activity,
                        "Invalid time range", Toast.LENGTH_SHORT).show()
                }

            }
        }

        override fun onClick(v: View?) {
            // The picker opens at start plus 30 seconds, the same default end the start picker
            // writes.
            calendar.time = Date(startTimeMillis + (30 * 1000))
            val timeZone = TimeZone.getTimeZone(cameraSession.user.timezone)
            // The zone is set after the instant, so the picker fields show that instant in the
            // user's time zone.
            calendar.timeZone = timeZone

            val picker = MyTimePickerDialog(activity,
                EndTimePickListener(), calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE],calendar[Calendar.SECOND],false)
            picker.show()
        }

    }

    inner class StartTimeClickListener(private val calendar: Calendar,private val date: Date,private val activity: TimelineActivity, private val endView: TextView, private val startView: TextView) : View.OnClickListener {

        inner class StartTimePickListener : MyTimePickerDialog.OnTimeSetListener {

            override fun onTimeSet(view: TimePicker?, hours: Int, minutes: Int, seconds: Int) {
                calendar.set(Calendar.HOUR_OF_DAY, hours)
                calendar.set(Calendar.MINUTE, minutes)
                calendar.set(Calendar.SECOND, seconds)
                val selectedTime = calendar.time
                // Picking a start always resets the end to 30 seconds later, so a previously
                // chosen end never sits before the new start.
                endView.text = timeFormat.format(Date(selectedTime.time + (30 * 1000)))
                startView.text = timeFormat.format(selectedTime)
                startTimeMillis = selectedTime.time
                endTimeMillis = startTimeMillis + (30 * 1000)
            }
        }

        override fun onClick(v: View?) {
            calendar.time = date
            val timeZone = TimeZone.getTimeZone(cameraSession.user.timezone)
            calendar.timeZone = timeZone
            val picker = MyTimePickerDialog(activity,
                StartTimePickListener(), calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE],calendar[Calendar.SECOND],false)
            picker.show()
        }

    }

    class ClockTickTask(private val fragmentRef: WeakValue<TimelineFragment>) :
        TimerTask() {
        override fun run() {
            // Through the weak reference the timer does not keep the fragment alive; once it is
            // gone the tick does nothing.
            val frag = fragmentRef.get()
            if (frag != null) {
                val activity = frag.activity
                if (activity != null) {
                    // The clock and timer state are touched on the UI thread.
                    activity.runOnUiThread(ClockTickRunnable())
                }
            }
        }

        inner class ClockTickRunnable : Runnable {
            override fun run() {
                // The reference is read again because the fragment may be gone by the time this
                // runs.
                val frag = fragmentRef.get()
                if (frag != null) {
                    frag.tickCount++
                    frag.isMidMinute = frag.tickCount % 60 != 0
                    val mediaMgr = frag.mediaManager
                    if (mediaMgr != null && mediaMgr.selected && frag.resumed) {
                        frag.updateClock(Date().time)
                    } else {
                        // Stop ticking once the media is no longer selected or the fragment is not resumed.
                        val timer = frag.clockTimer
                        if (timer != null) {
                            timer.cancel()
                            frag.clockTimer = null
                        }
                    }
                }
            }
        }
    }
}
