/*
 * Creates the shared managers once per process, before any activity runs, after starting Fresco's
 * image pipeline. The module, theme, account and settings managers all read one preferences file,
 * so a key written through one is seen by the others. Screens reach these managers by casting
 * getApplicationContext. They also start activities through this class, which adds the flag that
 * lets a non-activity context start them.
 */
package com.appyet.context;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.appyet.manager.AccountManager;
import com.appyet.manager.BarManager;
import com.appyet.manager.ForumState;
import com.appyet.manager.ModuleManager;
import com.appyet.manager.SettingsManager;
import com.appyet.manager.ThemeManager;
import com.appyet.manager.ViewTracker;
import com.facebook.drawee.backends.pipeline.Fresco;

import app.core.service.ForumManager;

/**
 * The application: holds the managers the screens share. Settings live in the "settings"
 * preferences.
 */
public class ApplicationContext extends Application
{
   public ForumManager forumManager;
   public ThemeManager themeManager;
   public ForumState forumState;
   public ModuleManager moduleManager;
   public AccountManager accountManager;
   public SettingsManager settingsManager;
   public BarManager barManager;
   public ViewTracker viewTracker;

   @Override
   public void onCreate()
   {
      super.onCreate();
      // Fresco must be initialized before any of its drawee views is inflated.
      Fresco.initialize(this, null, null, false);
      SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
      moduleManager = new ModuleManager(this, settings);
      forumManager = new ForumManager(this);
      themeManager = new ThemeManager(settings);
      accountManager = new AccountManager(settings);
      settingsManager = new SettingsManager(settings);
      forumState = new ForumState();
      barManager = new BarManager();
      viewTracker = new ViewTracker();
   }

   /** Screens start activities from here, outside any activity's task. */
   @Override
   public void startActivity(Intent intent)
   {
      // Without NEW_TASK, starting an activity from a non-activity context throws.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      super.startActivity(intent);
   }

   public void openUrl(String url)
   {
      // If no installed app handles the URI, startActivity throws ActivityNotFoundException.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
   }
}
