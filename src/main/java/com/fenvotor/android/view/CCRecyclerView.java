/*
 * Keeps a RecyclerView from growing past a fixed scaled height, while AT_MOST still lets it shrink
 * to fit shorter content.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class CCRecyclerView extends RecyclerView {
   @Override
   public void onMeasure(int widthSpec, int heightSpec) {
      // The layout editor preview keeps the original spec.
      if (!this.isInEditMode()) {
         float screenDensity = CCView.getScreenDensity();
         // Caps the height at 200 scaled density units
         int maxHeight = (int)(200 * (CCView.UIMULTIPLIER() * screenDensity) + 0.5F);
         // With a multiplier of 1 and a density of 2, the cap is 400 px.
         heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
      }

      super.onMeasure(widthSpec, heightSpec);
   }

   public CCRecyclerView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
   }
}
