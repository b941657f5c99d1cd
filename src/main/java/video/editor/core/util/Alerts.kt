/*
 * Shows a message in a dialog whose single OK button only dismisses it.
 */
package video.editor.core.util

import android.app.Activity
import android.app.AlertDialog

object Alerts {
    fun show(activity: Activity, message: String) {
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }
}
