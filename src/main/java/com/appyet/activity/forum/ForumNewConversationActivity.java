/*
 * Collects recipients, title and message, and starts a conversation on the module.
 */
package com.appyet.activity.forum;

import com.world.breakingnews.R;

import app.core.service.ForumService;

/** Starts a conversation with the comma-separated recipients. */
public class ForumNewConversationActivity extends ForumFormActivity
{
   @Override
   public int[] getFieldHints()
   {
      return new int[] { R.string.recipients, R.string.title, R.string.message };
   }

   @Override
   public ForumService.Result<?> submit(String[] values) throws Exception
   {
      // The split drops the spaces around each comma, so "bob, carol" gives bob and carol.
      return appContext.forumManager.newConversation(moduleId, values[0].split("\\s*,\\s*"), values[1], values[2]);
   }
}
