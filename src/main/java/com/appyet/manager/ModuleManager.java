package com.appyet.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.appyet.data.Module;
import com.world.breakingnews.R;

/**
 * The app's forum module. Its site is the "forum_url" setting (default on localhost), read each
 * time the module is asked for.
 */
public class ModuleManager
{
   public static final long FORUM_MODULE_ID = 1;

   private final Context context;
   private final SharedPreferences settings;
   /** The module that ForumManager's sign-in calls act on. */
   public volatile long activeModuleId = FORUM_MODULE_ID;

   public ModuleManager(Context context, SharedPreferences settings)
   {
      this.context = context;
      this.settings = settings;
   }

   public Module getModule(long moduleId)
   {
      if (moduleId != FORUM_MODULE_ID)
      {
         return null;
      }
      return new Module(moduleId, context.getString(R.string.forum_name), settings.getString("forum_url", context.getString(R.string.forum_url)));
   }

   public void activateModule(long moduleId)
   {
      activeModuleId = moduleId;
   }
}
