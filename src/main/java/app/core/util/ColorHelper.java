package app.core.util;

import android.graphics.Color;

/**
 * Colour arithmetic for the themed action bar and floating button.
 */
public class ColorHelper
{
   /** White on a dark colour, black on a light one. */
   public static int getContrastColor(int color)
   {
      double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
      return luminance < 0.5 ? Color.WHITE : Color.BLACK;
   }

   public static int parseContrastColor(String color)
   {
      return getContrastColor(Color.parseColor(color));
   }

   /** Each channel scaled down by the given fraction (0.2 is 20% darker). */
   public static int darken(int color, double fraction)
   {
      double keep = 1 - fraction;
      return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep), (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
   }
}
