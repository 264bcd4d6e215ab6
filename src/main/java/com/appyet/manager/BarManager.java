package com.appyet.manager;

import android.animation.Animator;
import android.view.View;

/** MainActivity's bottom bar: slid out of sight while a list scrolls up, back when it scrolls down. */
public class BarManager
{
   public View bar;
   public boolean hidden;

   public void hide()
   {
      move(true, null);
   }

   public void show()
   {
      move(false, null);
   }

   public void move(boolean hide, Animator.AnimatorListener listener)
   {
      hidden = hide;
      if (bar != null)
      {
         bar.animate().translationY(hide ? bar.getHeight() : 0).setListener(listener);
      }
   }
}
