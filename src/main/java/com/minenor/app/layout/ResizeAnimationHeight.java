/*
 * Animates a view's layout height between two values by rewriting its height param each frame and
 * requesting layout.
 */
package com.minenor.app.layout;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimationHeight extends Animation {
   View mView;
   int mToHeight;
   int mFromHeight;

   public ResizeAnimationHeight(View v, int fromHeight, int toHeight) {
      mToHeight = toHeight;
      mFromHeight = fromHeight;
      mView = v;
   }

   @Override
   protected void applyTransformation(float interpolatedTime, Transformation t) {
      // From 0 to 400 at interpolatedTime 0.25 this gives 100; the int cast truncates fractions.
      float height =
              (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
      ViewGroup.LayoutParams p = mView.getLayoutParams();
      // Skips frames once the laid-out height already equals the target.
      if(mView.getHeight() != mToHeight) {
         p.height = (int) height;
         mView.requestLayout();
      }

   }

   @Override
   public void initialize(int width, int height, int parentWidth, int parentHeight) {
      super.initialize(width, height, parentWidth, parentHeight);
   }

   @Override
   public boolean willChangeBounds() {
      // Tells the framework the view's bounds change while the animation runs.
      return true;
   }
}
