/*
 * Watches each touch event before the ListView handles it and always passes it on, so scrolling
 * itself is unchanged. A down records the finger's y and marks the next move as the first. Each
 * move reports the list's current vertical scroll offset. An up or cancel compares the final y
 * with the recorded one to report the drag's direction.
 */
package com.appyet.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** A ListView that reports each drag to its callbacks: down, scroll, and up or cancel. */
public class ObservableListView extends ListView
{
   private ObservableScrollViewCallbacks callbacks;
   private float downY;
   private boolean firstScroll;

   public ObservableListView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks)
   {
      this.callbacks = callbacks;
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev)
   {
      // With no callbacks set, nothing is tracked.
      if (callbacks != null)
      {
         switch (ev.getActionMasked())
         {
            case MotionEvent.ACTION_DOWN:
               downY = ev.getY();
               firstScroll = true;
               callbacks.onDownMotionEvent();
               break;
            case MotionEvent.ACTION_MOVE:
               callbacks.onScrollChanged(computeVerticalScrollOffset(), firstScroll, true);
               firstScroll = false;
               break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
               float dy = ev.getY() - downY;
               // A down at y 500 and an up at 300 give dy -200, so UP; equal positions give STOP.
               callbacks.onUpOrCancelMotionEvent(dy < 0 ? ScrollState.UP : dy > 0 ? ScrollState.DOWN : ScrollState.STOP);
               break;
         }
      }
      return super.dispatchTouchEvent(ev);
   }
}
