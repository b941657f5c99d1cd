/*
 * Provides the add-text screen. It builds one radio button per configured position label, records
 * the chosen label, and passes add and cancel clicks to AddTextClickListener together with itself.
 * As a VideoEditor listener it clears the busy state and shows the run's result in a dialog. Busy
 * changes reach the hosting activity through Callback, and the companion exposes the fragment's
 * view, state and paths.
 */
package video.editor.core.ui

import android.app.Fragment
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import com.sahani2020.musicAdder.R
import unnamed.AddTextClickListener
import video.editor.core.VideoEditor
import video.editor.core.util.Alerts

class AddTextFragment : Fragment(), VideoEditor.Listener {
    interface Callback { fun setBusy(busy: Boolean) }

    private val fontName = "Roboto Black"
    /**
     * Holds the checked button's label text, not an ffmpeg expression, and stays null until a
     * button is checked.
     */
    private var position: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_add_text, container, false)
        val group = view.findViewById<RadioGroup>(R.id.positions)!!
        // The buttons get no id here; RadioGroup assigns generated ids as they are added, and the
        // listener below uses those ids to read back the label.
        for (name in resources.getStringArray(R.array.positions)) group.addView(RadioButton(activity).apply { text = name })
        group.setOnCheckedChangeListener { _, id -> position = view.findViewById<RadioButton>(id)!!.text.toString() }
        view.findViewById<View>(R.id.add)!!.setOnClickListener(AddTextClickListener(1, this))
        view.findViewById<View>(R.id.cancel)!!.setOnClickListener(AddTextClickListener(0, this))
        return view
    }

    fun prepare() {
        // Needs the fragment's view to exist, since its window token is used to hide the keyboard.
        activity.getSystemService(InputMethodManager::class.java)!!.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    fun setBusy(busy: Boolean) {
        // Does nothing when the activity does not implement Callback.
        callback(this)?.setBusy(busy)
    }

    override fun onFinish(result: String) {
        setBusy(false)
        Alerts.show(activity, result)
    }

    companion object {
        fun tag(fragment: AddTextFragment) = fragment.javaClass.simpleName
        fun inputField(fragment: AddTextFragment) = fragment.view!!.findViewById<EditText>(R.id.text)
        fun inputController(fragment: AddTextFragment) = fragment
        fun position(fragment: AddTextFragment) = fragment.position
        fun setPosition(fragment: AddTextFragment, position: String) { fragment.position = position }
        /**
         * Null when shared storage is unavailable.
         */
        fun outputDirectory(fragment: AddTextFragment) =
            fragment.context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.path
        fun fontName(fragment: AddTextFragment) = fragment.fontName
        fun callback(fragment: AddTextFragment) = fragment.activity as? Callback
        /**
         * Null when the launching intent carries no data URI.
         */
        fun inputPath(fragment: AddTextFragment) = fragment.activity.intent.data?.path
    }
}
