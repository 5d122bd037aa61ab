/*
 * Shows a loading dialog with a progress bar and an optional message, styled by colors stored
 * earlier through the setter methods. The setters only save color strings, and the `LoadingDialog`
 * method reads them when it builds and shows a new `android.app.Dialog`. `CloseLoadingDialog`
 * dismisses the dialog that the last build created.
 */
package dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import dialogs.Utils.Utils

import lq.newdialogs.R

class LoadingDialog(context: Context) {
    private lateinit var dialog: android.app.Dialog
    private var c: Context = context
    private val TAG: String = "LoadingDialog"

    private var loadingColor: String = ""
    private var textColor: String = ""
    private var bgColor: String = ""

    /**
     * An ordinary method that shares the class name, not a constructor: creating the object shows
     * nothing until this is called with a message.
     */
    fun LoadingDialog(message: String) {
        this.dialog = android.app.Dialog(c)
        this.dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Must come before `setContentView`, as window features cannot be requested after content
        // is set.
        this.dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.diaog_loading)
        dialog.window!!.setLayout(Math.round(Utils.getPerc2PxAXIS(c,80f,'x')),ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.findViewById<TextView>(R.id.textView_dialog_loading_message).text = message

        try {
            // With `MULTIPLY`, the parsed color is multiplied into the spinner's drawable instead
            // of replacing it.
            if (loadingColor != "") {
                dialog.findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(
                    Color.parseColor(loadingColor),
                    android.graphics.PorterDuff.Mode.MULTIPLY
                )
            }
        }catch (ex: Exception){
            Log.e(TAG, "Invalid custom loading color!")
        }

        // Each color has its own try block, so one invalid string is logged without skipping the
        // colors after it.
        try {
            if (textColor != ""){
                dialog.findViewById<TextView>(R.id.textView_dialog_loading_message).setTextColor(Color.parseColor(textColor))
            }
        }catch (ex: Exception){
            Log.e(TAG, "Invalid custom text color!")
        }

        try {
            if (bgColor != "") {
                dialog.findViewById<ConstraintLayout>(R.id.cl_loading).setBackgroundColor(Color.parseColor(bgColor))
            }
        }catch (ex: Exception){
            Log.e(TAG, "Invalid custom background color!")
        }

        // An empty message hides the text with `GONE`, leaving only the progress bar.
        if (message == ""){
            dialog.findViewById<TextView>(R.id.textView_dialog_loading_message).visibility = View.GONE
        }else{
            dialog.findViewById<TextView>(R.id.textView_dialog_loading_message).visibility = View.VISIBLE
        }
        dialog.show()
    }

    fun LoadingColor(color: String){
        loadingColor = color
    }

    fun TextColor(color: String){
        textColor = color
    }

    fun BackgroundColor(color: String){
        bgColor = color
    }

    fun CloseLoadingDialog() {
        // Checking `isShowing` makes a repeated close only log instead of dismissing again.
        if (this.dialog.isShowing) {
           this.dialog.dismiss()
        } else {
            Log.v(TAG,"Dialog already closed")
        }
    }

}
