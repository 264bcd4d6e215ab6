/*
 * Shows search results by hosting a ForumTopicFragment in Search display mode, handing it the
 * module id and the query from the intent. A topic chosen in that fragment is passed on to
 * MainActivity.openTopic together with the application context.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;

import app.core.model.types.DisplayMode;
import app.forum.conversation.ForumTopicFragment;

/** The topics of module ARG_MODULE_ID that match ARG_SEARCH_QUERY. */
public class ForumSearchActivity extends AppCompatActivity implements ForumTopicFragment.OnSubForumSelectedListener
{
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      String query = getIntent().getStringExtra("ARG_SEARCH_QUERY");
      setTitle(query);
      // Only on first creation: after a recreation the fragment manager restores the fragment
      // itself, and adding another would stack a second list.
      if (savedInstanceState == null)
      {
         Bundle args = new Bundle();
         args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
         args.putString("ARG_SEARCH_QUERY", query);
         args.putSerializable("ARG_DISPLAY_MODE", DisplayMode.Search);
         Fragment fragment = new ForumTopicFragment();
         fragment.setArguments(args);
         // The fragment replaces the activity's content view, so no layout is set here.
         getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
      }
   }

   @Override
   public void onSubForumSelected(Long moduleId, String parentForumId, String topicId)
   {
      MainActivity.openTopic((ApplicationContext) getApplicationContext(), moduleId, parentForumId, topicId);
   }
}
