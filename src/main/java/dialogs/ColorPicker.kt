/*
 * Shows a dialog where a color is picked with three red, green and blue seek bars, each paired
 * with a number field. The result appears as a swatch and as "#rrggbb" text. colorPicker must run
 * first, since it creates the lateinit dialog that every other method reads; calling any of them
 * earlier throws. Moving a bar writes its value into its field, tints the bar and calls setColor.
 * Editing a field runs the text watcher, which copies all three fields into the bars through
 * textColor and then setColor. getColor and getStringColor read the hex text that setColor last
 * built.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import dialogs.Utils.Utils

import lq.newdialogs.R

class ColorPicker (context: Context){

    private var change = false

    private val TAG = "Dialog"

    /**
     * Replaced on every colorPicker call, so the other methods act on the most recently built
     * dialog.
     */
    private lateinit var dialog : Dialog

    private val c : Context = context

    fun colorPicker(showAlpha : Boolean){

        dialog = Dialog(c)
        // The window's own background is made transparent, so only what the layout draws is
        // visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android requires requestFeature before setContentView; swapping these two lines makes
        // the call fail.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_colorpicker)
        // The width is the rounded result of Utils.getPerc2PxAXIS for 80f on 'x', and the height
        // wraps the content.
        dialog.window!!.setLayout(Math.round(Utils.getPerc2PxAXIS(c,80f,'x')), ConstraintLayout.LayoutParams.WRAP_CONTENT)

        dialog.findViewById<SeekBar>(R.id.seekBar_red).setOnSeekBarChangeListener(changeListenerRed())
        dialog.findViewById<SeekBar>(R.id.seekBar_green).setOnSeekBarChangeListener(changeListenerGreen())
        dialog.findViewById<SeekBar>(R.id.seekBar_blue).setOnSeekBarChangeListener(changeListenerBlue())

        // Each field gets its own watcher, but every watcher reaches textColor, which reads all
        // three fields, so editing one field resyncs every bar.
        dialog.findViewById<EditText>(R.id.editText_color_red).addTextChangedListener(textWatcher())
        dialog.findViewById<EditText>(R.id.editText_color_green).addTextChangedListener(textWatcher())
        dialog.findViewById<EditText>(R.id.editText_color_blue).addTextChangedListener(textWatcher())

        dialog.findViewById<EditText>(R.id.editText_color_red).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view : View) {
                change = true
            }
        })
        dialog.findViewById<EditText>(R.id.editText_color_green).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view : View) {
                change = true
            }
        })
        dialog.findViewById<EditText>(R.id.editText_color_blue).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view : View) {
                change = true
            }
        })

        dialog.show()
    }

    private inner class textWatcher : TextWatcher{

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        /**
         * Only logs a value above 255; empty or non-numeric text makes parseInt throw, and that is
         * swallowed.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            try {
                if (Integer.parseInt(java.lang.String.valueOf(s)) > 255){
                    println("setar para 255")
                }
            }
            catch (e : Exception){

            }
        }

        /**
         * Text that is empty or not a number counts as 0 and stays as typed. For example, "300"
         * becomes "255", and the rerun finds 255, which is not above the limit, so the replacement
         * happens once.
         */
        override fun afterTextChanged(s : Editable) {
            // A channel above 255 is set to 255, which sets off this watcher once more.
            if ((s.toString().toIntOrNull() ?: 0) > 255) s.replace(0, s.length, "255")
            textColor()

        }
    }

    /**
     * Copies the fields into the bars in green, red, blue order. The first field that fails to
     * parse, such as an empty red field, throws, so the bars after it keep their old progress, and
     * setColor still runs. A bar whose progress changes calls its listener, which writes the value
     * back into its field.
     */
    private fun textColor() {
        change = false
        try {
            dialog.findViewById<SeekBar>(R.id.seekBar_green).setProgress(Integer.parseInt(dialog.findViewById<EditText>(R.id.editText_color_green).text.toString()))
            dialog.findViewById<SeekBar>(R.id.seekBar_red).setProgress(Integer.parseInt(dialog.findViewById<EditText>(R.id.editText_color_red).text.toString()))
            dialog.findViewById<SeekBar>(R.id.seekBar_blue).setProgress(Integer.parseInt(dialog.findViewById<EditText>(R.id.editText_color_blue).text.toString()))
        }
        catch (e : Exception){

        }
        setColor()

    }

    /**
     * Throws if colorPicker has not yet created the dialog.
     */
    fun isDialogShowing() : Boolean{
        return dialog.isShowing
    }

    /**
     * The swatch is colored from the bars' progress, while the hex text below is built from the
     * fields, so the two disagree whenever textColor did not copy a field into its bar.
     */
    private fun setColor(){
        dialog.findViewById<ConstraintLayout>(R.id.cl_color).setBackgroundColor(Color.rgb(dialog.findViewById<SeekBar>(R.id.seekBar_red).progress,dialog.findViewById<SeekBar>(R.id.seekBar_green).progress,dialog.findViewById<SeekBar>(R.id.seekBar_blue).progress))

        // Builds the "#rrggbb" text from the three fields, padding single hex digits with a leading zero
        try {
            // Red starts a new string, and green and blue append to it. For example, 10, 200 and 5
            // give "a" padded to "#0a", then "c8" for "#0ac8", then "5" padded for "#0ac805", in
            // lowercase. A field that fails to parse stops the rebuild there and leaves whatever
            // text was built so far.
            if (Integer.toHexString(Integer.parseInt(dialog.findViewById<EditText>(R.id.editText_color_red).text.toString())).length < 2){
                dialog.findViewById<TextView>(R.id.textView_h).text = "#0" + Integer.toHexString(Integer.parseInt(dialog.findViewById<EditText>(R.id.editText_color_red).text.toString()))
            }else {
                dialog.findViewById<TextView>(R.id.textView_h).text = "#" + Integer.toHexString(Integer.parseInt(dialog.findViewById<EditText>(R.id.editText_color_red).text.toString()))
            }
            if (Integer.toHexString(Integer.parseInt(dialog.findViewById<EditText>(R.id.editText_color_green).text.toString())).length < 2){
                dialog.findViewById<TextView>(R.id.textView_h).text = dialog.findViewById<TextView>(R.id.textView_h).text.toString() + "0" + Integer.toHexString(Integer.parseInt(dialog.findViewById<EditText>(R.id.editText_color_green).text.toString()))
            }else{
                dialog.findViewById<TextView>(R.id.textView_h).text = dialog.findViewById<TextView>(R.id.textView_h).text.toString() + Integer.toHexString(Integer.parseInt(dialog.findViewById<EditText>(R.id.editText_color_green).text.toString()))
            }
            if (Integer.toHexString(Integer.parseInt(dialog.findViewById<EditText>(R.id.editText_color_blue).text.toString())).length < 2){

                dialog.findViewById<TextView>(R.id.textView_h).text = dialog.findViewById<TextView>(R.id.textView_h).text.toString() + "0" + Integer.toHexString(Integer.parseInt(dialog.findViewById<EditText>(R.id.editText_color_blue).text.toString()))
            }else {
                dialog.findViewById<TextView>(R.id.textView_h).text = dialog.findViewById<TextView>(R.id.textView_h).text.toString() + Integer.toHexString(Integer.parseInt(dialog.findViewById<EditText>(R.id.editText_color_blue).text.toString()))
            }

        }catch (e : Exception){

        }

        // Puts the cursor after the last digit in each field, because the bar listeners rewrite
        // the fields with setText while the user may still be typing.
        dialog.findViewById<EditText>(R.id.editText_color_red).setSelection(dialog.findViewById<EditText>(R.id.editText_color_red).length())
        dialog.findViewById<EditText>(R.id.editText_color_green).setSelection(dialog.findViewById<EditText>(R.id.editText_color_green).length())
        dialog.findViewById<EditText>(R.id.editText_color_blue).setSelection(dialog.findViewById<EditText>(R.id.editText_color_blue).length())
    }

    /**
     * Color.parseColor throws IllegalArgumentException when the hex text is not a color string it
     * accepts.
     */
    fun getColor() : Int{
        return Color.parseColor(dialog.findViewById<TextView>(R.id.textView_h).text.toString())
    }
    /**
     * Returns the hex text exactly as setColor built it, in lowercase, such as "#0ac805".
     */
    fun getStringColor() : String{
        return dialog.findViewById<TextView>(R.id.textView_h).text.toString()
    }
    /**
     * Dismissing is skipped when the dialog is already hidden, and a verbose log line is written
     * with TAG instead.
     */
    fun CloseColorPicker() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }else{
            Log.v(TAG,"Color picker already closed")
        }
    }

    /**
     * Runs both for user drags and for the setProgress calls made by textColor. Writing the value
     * into the red field reruns the text watcher, and the listener then tints the bar and
     * refreshes the swatch and the hex text.
     */
    private inner class changeListenerRed : SeekBar.OnSeekBarChangeListener{
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            dialog.findViewById<EditText>(R.id.editText_color_red).setText(""+progress)
            // MULTIPLY with rgb(progress, 0, 0) keeps only the red part of the drawable, scaled by
            // progress/255. At 0 the bar and thumb turn black, and at 128 their red is roughly
            // halved.
            dialog.findViewById<SeekBar>(R.id.seekBar_red).progressDrawable.setColorFilter(Color.rgb(progress, 0, 0), PorterDuff.Mode.MULTIPLY)
            dialog.findViewById<SeekBar>(R.id.seekBar_red).thumb.setColorFilter(Color.rgb(progress, 0, 0), PorterDuff.Mode.MULTIPLY)
            setColor()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {

        }

    }
    /**
     * Works like the red listener, but for the green field, the green tint and the green bar.
     */
    private inner class changeListenerGreen : SeekBar.OnSeekBarChangeListener{
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            dialog.findViewById<EditText>(R.id.editText_color_green).setText(""+progress)
            dialog.findViewById<SeekBar>(R.id.seekBar_green).progressDrawable.setColorFilter(Color.rgb(0, progress, 0), PorterDuff.Mode.MULTIPLY)
            dialog.findViewById<SeekBar>(R.id.seekBar_green).thumb.setColorFilter(Color.rgb(0, progress, 0), PorterDuff.Mode.MULTIPLY)
            setColor()
        }
        override fun onStartTrackingTouch(seekBar: SeekBar) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {

        }

    }
    /**
     * Works like the red listener, but for the blue field, the blue tint and the blue bar.
     */
    private inner class changeListenerBlue : SeekBar.OnSeekBarChangeListener{
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            dialog.findViewById<EditText>(R.id.editText_color_blue).setText(""+progress)
            dialog.findViewById<SeekBar>(R.id.seekBar_blue).progressDrawable.setColorFilter(Color.rgb(0, 0, progress), PorterDuff.Mode.MULTIPLY)
            dialog.findViewById<SeekBar>(R.id.seekBar_blue).thumb.setColorFilter(Color.rgb(0, 0, progress), PorterDuff.Mode.MULTIPLY)
            setColor()
        }
        override fun onStartTrackingTouch(seekBar: SeekBar) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {

        }
    }
}
