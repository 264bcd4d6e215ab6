/*
 * Signs in by selecting the module and then logging in with the two fields. On success it saves
 * the pair for the module, clears the module's forum data and lets the base class set the result
 * and close.
 */
package com.appyet.activity.forum;

import com.world.breakingnews.R;

import app.core.service.ForumService;

/** Signs module ARG_MODULE_ID in and stores the credentials that worked. */
public class ForumSignInActivity extends ForumFormActivity
{
   @Override
   public int[] getFieldHints()
   {
      return new int[] { R.string.username, R.string.password };
   }

   @Override
   public ForumService.Result<?> submit(String[] values) throws Exception
   {
      // login takes no module id, so prepare must come first to pick the module that login acts
      // on.
      appContext.forumManager.prepare(moduleId);
      return appContext.forumManager.login(values[0], values[1]);
   }

   @Override
   public void onSubmitted(String[] values)
   {
      appContext.accountManager.save(appContext.forumManager.getForumCollection(moduleId), values[0], values[1]);
      appContext.forumManager.clearData(moduleId);
      super.onSubmitted(values);
   }
}
