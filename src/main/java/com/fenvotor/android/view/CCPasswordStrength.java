/*
 * Drives a five-segment strength meter for a password field. checkPassword cancels any pending
 * PasswordStrengthTask, then either shows a fixed empty result for short input or tells the
 * listener that work is pending and stores a new task. showResult paints the segments for a
 * result's score and passes the result on to the listener. initialize builds the segments and
 * color table once and registers a layout listener, and layoutMeterViews sizes and stacks the
 * segments. meterColors maps each score from 0 to 4 to the one color that every lit segment
 * shares.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.camera.config.CameraSessionController;
import app.dialog.PasswordStrengthLayoutListener;
import app.dialog.PasswordStrengthListener;
import app.dialog.PasswordStrengthResult;
import app.dialog.PasswordStrengthTask;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class CCPasswordStrength extends CCView {
   public static final CCPasswordStrength Companion = null;
   /**
    * Shared result for input below the minimum length: empty text, no words, score 0, false, and
    * the minimum-size message.
    */
   public static final PasswordStrengthResult emptyResult;
   public PasswordStrengthListener listener;
   public ArrayList<View> meterViews = new ArrayList<>();
   public final int colorTooWeak = Color.argb(255, 255, 0, 0);
   public final int colorWeak = Color.argb(255, 255, 165, 0);
   public final int colorAverage = Color.argb(255, 255, 255, 0);
   public final int colorGood = Color.argb(255, 255, 255, 0);
   public final int colorStrong = Color.argb(255, 0, 255, 0);
   public HashMap<Integer,Integer> meterColors = new HashMap();
   /**
    * Starts as emptyResult, so getLatestResult has a value before the first check unless a caller
    * sets it otherwise.
    */
   public PasswordStrengthResult latestResult = emptyResult;
   /**
    * Only one task is kept: checkPassword cancels it before replacing it, and showResult clears
    * it.
    */
   public PasswordStrengthTask task;

   static {
      String[] noWords = new String[0];
      // Runs when the class loads and reads the controller's context, so
      // CameraSessionController.instance and its context must be set before this class is first
      // used.
      CameraSessionController model = CameraSessionController.instance;
      String message = model.context.getString(StringRes.minPasswordSizeNotMet);
      emptyResult = new PasswordStrengthResult("", noWords, 0, false, message);
   }

   public CCPasswordStrength(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
   }

   /**
    * Segments are lit from the first view in meterViews onward, and completed reaches the listener
    * unchanged.
    */
   public final void showResult(PasswordStrengthResult result, boolean completed) {
      this.latestResult = result;
      Iterator<View> iterator = this.meterViews.iterator();
      int index = 0;

      while(iterator.hasNext()) {
         View view = iterator.next();
         int score = result.score;
         Integer color;
         // Meters up to the score take the score's color, the rest stay transparent
         if (index < score + 1) {
            // With score 2, indexes 0, 1 and 2 get meterColors.get(2) and indexes 3 and 4 get 0, a
            // fully transparent color.
            color = this.meterColors.get(score);
         } else {
            color = 0;
         }

         // Only the fill color changes between calls; the other skin arguments match those
         // initialize used when it created the segment.
         CCView.skin(view, color.intValue(), 0.0F, (int)CCView.getScreenDensity(), CCView.BorderColor());
         index++;
      }

      // Clearing the task means a later checkPassword finds nothing to cancel.
      this.task = null;
      PasswordStrengthListener currentListener = this.listener;
      if (currentListener != null) {
         currentListener.onStrengthResult(result, completed);
      }

   }

   public final void checkPassword(String password, String[] extraWords) {
      AsyncTask currentTask = this.task;
      if (currentTask != null) {
         currentTask.cancel(true);
         this.task = null;
      }

      // A password of seven characters or fewer never reaches a task: emptyResult has score 0, so
      // only the first segment lights, in the too-weak color, and the listener gets completed as
      // false.
      if (password.length() < 8) {
         this.showResult(emptyResult, false);
      } else {
         PasswordStrengthListener currentListener = this.listener;
         if (currentListener != null) {
            // The listener hears that work is pending before the new task is stored.
            currentListener.onStrengthReady();
         }

         this.task = new PasswordStrengthTask(this, password, extraWords);
      }
   }

   @Override
   public void initialize(Configuration configuration) {
      super.initialize(configuration);
      // Segments and colors are built only when configuration is null; a call with a configuration
      // runs just the superclass step, so it never adds a second set of segments.
      if (configuration == null) {
         // Keys 0 to 4 are the scores showResult looks up, so results are expected to score within
         // that range.
         this.meterColors.put(0, this.colorTooWeak);
         this.meterColors.put(1, this.colorWeak);
         this.meterColors.put(2, this.colorAverage);
         this.meterColors.put(3, this.colorGood);
         this.meterColors.put(4, this.colorStrong);
         View meter1 = new View(this.getContext());
         CCView.skin(meter1, 0, 0.0F, (int)CCView.getScreenDensity(), CCView.BorderColor());
         this.addView(meter1);
         View meter2 = new View(this.getContext());
         CCView.skin(meter2, 0, 0.0F, (int)CCView.getScreenDensity(), CCView.BorderColor());
         this.addView(meter2);
         View meter3 = new View(this.getContext());
         CCView.skin(meter3, 0, 0.0F, (int)CCView.getScreenDensity(), CCView.BorderColor());
         this.addView(meter3);
         View meter4 = new View(this.getContext());
         CCView.skin(meter4, 0, 0.0F, (int)CCView.getScreenDensity(), CCView.BorderColor());
         this.addView(meter4);
         View meter5 = new View(this.getContext());
         CCView.skin(meter5, 0, 0.0F, (int)CCView.getScreenDensity(), CCView.BorderColor());
         this.addView(meter5);
         // Adding in this order makes meter1 the first segment lit and, through layoutMeterViews,
         // the bottom one.
         this.meterViews.add(meter1);
         this.meterViews.add(meter2);
         this.meterViews.add(meter3);
         this.meterViews.add(meter4);
         this.meterViews.add(meter5);
         this.getViewTreeObserver().addOnGlobalLayoutListener(new PasswordStrengthLayoutListener(this));
      }

   }

   public final void setLatestResult(PasswordStrengthResult latestResult) {
      this.latestResult = latestResult;
   }

   public final void setMeterColors(HashMap<Integer, Integer> meterColors) {
      this.meterColors = meterColors;
   }

   public final void setMeterViews(ArrayList<View> meterViews) {
      this.meterViews = meterViews;
   }

   // Stacks the meters from the bottom up, each taking an equal share of the height
   public final void layoutMeterViews() {
      // With a height of 100 px and five meters, each meter is 20 px tall: the first sits at y 80
      // and the fifth at y 0. The layout params truncate the height to an int.
      float meterHeight = (float) this.getHeight() / this.meterViews.size();
      Iterator<View> iterator = this.meterViews.iterator();
      int index = 0;
      while (iterator.hasNext()) {
         View view = iterator.next();
         view.setX(0.0F);
         float height = this.getHeight();
         index++;
         view.setY(height - index * meterHeight);
         view.setLayoutParams(new ConstraintLayout.LayoutParams(this.getWidth(), (int) meterHeight));
      }
   }

   public final int getColor_Average() {
      return this.colorAverage;
   }

   public final int getColor_Good() {
      return this.colorGood;
   }

   public final int getColor_Strong() {
      return this.colorStrong;
   }

   public final int getColor_TooWeak() {
      return this.colorTooWeak;
   }

   public final int getColor_Weak() {
      return this.colorWeak;
   }

   public final PasswordStrengthResult getLatestResult() {
      return this.latestResult;
   }

   public final PasswordStrengthListener getListener() {
      return this.listener;
   }

   public final HashMap<Integer, Integer> getMeterColors() {
      return this.meterColors;
   }

   public final ArrayList<View> getMeterViews() {
      return this.meterViews;
   }

   public final PasswordStrengthTask getTask() {
      return this.task;
   }

   @Override
   public int layoutRes() {
      return LayoutRes.cc_password_strength;
   }

   public final void setListener(PasswordStrengthListener listener) {
      this.listener = listener;
   }

   public final void setTask(PasswordStrengthTask task) {
      this.task = task;
   }
}
