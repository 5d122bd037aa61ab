/*
 * Shows a custom title-and-message dialog, with optional styling and an optional button. The
 * setter methods only store options in fields. basicDialog reads those fields when it builds a new
 * Dialog, so the setters must be called before it. closeDialog dismisses the dialog built by the
 * latest basicDialog call. Because of that it needs basicDialog to have run first, since the
 * lateinit dialog field is unset until then.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import dialogs.Utils.Utils

import lq.newdialogs.R

class BasicDialog(private val c:Context) {

    private lateinit var  dialog : Dialog
    private val TAG = "BasicDialog"

    /**
     * An empty string means "not set" for the text and colour options, so the layout defaults are
     * kept.
     */
    private var basicDialogButtonText = ""
    private var basicDialogBgColor = ""
    private var basicDialogTextColor = ""
    private var basicDialogShowButton = false
    private  var basicDialogButtonRunnable: Runnable? = null


    /**
     * Builds a new Dialog on every call and overwrites the field, so closeDialog only reaches the
     * most recent one.
     */
    fun basicDialog(message:String, title:String){
        dialog = Dialog(c)
        dialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.getWindow()?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_basic)
        // The width comes from Utils.getPerc2PxAXIS with 80f along 'x', rounded to whole pixels;
        // the height wraps the content.
        dialog.getWindow()?.setLayout(Math.round(Utils.getPerc2PxAXIS(c,80f,'x')),ViewGroup.LayoutParams.WRAP_CONTENT)

        dialog.findViewById<TextView>(R.id.basicDialog_title).text = title
        dialog.findViewById<TextView>(R.id.basicDialog_message).text = message

        // Tapping anywhere on the root layout closes the dialog.
        dialog.findViewById<ConstraintLayout>(R.id.cl_basicDialog).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                closeDialog()
            }
        })
        //basic dialog bg color
        if(basicDialogBgColor != ""){
            // Color.parseColor throws IllegalArgumentException on an unparseable string. That is
            // caught and logged, and the background keeps its layout colour.
            try {
                dialog.findViewById<ConstraintLayout>(R.id.cl_basicDialog).setBackgroundColor(Color.parseColor(basicDialogBgColor))
            }catch (e: Exception){
                Log.e(TAG,"Invalid background color!")
            }
        }
        if(basicDialogTextColor != ""){
            // The same string is parsed for all three views, so a bad value fails on the first
            // call and none of them change.
            try {
                dialog.findViewById<TextView>(R.id.basicDialog_title).setTextColor(Color.parseColor(basicDialogTextColor))
                dialog.findViewById<TextView>(R.id.basicDialog_message).setTextColor(Color.parseColor(basicDialogTextColor))
                dialog.findViewById<TextView>(R.id.basicDialog_button).setTextColor(Color.parseColor(basicDialogTextColor))
            }catch(e:Exception){
                Log.e(TAG,"Invalid text color!")

            }
        }
        if(basicDialogShowButton){
            dialog.findViewById<TextView>(R.id.basicDialog_button).visibility = View.VISIBLE
            // An empty button text falls back to "OK".
            if(basicDialogButtonText == ""){
                dialog.findViewById<TextView>(R.id.basicDialog_button).text = "OK"
            }else{
                dialog.findViewById<TextView>(R.id.basicDialog_button).text = basicDialogButtonText
            }
            // Returning true consumes every touch event. On down the button turns grey; on up it
            // turns white again. A set runnable replaces the default close, so the dialog then
            // stays open unless the runnable closes it.
            dialog.findViewById<TextView>(R.id.basicDialog_button).setOnTouchListener( object : View.OnTouchListener{
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    when(event?.action){
                        MotionEvent.ACTION_DOWN->{
                            dialog.findViewById<TextView>(R.id.basicDialog_button).setBackgroundColor(Color.parseColor("#e1e1e1"))
                        }
                        MotionEvent.ACTION_UP->{
                            dialog.findViewById<TextView>(R.id.basicDialog_button).setBackgroundColor(Color.parseColor("#ffffff"))
                            if(basicDialogButtonRunnable != null){
                                basicDialogButtonRunnable!!.run()
                            }else {
                                closeDialog()
                            }
                        }
                    }
                    return true
                }
            })
        }
        // An empty title or message hides its view so it takes no space; otherwise it is made
        // visible.
        if(title == ""){
            dialog.findViewById<TextView>(R.id.basicDialog_title).visibility = View.GONE
        }else{
            dialog.findViewById<TextView>(R.id.basicDialog_title).visibility = View.VISIBLE
        }
        if(message == ""){
            dialog.findViewById<TextView>(R.id.basicDialog_message).visibility = View.GONE
        }else{
            dialog.findViewById<TextView>(R.id.basicDialog_message).visibility = View.VISIBLE
        }
        dialog.show()
    }
    fun showBasicDialogButton(show:Boolean){
        basicDialogShowButton = show
    }
    fun basicDialogBackgroundColor(color:String){
        basicDialogBgColor = color
    }
    fun basicDialogTextColor(color: String){
        basicDialogTextColor = color
    }

    fun basicDialogaddRunnableToButton(runnable: Runnable){
        basicDialogButtonRunnable = runnable
    }
    fun basicDialogButtonText(buttonText:String){
        basicDialogButtonText = buttonText
    }
    fun closeDialog(){
        // The isShowing check makes repeated calls harmless; they only log.
        if(dialog.isShowing){
            dialog.dismiss()
            Log.v(TAG,"Dialog closed")
        }else {
            Log.v(TAG, "There isn't any open dialog")
        }
    }
}
