/*
 * Sets up a demo screen where each button opens one kind of dialog from the dialogs package. Each
 * dialog object is built once in onCreate with the activity as context, then reused on every
 * click. Results come back in two ways: the request dialog gets a Runnable that reads its input
 * later, and the color picker is checked on the main thread until it closes.
 */
package lq.newdialogs

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import dialogs.BasicDialog
import dialogs.ColorPicker
import dialogs.Dialog
import dialogs.LoadingDialog
import dialogs.MiniDialog
import dialogs.RequestDialog

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val context: Context = this

        val basicDialog = BasicDialog(context)
        basicDialog.showBasicDialogButton(true)
        val button_basicDialog = findViewById<Button>(R.id.button_basicDialog)
        button_basicDialog.setOnClickListener {
            basicDialog.basicDialog("Basic message", "Basic title")
        }

        val dialog = Dialog(context)
        val button_dialog = findViewById<Button>(R.id.button_dialog)
        button_dialog.setOnClickListener {
            dialog.dialog(dialog.TYPE_SUCCESS, "Title", "Long Message Long Message Long Message Long Message Long Message")
        }

        val load = LoadingDialog(context)
        val button_loading = findViewById<Button>(R.id.button_loading)
        button_loading.setOnClickListener {
            load.LoadingDialog("teste")
        }

        val request = RequestDialog(context)
        // Shows the text entered in the request dialog once it is confirmed
        val run = (object : java.lang.Runnable {
            override fun run() {
                // getUserInput() is read when run() executes, not when the Runnable is built, so
                // each run shows the text present at that moment.
                basicDialog.basicDialog(request.getUserInput(), "Request return")
            }
        })
        val button_request = findViewById<Button>(R.id.button_request)
        button_request.setOnClickListener {
            request.RequestDialog("Request", run)
        }

        val mini = MiniDialog(context)
        val button_mini = findViewById<Button>(R.id.button_mini)
        button_mini.setOnClickListener {
            val type = mini.TYPE_SUCCESS
            // x and y are the button's center on the screen, where the dialog's window is placed.
            val location = IntArray(2)
            button_mini.getLocationOnScreen(location)
            // The offset is halved in Int before toFloat, so an odd size rounds down. For example,
            // location (100, 400) with width 201 and height 80 gives x = 200.0 and y = 440.0.
            val x = (location[0] + button_mini.width/2).toFloat()
            val y = (location[1] + button_mini.height/2).toFloat()
            mini.miniDialog(type, x, y)
        }

        val colorPicker = ColorPicker(context)
        val button_color = findViewById<Button>(R.id.button_color)
        button_color.setOnClickListener{
            val alpha = true
            colorPicker.colorPicker(alpha)

            // Poll until the picker is closed, then print the chosen color
            val handler = Handler()
            val delay = 50L
            handler.postDelayed(object : Runnable {
                override fun run() {
                    if (colorPicker.isDialogShowing()) {
                        // Posting this same Runnable again keeps one check every 50 ms until the
                        // picker closes. The color is then printed once and the chain stops.
                        handler.postDelayed(this, delay)
                    } else {
                        val stringColor: String = colorPicker.getStringColor()
                        println(" > ${stringColor}")
                    }
                }
            }, delay)
        }

    }

}
