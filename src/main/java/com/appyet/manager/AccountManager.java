/*
 * Keeps one username and password per module in the shared preferences, under keys built from the
 * module id, so module 1 uses forum_1_username and forum_1_password. The getters return null until
 * save has run for that module.
 */
package com.appyet.manager;

import android.content.SharedPreferences;

import app.core.data.forum.ForumCollection;

/** The credentials stored for each forum module, used to sign it in when it loads. */
public class AccountManager
{
   private final SharedPreferences settings;

   public AccountManager(SharedPreferences settings)
   {
      this.settings = settings;
   }

   public String getUsername(ForumCollection forum)
   {
      return settings.getString("forum_" + forum.moduleId + "_username", null);
   }

   public String getPassword(ForumCollection forum)
   {
      return settings.getString("forum_" + forum.moduleId + "_password", null);
   }

   public void save(ForumCollection forum, String username, String password)
   {
      // Both keys go in one edit; apply updates the in-memory values at once and writes them to
      // disk later.
      settings.edit().putString("forum_" + forum.moduleId + "_username", username).putString("forum_" + forum.moduleId + "_password", password).apply();
   }
}
