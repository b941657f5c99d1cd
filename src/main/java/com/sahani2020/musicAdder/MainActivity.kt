/*
 * Hosts the add-text screen. On creation it copies a bundled font to external storage, then
 * attaches AddTextFragment, and it shows or hides the busy view when the fragment asks.
 */
package com.sahani2020.musicAdder

import android.app.Activity
import android.os.Bundle
import android.os.Environment
import android.view.View
import video.editor.core.ui.AddTextFragment
import java.io.File

class MainActivity : Activity(), AddTextFragment.Callback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val font = File(Environment.getExternalStorageDirectory(), "SAVE!/.Font/roboto_black.ttf")
        // The copy runs only when the file is missing, so later launches reuse it.
        if (!font.exists()) {
            font.parentFile!!.mkdirs()
            font.writeBytes(resources.openRawResource(R.raw.roboto_black).use { it.readBytes() })
        }
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) fragmentManager.beginTransaction().add(android.R.id.content, AddTextFragment()).commit()
    }

    override fun setBusy(busy: Boolean) {
        findViewById<View>(R.id.busy)!!.visibility = if (busy) View.VISIBLE else View.GONE
    }
}
