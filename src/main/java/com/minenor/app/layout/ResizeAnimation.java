/*
 * Drives a view's layout width through an Animation, setting the width param each frame and
 * requesting a new layout.
 */
package com.minenor.app.layout;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the view's layout width from fromWidth to toWidth.
 */
public class ResizeAnimation extends Animation {
   View mView;
   int mToWidth;
   int mFromWidth;

   public ResizeAnimation(View v, int fromWidth, int toWidth) {
      mToWidth = toWidth;
      mFromWidth = fromWidth;
      mView = v;
   }

   @Override
   protected void applyTransformation(float interpolatedTime, Transformation t) {
      // Linear between the two widths: from 100 to 300 at interpolatedTime 0.5 gives 200.
      float width =
         (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
      ViewGroup.LayoutParams p = mView.getLayoutParams();
      // Stops writing once the laid-out width already equals the target, so later frames leave it
      // alone.
      if(mView.getWidth() != mToWidth) {
         p.width = (int) width;
         mView.requestLayout();
      }

   }

   @Override
   public void initialize(int width, int height, int parentWidth, int parentHeight) {
      super.initialize(width, height, parentWidth, parentHeight);
   }

   @Override
   public boolean willChangeBounds() {
      return true;
   }
}
