/*
 * Reads the theme from preferences on each call; getTheme builds a new Theme whose colours are hex
 * strings.
 */
package com.appyet.manager;

import android.content.SharedPreferences;

/** The theme settings: dark or light, and the action bar and floating button colours. */
public class ThemeManager
{
   public static class Theme
   {
      public String ActionBarBgColor;
      public String FloatActionButtonBgColor;
   }

   private final SharedPreferences settings;

   public ThemeManager(SharedPreferences settings)
   {
      this.settings = settings;
   }

   public boolean isDarkTheme()
   {
      return settings.getBoolean("dark_theme", false);
   }

   public Theme getTheme()
   {
      Theme theme = new Theme();
      // A stored action_bar_color wins in either theme; only when it is unset does the dark flag
      // choose between the two defaults.
      theme.ActionBarBgColor = settings.getString("action_bar_color", isDarkTheme() ? "#212121" : "#FAFAFA");
      theme.FloatActionButtonBgColor = settings.getString("fab_color", "#E53935");
      return theme;
   }
}
