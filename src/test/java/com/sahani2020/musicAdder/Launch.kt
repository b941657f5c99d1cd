/*
 * Drives MainActivity under Robolectric with a real ffmpeg binary. launch starts the activity with
 * a video file as its intent data. addText types a caption, checks a position, clicks add and
 * waits for the resulting alert. Launch.start runs this on values from system properties, while
 * AddTextTest covers validation alerts, a failed run, a successful run and cancel.
 */
package com.sahani2020.musicAdder

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        println(addText(launch(File(System.getProperty("video"))), System.getProperty("text"), System.getProperty("position")))
    }
}

fun launch(video: File): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, Intent(null, Uri.fromFile(video.absoluteFile))).setup().get()

fun addText(activity: MainActivity, text: String, position: String?): String {
    activity.findViewById<EditText>(R.id.text)!!.setText(text)
    val group = activity.findViewById<RadioGroup>(R.id.positions)!!
    for (i in 0 until group.childCount) (group.getChildAt(i) as RadioButton).let { if (it.text == position) it.isChecked = true }
    // Clearing earlier dialogs keeps a previous call's alert from being returned.
    ShadowAlertDialog.reset()
    activity.findViewById<View>(R.id.add)!!.performClick()
    // Waits up to 600 rounds of 100 ms, about a minute. Each round idles the main looper so the
    // editor's posted onFinish can run and show its alert.
    repeat(600) {
        shadowOf(Looper.getMainLooper()).idle()
        ShadowAlertDialog.getLatestAlertDialog()?.let { return shadowOf(it).message.toString() }
        Thread.sleep(100)
    }
    error("no alert")
}

@RunWith(RobolectricTestRunner::class)
class AddTextTest {
    @Test
    fun blankTextMissingPositionAndFailedRunShowAlerts() {
        val activity = launch(File("in.mp4"))
        // Whitespace-only text, including a no-break space, must be rejected like empty text.
        assertEquals(activity.getString(R.string.error_add_text), addText(activity, " \t\u00a0", null))
        assertEquals(activity.getString(R.string.error_add_text_pos), addText(activity, "Hello", null))
        // in.mp4 does not exist, so ffmpeg fails and its last output line becomes the alert.
        assertTrue(addText(activity, "Hello", "TopLeft").endsWith("No such file or directory"))
    }

    @Test
    fun addsTextAndSavesVideo() {
        val video = File.createTempFile("video", ".mp4")
        ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1", video.path).start().waitFor()
        val activity = launch(video)
        val saved = addText(activity, "  Hello ", "BottomRight")
        // The difference between output and input, shrunk to a 4x4 grid, should be largest in cell
        // 15, the bottom-right one, where the caption was drawn.
        val cells = ProcessBuilder("ffmpeg", "-i", saved, "-i", video.path, "-lavfi", "blend=all_mode=difference,scale=4:4:flags=area",
            "-f", "rawvideo", "-").start().inputStream.readNBytes(16)
        assertEquals(15, cells.indices.maxBy { cells[it] })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.busy)!!.visibility)
    }

    @Test
    fun cancelClearsBusy() {
        val activity = launch(File("in.mp4"))
        activity.setBusy(true)
        activity.findViewById<View>(R.id.cancel)!!.performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.busy)!!.visibility)
    }
}
