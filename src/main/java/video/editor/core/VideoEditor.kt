/*
 * Burns a text caption into a video by running the ffmpeg command-line tool. Callers set the
 * public fields, register listeners, then call execute. It builds a drawtext filter from the
 * fields, runs ffmpeg on a background thread, and reports the result to every listener on the main
 * thread.
 */
package video.editor.core

import android.content.Context
import android.os.Handler
import android.util.Log
import java.io.File

class VideoEditor(private val context: Context) {
    interface Listener { fun onFinish(result: String) }

    var inputPath = ""
    var outputDirectory = ""
    var outputPath = ""
    var fontFile: File? = null
    var fontName = ""
    var text = ""
    var textColor = ""
    var textSize = ""
    var textBackground = ""
    var position = ""
    val defaultBackground = "black@0.5"
    private var verbosity = Log.VERBOSE
    private val listeners = ArrayList<Listener>()

    fun setVerbosity(level: Int) { verbosity = level }

    fun addListener(listener: Listener) = listeners.add(listener)

    fun execute() {
        // fontFile must be set before execute, and position is appended as raw x/y options such as
        // a companion helper returns.
        val filter = "drawtext=fontfile='${fontFile!!.path}':font='$fontName':text='$text':fontcolor=$textColor" +
            ":fontsize=$textSize:box=1:boxcolor=$textBackground:$position"
        Thread {
            val process = ProcessBuilder("ffmpeg", "-y", "-i", inputPath, "-vf", filter, outputPath)
                .directory(File(outputDirectory)).redirectErrorStream(true).start()
            var last = ""
            process.inputStream.bufferedReader().forEachLine {
                Log.println(verbosity, "VideoEditor", it)
                last = it
            }
            // Exit code 0 yields the output path; any other code yields the last output line, such
            // as an ffmpeg error ending in "No such file or directory".
            val result = if (process.waitFor() == 0) outputPath else last
            // Posting to the main looper lets listeners update views.
            Handler(context.mainLooper).post { listeners.forEach { it.onFinish(result) } }
        }.start()
    }

    companion object {
        fun get(context: Context) = VideoEditor(context)
        fun topLeft() = "x=10:y=10"
        /**
         * In drawtext, w/h are the frame size and tw/th the text size; a 320x240 frame with 100x20
         * text gives x=210, y=10.
         */
        fun topRight() = "x=w-tw-10:y=10"
        fun bottomLeft() = "x=10:y=h-th-10"
        fun bottomRight() = "x=w-tw-10:y=h-th-10"
        fun centerAlign() = "x=(w-tw)/2:y=(h-th)/2"
        fun centerBottom() = "x=(w-tw)/2:y=h-th-10"
    }
}
