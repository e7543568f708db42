/*
 * Builds a confirmation AlertDialog from four strings that newInstance stores in the fragment
 * arguments. A title, message or button is added only when its string is non-empty. Button taps go
 * to the optional listener. onStart then gives both buttons a fixed text color. The listener is a
 * plain property rather than an argument, so the caller sets it after newInstance.
 */
package com.ellerel.bake.cakes.custom

import android.app.Dialog
import android.graphics.Color
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class ConfirmDialog : DialogFragment() {
    /**
     * When listener is null, button taps only close the dialog.
     */
    var listener: ConfirmListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString("title")
        val message = arguments?.getString("message")
        val positive = arguments?.getString("positive")
        val negative = arguments?.getString("negative")
        // The builder is null while the fragment has no activity, and each setter below then does
        // nothing.
        val builder = activity?.let { AlertDialog.Builder(it) }

        if (!title.isNullOrEmpty()) {
            builder?.setTitle(title)
        }
        if (!message.isNullOrEmpty()) {
            builder?.setMessage(message)
        }
        if (!positive.isNullOrEmpty()) {
            // AlertDialog closes itself after either button handler runs, so the listener needs no
            // dismiss call.
            builder?.setPositiveButton(positive) { _: DialogInterface, _: Int ->
                listener?.onPositive()
            }
        }
        if (!negative.isNullOrEmpty()) {
            builder?.setNegativeButton(negative) { _: DialogInterface, _: Int ->
                listener?.onNegative()
            }
        }
        return builder!!.create()
    }

    override fun onStart() {
        // onStart runs after the dialog is created, so the buttons made in onCreateDialog exist by
        // this point.
        super.onStart()
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#3d0c0c"))
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#3d0c0c"))
    }

    interface ConfirmListener {
        fun onPositive()
        fun onNegative()
    }

    companion object {
        fun newInstance(
            title: String,
            message: String,
            positive: String,
            negative: String
        ): ConfirmDialog {
            // The strings are kept in the arguments Bundle under the keys that onCreateDialog
            // reads back.
            val fragment = ConfirmDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("message", message)
            bundle.putString("positive", positive)
            bundle.putString("negative", negative)
            fragment.arguments = bundle
            return fragment
        }
    }
}
