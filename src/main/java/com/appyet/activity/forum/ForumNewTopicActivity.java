/*
 * Collects a subject and a message and posts them as a new topic.
 */
package com.appyet.activity.forum;

import com.world.breakingnews.R;

import app.core.service.ForumService;

/** Posts a new topic into forum ARG_FORUM_ID. */
public class ForumNewTopicActivity extends ForumFormActivity
{
   @Override
   public int[] getFieldHints()
   {
      return new int[] { R.string.subject, R.string.message };
   }

   @Override
   public ForumService.Result<?> submit(String[] values) throws Exception
   {
      // The forum id is read from the intent only when sending, and is null if ARG_FORUM_ID is
      // absent.
      return appContext.forumManager.newTopic(moduleId, getIntent().getStringExtra("ARG_FORUM_ID"), values[0], values[1]);
   }
}
