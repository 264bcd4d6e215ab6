package com.appyet.manager;

import android.content.SharedPreferences;

public class SettingsManager
{
   private final SharedPreferences settings;

   public SettingsManager(SharedPreferences settings)
   {
      this.settings = settings;
   }

   /** 1: search in the action bar's menu; 2: also the search text in the toolbar. */
   public int getSearchMode()
   {
      return settings.getInt("search_mode", 1);
   }
}
