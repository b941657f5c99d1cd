/*
 * Handles clicks on a text-overlay screen, with the behaviour picked by mode. Mode 1 trims the
 * typed text and checks that both text and a position are set. It then creates an output file,
 * fills a VideoEditor with paths, font, text and style, registers the fragment as listener and
 * starts it. Mode 0 only clears the fragment's busy state, and failed checks show an alert
 * instead.
 */
package unnamed

import android.os.Environment
import android.util.Log
import android.view.View
import com.sahani2020.musicAdder.R
import video.editor.core.VideoEditor
import video.editor.core.ui.AddTextFragment
import video.editor.core.util.Alerts
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * target is cast to AddTextFragment in modes 0 and 1, so any other type fails there with
 * ClassCastException.
 */
class AddTextClickListener(@JvmField val mode: Int, @JvmField val target: Any) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            1 -> {
                // start and end bound the trimmed text, and startFlag switches the scan from the
                // left edge to the right edge once the first visible character is found.
                var start: Int = 0
                var startFlag = false
                var endFlag = false
                val userText = AddTextFragment.inputField(target as AddTextFragment)!!.text.toString()
                var end: Int = userText.length - 1
                // Example: for "  hi " start stops at 2, then end moves from 4 to 3, giving "hi".
                // All-blank input leaves start past end, so the result is empty.
                while (start <= end) {
                    val value = if (!startFlag) userText[start] else userText[end]
                    // Both tests are used, so no-break spaces (caught by isSpaceChar but not
                    // isWhitespace) are trimmed as well.
                    if (Character.isWhitespace(value) || Character.isSpaceChar(value)) {
                        if (!startFlag) start++ else end--
                    } else if (!startFlag) {
                        startFlag = true
                    } else endFlag = true
                    if (startFlag && endFlag) {
                        break
                    }
                }
                // end is inclusive, hence end + 1 as the exclusive bound.
                val userInput = userText.subSequence(start, end + 1).toString()
                Log.v(AddTextFragment.tag(target as AddTextFragment), "userText: $userInput")
                if (userInput.isNotEmpty()) {
                    // prepare runs before the position check, so it also runs when the position
                    // alert is shown.
                    AddTextFragment.inputController(target as AddTextFragment).prepare()
                    if (AddTextFragment.position(target as AddTextFragment) != null) {
                        (target as AddTextFragment).setBusy(false)
                        // Any position name not listed here leaves setPosition uncalled, yet the
                        // raw name is still passed to the editor below.
                        when (AddTextFragment.position(target as AddTextFragment)) {
                            "TopLeft" -> AddTextFragment.setPosition(target as AddTextFragment, VideoEditor.topLeft())
                            "TopRight" -> AddTextFragment.setPosition(target as AddTextFragment, VideoEditor.topRight())
                            "BottomLeft" -> AddTextFragment.setPosition(target as AddTextFragment, VideoEditor.bottomLeft())
                            "BottomRight" -> AddTextFragment.setPosition(target as AddTextFragment, VideoEditor.bottomRight())
                            "CenterAlign" -> AddTextFragment.setPosition(target as AddTextFragment, VideoEditor.centerAlign())
                            "CenterBottom" -> AddTextFragment.setPosition(target as AddTextFragment, VideoEditor.centerBottom())
                        }
                        //Create file for saving result.
                        val outputFile = (target as AddTextFragment).context!!
                            .getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!.let {
                                // createTempFile needs an existing directory, so it is created
                                // first.
                                if (!it.exists()) {
                                    it.mkdirs()
                                }
                                // The file is created empty now, with the prefix, a timestamp, a
                                // generated part and the .mp4 suffix, so each click gets its own
                                // output path.
                                File.createTempFile(
                                    "SAVE!" + SimpleDateFormat(
                                        "yyyyMMdd_HHmmss",
                                        Locale.getDefault()
                                    ).format(Date()) + "_", ".mp4",
                                    it
                                )
                            }
                        Log.v(AddTextFragment.tag(target as AddTextFragment), "outputFile: " + outputFile.absolutePath)
                        //Font file is expected to lie in external storage.
                        val fontFile =
                            File(Environment.getExternalStorageDirectory(), File.separator + "SAVE!" + File.separator + ".Font" + File.separator + "roboto_black.ttf")
                        Log.v(AddTextFragment.tag(target as AddTextFragment), "fontPath: " + fontFile.absolutePath)
                        // Every setting and the listener are applied before execute is called, so
                        // the run starts with the full configuration.
                        val videoEditor = VideoEditor.get((target as AddTextFragment).context!!)
                        videoEditor.setVerbosity(Log.ERROR)
                        videoEditor.outputDirectory = AddTextFragment.outputDirectory(target as AddTextFragment)!!
                        videoEditor.inputPath = AddTextFragment.inputPath(target)!!
                        videoEditor.position = AddTextFragment.position(target)!!
                        videoEditor.outputPath = outputFile.path
                        videoEditor.fontFile = fontFile
                        videoEditor.text = userInput
                        videoEditor.textColor = "#FFFFFF"
                        videoEditor.textSize = "32"
                        videoEditor.textBackground = videoEditor.defaultBackground
                        videoEditor.fontName = AddTextFragment.fontName(target)
                        videoEditor.addListener(target as AddTextFragment)
                        videoEditor.execute()
                        // setBusy(false) on the fragment happened before configuration; the
                        // callback, if present, is marked busy only after execute returns.
                        AddTextFragment.callback(target as AddTextFragment)
                            ?.setBusy(true)
                    } else {
                        Alerts.show(
                            (target as AddTextFragment).activity!!,
                            (target as AddTextFragment).getString(R.string.error_add_text_pos)
                        )
                    }
                } else {
                    Alerts.show(
                        (target as AddTextFragment).activity!!,
                        (target as AddTextFragment).getString(R.string.error_add_text)
                    )
                }
            }
            // Mode 0 does nothing but clear the busy state.
            0 -> (target as AddTextFragment).setBusy(false)
            else -> throw NullPointerException()
        }
    }

}
