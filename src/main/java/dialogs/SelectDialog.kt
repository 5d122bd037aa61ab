/*
 * Shows an untitled dialog with a message, a spinner of caller-supplied strings and an OK control.
 * Items are collected in a list through addItem and clearList. That list is given to the spinner's
 * adapter when selectDialog builds the dialog, so items should be added before it is called. A
 * Runnable set through buttonRunn replaces the default close on OK, and getSelectedItem reads the
 * spinner's current choice.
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
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import dialogs.Utils.Utils
import lq.newdialogs.R

class SelectDialog(context: Context) {
    private lateinit var dialog: Dialog
    private val c: Context=context
    private val TAG="SelectDialog"
    private val items=ArrayList<String>()
    /**
     * When this is null, OK just closes the dialog. When it is set, the Runnable runs instead, and
     * the dialog stays open unless the Runnable closes it.
     */
    private var run:Runnable?=null

    fun selectDialog(message: String){
        dialog = Dialog(c)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_select)
        dialog.window!!.setLayout(Math.round(Utils.getPerc2PxAXIS(c, 80f, 'x')), ConstraintLayout.LayoutParams.WRAP_CONTENT)

        dialog.findViewById<TextView>(R.id.txt_select_message).setText(message)

        dialog.findViewById<TextView>(R.id.textView_select_ok).setOnTouchListener(object : View.OnTouchListener {

            // Returning true consumes ACTION_DOWN so the matching ACTION_UP arrives here. Down
            // greys the control and up restores it to white.
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> dialog.findViewById<TextView>(R.id.textView_select_ok).setBackgroundColor(Color.parseColor("#e1e1e1"))
                    MotionEvent.ACTION_UP -> {
                        dialog.findViewById<TextView>(R.id.textView_select_ok).setBackgroundColor(Color.parseColor("#ffffff"))
                        if (run!=null){
                            run!!.run()
                        }else{
                            closeDialog()
                        }


                    }
                }
                return true
            }
        })

        // The spinner shows the items in the list at this point, using the platform's simple
        // spinner row layout.
        var adapter = ArrayAdapter<String>(c, android.R.layout.simple_spinner_item, items)
        dialog.findViewById<Spinner>(R.id.spinner).setAdapter(adapter)


        dialog.show()



    }

    /**
     * Requires selectDialog to have run first, because the lateinit dialog is read here. A
     * repeated call only logs.
     */
    fun closeDialog(){
        if (dialog.isShowing){
            dialog.dismiss()
            Log.v(TAG, "Dialog closed")
        }else{
            Log.v(TAG, "There isn't any open dialog")
        }
    }



    fun buttonRunn(run: Runnable){
        this.run=run
    }

    fun clearList(){
        items.clear()
    }

    fun addItem(item: String){
        items.add(item)
    }

    /**
     * With an empty list the spinner has no selection, so selectedItem is null and the cast to a
     * non-null String throws. The method also needs a dialog already built by selectDialog.
     */
    fun getSelectedItem(): String {
        return dialog.findViewById<Spinner>(R.id.spinner).selectedItem as String
    }
}
