/*
 * Shows a player menu dialog for picking captions. newInstance packs the button count, the
 * selected index and one display label per caption into the arguments. onViewCreated reads them
 * back to title the buttons the base class builds. Each label is passed through captionMapping and
 * then turned into a subtitle string resource.
 */
package com.qualevel.solrebex.controller.page.player

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qualevel.solrebex.R
import com.qualevel.solrebex.util.Util
import com.longtailvideo.jwplayer.media.captions.Caption

class WebVTTCaptionMenuDialogFragment : AbstractPlayerMenuDialogFragment() {

    companion object {
        private const val ARG_AVAILABLE_CAPTION = "availCaption"

        fun newInstance(captions: List<Caption>, selectedIndex: Int, captionMapping: HashMap<String, String>) =
            WebVTTCaptionMenuDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(NUM_OF_BUTTONS, captions.size)
                    putInt(BUTTON_SELECTED_INDEX, selectedIndex)
                    putStringArrayList(
                        ARG_AVAILABLE_CAPTION,
                        ArrayList(captions.map {
                            // A label found in the mapping uses its mapped value, or empty if that
                            // value is null; otherwise the raw label is used, or empty if it is
                            // null.
                            if (captionMapping.containsKey(it.label)) captionMapping[it.label] ?: "" else it.label ?: ""
                        })
                    )
                }
            }

        // Falls back to the last caption when none is marked as default
        fun findDefaultCaptionIndex(captions: List<Caption>): Int {
            // Only the first caption marked default counts; an empty list yields -1.
            val caption = captions.find { it.isDefault }
            return caption?.let {
                captions.indexOf(it)
            } ?: (captions.size - 1)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val count = arguments!!.getInt(NUM_OF_BUTTONS)
        val languages = arguments!!.getStringArrayList(ARG_AVAILABLE_CAPTION)
        // Relies on buttons and languages each having at least count entries, since both are sized
        // from the same captions list.
        for (i in 0 until count) {
            val textView = buttons[i].findViewById<TextView>(R.id.fragment_menu_btn_title)
            textView.text = getString(Util.getSubtitleNameResourceIdByCode(languages!![i]))
        }
    }
}
