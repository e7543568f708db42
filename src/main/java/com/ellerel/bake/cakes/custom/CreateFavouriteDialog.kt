/*
 * Shows a full-size dialog for entering a name, using its own layout and no window title. When the
 * arguments hold a name under FOLDER_ARG, the dialog switches to its edit title and prefills the
 * field; otherwise it opens empty. Done checks the trimmed text and either shows a toast or passes
 * the text to OnSubmitListener. Cancel, or a tap on the root view, dismisses the dialog. onDismiss
 * then tries to hide the soft keyboard.
 */
package com.ellerel.bake.cakes.custom

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.ellerel.bake.cakes.R
import java.lang.reflect.InvocationTargetException

class CreateFavouriteDialog : DialogFragment(), View.OnClickListener {

    /**
     * The listener is set through setListener rather than the arguments, and with no listener a
     * valid Done does nothing.
     */
    private var listener: OnSubmitListener? = null
    /**
     * folderName is assigned only in edit mode, when the argument is non-empty.
     */
    private var folderName: String? = null

    // Reads the visible soft keyboard height through a hidden InputMethodManager method
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun getKeyboardHeight(imm: InputMethodManager): Int {
        // getMethod finds only public methods and throws NoSuchMethodException when the method is
        // absent. The result is cast to Int.
        val getInputMethodWindowVisibleHeight =
            InputMethodManager::class.java.getMethod("getInputMethodWindowVisibleHeight")
        return getInputMethodWindowVisibleHeight.invoke(imm) as Int
    }

    /**
     * This extension is declared inside the class, so it can be called only where this dialog is
     * in scope.
     */
    fun Fragment.hideKeyboard(context: Context, isForce: Boolean) {
        // The token comes from the fragment's root view and is null once that view is gone.
        val windowToken = view?.rootView?.windowToken
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
        } else {
            // Without a window token, toggle the keyboard only while it is shown
            try {
                // isForce must be true and the measured keyboard height must be above zero, so the
                // toggle is not used to open a hidden keyboard.
                if (isForce && getKeyboardHeight(imm) > 0) {
                    imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } catch (e: Exception) {
            }

        }
    }

    private fun initViews() {
        // A missing or empty argument keeps the layout's default title and an empty field.
        val name = arguments?.getString(FOLDER_ARG)
        if (!name.isNullOrEmpty()){
            folderName = arguments?.getString(FOLDER_ARG)
            // requireView throws before onCreateView has returned a view, so initViews is called
            // from onViewCreated.
            requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.title_edit_ingredient)
            requireView().findViewById<EditText>(R.id.edtName).setText(folderName)
        }

        requireView().findViewById<LinearLayout>(R.id.llCancel).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_done).setOnClickListener(this)
    }

    fun setListener(listener: OnSubmitListener?) {
        this.listener = listener
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_done -> {
                val edtName = requireView().findViewById<EditText>(R.id.edtName)
                // The text is trimmed before the check, so input of only spaces counts as empty. A
                // valid submit does not dismiss the dialog here.
                if (edtName.text.trim().isEmpty())
                    Toast.makeText(activity, getString(R.string.message_input_ingredient), Toast.LENGTH_SHORT).show()
                else listener?.onSubmit(edtName.text.toString().trim())
            }
            R.id.llCancel -> dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature is requested before the dialog's content is set, since window features
        // cannot be requested afterwards.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_create_favourite, container, false)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // A tap on the root view that no child consumes dismisses the dialog.
        view.setOnClickListener { dismiss() }
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The keyboard step is skipped when the fragment is no longer attached to a context.
        context?.let { hideKeyboard(it, true) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    interface OnSubmitListener {
        fun onSubmit(folderName: String)
    }

    companion object {
        /**
         * The same key is used by newInstance to write the name and by initViews to read it.
         */
        val FOLDER_ARG: String = "fav_folder"

        fun newInstance(
            name: String?
        ): CreateFavouriteDialog {
            val bundle = Bundle()
            // A null name leaves the key out, which opens the dialog in create mode.
            if (name != null) bundle.putString(FOLDER_ARG, name)
            val fragment = CreateFavouriteDialog()
            fragment.arguments = bundle
            return fragment
        }


    }
}
