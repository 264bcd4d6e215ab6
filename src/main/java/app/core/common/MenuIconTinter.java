package app.core.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class MenuIconTinter
{
   /** Tints the item's icon with a colour resource. */
   public static void tint(Context context, MenuItem item, int colorResId)
   {
      Drawable icon = item.getIcon().mutate();
      icon.setTint(context.getResources().getColor(colorResId));
      item.setIcon(icon);
   }
}
