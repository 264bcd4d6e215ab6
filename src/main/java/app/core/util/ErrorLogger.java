package app.core.util;

import android.util.Log;

/**
 * Logs exceptions and errors that the screens catch and carry on from.
 */
public class ErrorLogger
{
   public static void log(Throwable throwable)
   {
      Log.e("ErrorLogger", String.valueOf(throwable.getMessage()), throwable);
   }
}
