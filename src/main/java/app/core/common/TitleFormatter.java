package app.core.common;

import android.content.Context;
import android.text.Html;

import com.world.breakingnews.R;

public class TitleFormatter
{
   /** A forum or module name as plain text (entities decoded); the app name when there is none. */
   public static String format(Context context, String title)
   {
      if (title == null || title.trim().length() == 0)
      {
         return context.getString(R.string.app_name);
      }
      return Html.fromHtml(title).toString().trim();
   }
}
