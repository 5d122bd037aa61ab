/*
 * Shows a small, undimmed, untitled popup at a given screen position that holds one animated
 * image. The image is a built-in success or error drawable, or one the caller supplies. Callers
 * must set any custom drawable and tint through the setters before calling miniDialog, because
 * both are read only while it builds the dialog. Each miniDialog call replaces the held dialog,
 * and CloseMiniDialog dismisses whichever one was built last.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import dialogs.Utils.Utils
import lq.newdialogs.R

class MiniDialog(context: Context) {
    private lateinit var dialog: Dialog
    private var c: Context=context
    private val TAG = "MiniDialog"

   val TYPE_SUCCESS = "success"
   val TYPE_ERROR = "error"
   val TYPE_CUSTOM="custom"

   private lateinit var customAnimation: Drawable
   /**
    * Stays empty until MiniSetCustomAnimationColor is called, and while it is empty no tint is
    * applied.
    */
   private var customColor=""

    fun miniDialog(type: String, x: Float, y: Float) {
        dialog = Dialog(c)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature must run before setContentView below, since Android rejects feature
        // requests once content has been set.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setDimAmount(0.0f)
        dialog.setContentView(R.layout.dialog_mini)
        dialog.window!!.setLayout(Math.round(Utils.getPerc2PxAXIS(c, 10f, 'x')), Math.round(Utils.getPerc2PxAXIS(c, 12f, 'x')))

        // The type is compared with the three constants, and any other string leaves the image
        // view as the layout defines it.
        if (type== TYPE_ERROR){
            dialog.findViewById<ImageView>(R.id.imageView_mini_anim).setImageDrawable(c.getDrawable(R.drawable.error_avd_anim))
        }else if (type==TYPE_SUCCESS){
            dialog.findViewById<ImageView>(R.id.imageView_mini_anim).setImageDrawable(c.getDrawable(R.drawable.succes_avd_anim))
        }else if (type== TYPE_CUSTOM){
            // If MiniSetCustomAnimation was never called, reading the lateinit field throws. The
            // catch only logs it, leaving the image view unchanged.
            try {  dialog.findViewById<ImageView>(R.id.imageView_mini_anim).setImageDrawable(customAnimation)
            }catch (e: java.lang.Exception) {
                Log.e(TAG, "Invalid custom animation!")
            }

        }

        val params: ViewGroup.LayoutParams = dialog.findViewById<ImageView>(R.id.imageView_mini_anim).layoutParams
        params.width = Math.round(Utils.getPerc2PxAXIS(c, 5f, 'x'))
        params.height = Math.round(Utils.getPerc2PxAXIS(c, 6f, 'x'))

       // With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner, so x=100.4f
       // and y=250.6f round to a position of (100, 251).
       var wlp=dialog.window!!.attributes
        wlp.gravity=Gravity.TOP or Gravity.LEFT
        wlp.x=Math.round(x)
        wlp.y=Math.round(y)

        // A string that Color.parseColor rejects is caught and logged, and the image keeps its
        // current tint.
        if (customColor!=""){
            try {
                dialog.findViewById<ImageView>(R.id.imageView_mini_anim).setImageTintList(ColorStateList.valueOf(Color.parseColor(customColor)))
            } catch (e: Exception) {
                Log.e(TAG, "Invalid custom animation color!")
            }
        }

        dialog.show()

        // The drawable is started only after show(), so the animation plays while the dialog is
        // visible. A drawable that is not Animatable is shown static.
        val drawable = dialog.findViewById<ImageView>(R.id.imageView_mini_anim).getDrawable()
        if (drawable is Animatable) {
            drawable.start()
        } else System.out.println("not animatable")
    }

    fun MiniSetCustomAnimation(animation: Drawable){
        customAnimation=animation
    }

    fun MiniSetCustomAnimationColor( color: String){
        customColor=color
    }

    /**
     * Needs an earlier miniDialog call, because reading the lateinit dialog before then throws. A
     * second close only logs.
     */
    fun CloseMiniDialog(){
        if (dialog.isShowing) {
            dialog.dismiss();
        } else {
            Log.v(TAG, "Mini dialog already closed")
        }
    }

}
