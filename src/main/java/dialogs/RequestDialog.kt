/*
 * Shows an untitled dialog with a message, a text field and an OK control, then hands control back
 * through a caller-supplied Runnable. The background and message-text colors must be set through
 * BackgroundColor and TextColor before RequestDialog is called, because they are read only while
 * the dialog is built. Releasing OK dismisses the dialog, copies the field's text into
 * requestReturn, sets returnAvaiable and runs the callback. getUserInput reads the field directly
 * and can be called from inside that callback.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import dialogs.Utils.Utils
import lq.newdialogs.R

class RequestDialog(context: Context) {
    private lateinit var dialog: Dialog
    private var c: Context=context
    private val TAG = "RequestDialog"
    private var bgColor=""
    private var textColor=""
    /**
     * Both are written only by the OK touch listener, when the request finishes.
     */
    private var requestReturn=""
    private var returnAvaiable=false

    fun RequestDialog(message: String,run: Runnable){
        dialog = Dialog(c)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_request)
        // Only the width is fixed, from Utils.getPerc2PxAXIS with 80 on the 'x' axis. The height
        // wraps its content, so longer messages make the dialog taller.
        dialog.window!!.setLayout(Math.round(Utils.getPerc2PxAXIS(c, 80f, 'x')), ConstraintLayout.LayoutParams.WRAP_CONTENT)

        dialog.findViewById<TextView>(R.id.textView_dialog_request_message).setText(message)

        // A color string that Color.parseColor rejects throws here. The catch logs it, and the
        // layout's own color stays in place.
        try {  dialog.findViewById<TextView>(R.id.textView_dialog_request_message).setTextColor(Color.parseColor(textColor))
        }catch (e: java.lang.Exception) {
            Log.e(TAG, "Invalid text color!")
        }

        try {  dialog.findViewById<ConstraintLayout>(R.id.cl_request).setBackgroundColor(Color.parseColor(bgColor))
        }catch (e: java.lang.Exception) {
            Log.e(TAG, "Invalid background color!")
        }
        dialog.findViewById<TextView>(R.id.textView_dialog_request_message).setText(message)

        // The listener returns true for every event, which consumes ACTION_DOWN so the matching
        // ACTION_UP is delivered here. Down greys the control, and up restores white and finishes
        // the request.
        dialog.findViewById<TextView>(R.id.button_request_ok).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> dialog.findViewById<TextView>(R.id.button_request_ok).setBackgroundColor(Color.parseColor("#e1e1e1"))
                    MotionEvent.ACTION_UP -> {
                        dialog.findViewById<TextView>(R.id.button_request_ok).setBackgroundColor(Color.parseColor("#ffffff"))
                        // The dialog is dismissed before the text is captured and the callback
                        // runs, so the callback always runs after the dialog has closed.
                        closeDialog()
                        requestReturn= dialog.findViewById<EditText>(R.id.editText_dialog_request).text.toString()
                        returnAvaiable=true
                        run.run()
                    }
                }
                return true
            }
        })

        // An empty message hides the text view with GONE, so it takes up no space in the layout.
        if (message==""){
            dialog.findViewById<TextView>(R.id.textView_dialog_request_message).visibility=View.GONE
        }else{
            dialog.findViewById<TextView>(R.id.textView_dialog_request_message).visibility=View.VISIBLE
        }

        dialog.show()
    }

    fun BackgroundColor(color: String){
        bgColor=color
    }

    fun TextColor(color: String){
        textColor=color
    }

    fun closeDialog(){
        if (dialog.isShowing){
            dialog.dismiss()
        }else{
            Log.v(TAG, "Request dialog already closed!")
        }
    }

    /**
     * Reads the field live instead of the stored requestReturn. If RequestDialog has not run yet,
     * the lateinit access throws and the catch returns an empty string.
     */
    fun getUserInput(): String {

        return try {
            dialog.findViewById<EditText>(R.id.editText_dialog_request).text.toString()
        }catch (e:Exception){
            ""
        }



    }

}
