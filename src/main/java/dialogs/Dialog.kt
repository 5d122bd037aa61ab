/*
 * Builds and shows a one-off alert dialog whose look is set by the setter methods called
 * beforehand. The setters only store a layout id, color strings or a drawable in fields, and
 * `dialog` reads them each time it builds a fresh `android.app.Dialog`. With no custom layout it
 * fills the built-in layout's top image, title and message, and starts the image if it is
 * animatable. `closeDialog` dismisses whichever dialog the last `dialog` call created.
 */
package dialogs

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import dialogs.Utils.Utils

import lq.newdialogs.R

class Dialog(context: Context){
    /**
     * Replaced on every `dialog` call, so `closeDialog` reaches only the most recently built
     * dialog.
     */
    lateinit var dialog: android.app.Dialog
    private val c = context
    private var type: String? = null
    private val TAG = "Dialog"

    val TYPE_SUCCESS = "success"
    val TYPE_ERROR = "error"
    val TYPE_CUSTOM = "custom"

    /**
     * Color strings are stored unparsed and checked only when `dialog` runs, so an empty string
     * means the color is left as the layout defines it.
     */
    private var dialogTopVectorBgColor: String = ""
    private var dialogTitleColor: String = ""
    private var dialogMessageColor: String = ""
    private var topVectorColor: String = ""

    /**
     * Layout resource id; when set, the image, title, message and visibility steps in `dialog` are
     * skipped, but the four color steps still run against that layout.
     */
    private var customView: Int? = null
    private var customAnimation: Drawable? = null

    /**
     * Each call builds a new dialog from the current field values, so setters must be called
     * before it to take effect on that dialog.
     */
    fun dialog(type: String, title: String, message: String) {
        dialog = android.app.Dialog(c)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Window features must be requested before `setContentView`, so this order cannot be
        // swapped.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        if (customView != null) {
            dialog.setContentView(customView!!)
        } else {
            dialog.setContentView(R.layout.dialog)
        }

        // The width comes from `Utils.getPerc2PxAXIS` with 80 and 'x', rounded to whole pixels,
        // while the height wraps the content.
        dialog.window!!.setLayout(Math.round(Utils.getPerc2PxAXIS(c, 80f, 'x')), ViewGroup.LayoutParams.WRAP_CONTENT)

        if (customView == null) {
            // A type matching none of the three constants leaves the layout's own top image
            // unchanged; the custom type needs `customAnimation` set first, otherwise it only
            // logs.
            if (type == TYPE_ERROR) {
                dialog.findViewById<ImageView>(R.id.dialog_topVector).setImageDrawable(c.getDrawable(R.drawable.error_avd_anim))
            } else if (type == TYPE_SUCCESS) {
                dialog.findViewById<ImageView>(R.id.dialog_topVector).setImageDrawable(c.getDrawable(R.drawable.succes_avd_anim))
            } else if (type == TYPE_CUSTOM) {
                if (customAnimation != null) {
                    dialog.findViewById<ImageView>(R.id.dialog_topVector).setImageDrawable(customAnimation)
                } else {
                    Log.e(TAG, "Custom animation/drawable not defined!")
                }
            }
            val params: ViewGroup.LayoutParams = dialog.findViewById<ImageView>(R.id.dialog_topVector).layoutParams
            // The top image height is taken from `Utils.getPerc2PxAXIS` with 30 and 'y', rounded
            // like the width.
            params.height = Math.round(Utils.getPerc2PxAXIS(c, 30f, 'y'))
            dialog.findViewById<ImageView>(R.id.dialog_topVector).layoutParams = params
        }

        if (customView == null) {
            dialog.findViewById<TextView>(R.id.dialog_title).text = title
            dialog.findViewById<TextView>(R.id.dialog_message).text = message
        }

        // `Color.parseColor` accepts forms like "#FF0000" or "red" and throws on anything else;
        // the exception is caught and logged, so a bad color never stops the dialog from showing.
        if (topVectorColor != "") {
            try {
                dialog.findViewById<ImageView>(R.id.dialog_topVector)
                    .imageTintList = ColorStateList.valueOf(Color.parseColor(topVectorColor))
            } catch (ex: Exception) {
                Log.e(TAG, "Invalid animation color!")
            }
        }

        if (dialogTopVectorBgColor != "") {
            try {
                dialog.findViewById<ConstraintLayout>(R.id.dialog_cl_top)
                    .setBackgroundColor(Color.parseColor(dialogTopVectorBgColor))
            } catch (ex: Exception) {
                Log.e(TAG, "Invalid top background color!")
            }

        }

        if (dialogTitleColor != "") {
            try {
                dialog.findViewById<TextView>(R.id.dialog_title).setTextColor(Color.parseColor(dialogTitleColor))
            } catch (ex: Exception) {
                Log.e(TAG, "Invalid title color!")
            }
        }

        if (dialogMessageColor != "") {
            try {
                dialog.findViewById<TextView>(R.id.dialog_message).setTextColor(Color.parseColor(dialogMessageColor))
            } catch (ex: Exception) {
                Log.e(TAG, "Invalid message color!")
            }
        }

        if (customView == null) {
            // `GONE` removes an empty title or message from the layout entirely, so it leaves no
            // blank gap.
            if (message == "") {
                dialog.findViewById<TextView>(R.id.dialog_message).visibility = View.GONE
            } else {
                dialog.findViewById<TextView>(R.id.dialog_message).visibility = View.VISIBLE
            }
            if (title == "") {
                dialog.findViewById<TextView>(R.id.dialog_title).visibility = View.GONE
            } else {
                dialog.findViewById<TextView>(R.id.dialog_title).visibility = View.VISIBLE
            }
        }

        dialog.show()

        if (customView == null) {
            // The drawable is started only after `show()`; a non-animatable image, such as a plain
            // custom drawable, is left as a still picture.
            val d: Drawable? = dialog.findViewById<ImageView>(R.id.dialog_topVector).drawable
            if (d is Animatable) {
                d.start()
            } else {
                println("not animatable")
            }
        }
    }

    fun dialogCustomContentView(contentViewLayout: Int) {
        customView = contentViewLayout
    }

    fun dialogCustomTitleColor(color: String) {
        dialogTitleColor = color
    }

    fun dialogCustomMessageColor(color: String) {
        dialogMessageColor = color
    }

    fun dialogCustomAnimationColor(color: String) {
        topVectorColor = color
    }

    fun dialogBgTopColor(color: String) {
        dialogTopVectorBgColor = color
    }

    fun customAnimation(animation: Drawable) {
        customAnimation = animation
    }

    fun closeDialog() {
        // Dismisses only if showing, so calling this twice just logs the second time.
        if (dialog.isShowing) {
            dialog.dismiss()
            Log.v(TAG, "Dialog closed")
        } else {
            Log.v(TAG, "There isn't any open dialog")
        }
    }
}
