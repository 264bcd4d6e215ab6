/*
 * Builds the main screen, colours its toolbar and bottom bar from the theme, and swaps the
 * fragment in content_frame when a bottom bar item is clicked. A fresh start acts as a click on
 * the forums item. Topic list modes other than Timeline need a session and start the sign-in
 * activity otherwise. Child fragments call back through the listener methods, which open topics
 * and conversations as site urls. TopicRootFragment installs a FragmentBackHandler on resume, so
 * Back pops its child stack before the activity leaves.
 */
package com.appyet.activity;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.manager.ModuleManager;
import com.world.breakingnews.R;

import java.util.Map;

import app.core.data.forum.ForumCollection;
import app.core.data.forum.ForumItem;
import app.core.model.types.DisplayMode;
import app.core.navigation.FragmentBackHandler;
import app.core.service.ForumService;
import app.core.util.ColorHelper;
import app.forum.conversation.ConversationBoxFragment;
import app.forum.conversation.ForumBrowseFragment;
import app.forum.conversation.ForumBrowseRootFragment;
import app.forum.conversation.ForumTopicFragment;

/**
 * The launcher: a Toolbar over the content frame, and a bottom bar that reaches the forum's
 * browse list, each topic list mode and the conversations.
 */
public class MainActivity extends AppCompatActivity implements ForumBrowseFragment.ForumSelectedListener,
      ForumTopicFragment.OnSubForumSelectedListener, ConversationBoxFragment.OnConversationSelectedListener, View.OnClickListener
{
   /**
    * Parallel to TOPIC_MODES: the item at index i shows TOPIC_MODES[i], so both arrays must keep
    * the same length and order.
    */
   private static final int[] TOPIC_NAV_IDS = { R.id.nav_subscribed, R.id.nav_unread, R.id.nav_timeline, R.id.nav_participated, R.id.nav_started_by, R.id.nav_replied_by };
   private static final DisplayMode[] TOPIC_MODES = { DisplayMode.Subscribed, DisplayMode.Unread, DisplayMode.Timeline, DisplayMode.Participated, DisplayMode.StartedBy, DisplayMode.RepliedBy };

   /**
    * Every screen of this activity works on the single forum module.
    */
   public final long moduleId = ModuleManager.FORUM_MODULE_ID;
   public ApplicationContext appContext;
   public Toolbar toolbar;
   public ViewGroup bottomBar;
   private FragmentBackHandler backHandler;
   /**
    * Records the last requested state; it changes when an animation starts, not when it ends.
    */
   private boolean toolbarVisible = true;

   /** Hosts a topic list in forum_browse_root_frame, where its forum rows open (openForumContent). */
   public static class TopicRootFragment extends Fragment
   {
      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
      {
         return inflater.inflate(R.layout.forum_browse_root, container, false);
      }

      @Override
      public void onViewCreated(View view, Bundle savedInstanceState)
      {
         // Adds the topic list only when the frame is empty, so a recreated fragment keeps its
         // restored child instead of getting a second one. The child gets this fragment's
         // arguments unchanged.
         if (getChildFragmentManager().findFragmentById(R.id.forum_browse_root_frame) == null)
         {
            Fragment fragment = new ForumTopicFragment();
            fragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().replace(R.id.forum_browse_root_frame, fragment, "ForumTopicFragment").commit();
         }
      }

      @Override
      public void onResume()
      {
         super.onResume();
         MainActivity mainActivity = (MainActivity) getActivity();
         // Replaced on each resume, so Back goes to the most recently resumed TopicRootFragment.
         mainActivity.setBackHandler(new FragmentBackHandler(mainActivity, this));
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      appContext = (ApplicationContext) getApplicationContext();
      setContentView(R.layout.activity_main);
      toolbar = (Toolbar) findViewById(R.id.toolbar);
      bottomBar = (ViewGroup) findViewById(R.id.bottom_bar);
      setSupportActionBar(toolbar);
      // hideBottomBar and showBottomBar animate the bar through the bar manager, which starts out
      // marked as shown.
      appContext.barManager.bar = bottomBar;
      appContext.barManager.hidden = false;

      int barColor = Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor);
      // A dark bar colour gives white text and a light one gives black text.
      int textColor = ColorHelper.getContrastColor(barColor);
      toolbar.setBackgroundColor(barColor);
      bottomBar.setBackgroundColor(barColor);
      ((TextView) findViewById(R.id.app_bar_search)).setTextColor(textColor);
      // Every direct child of the bottom bar is cast to TextView and routes its clicks to onClick.
      for (int i = 0; i < bottomBar.getChildCount(); i++)
      {
         TextView item = (TextView) bottomBar.getChildAt(i);
         item.setTextColor(textColor);
         item.setOnClickListener(this);
      }
      getWindow().getDecorView().setBackgroundColor(getResources().getColor(appContext.themeManager.isDarkTheme() ? R.color.main_background_dark : R.color.main_background_light));

      // Only on a fresh start; after recreation the fragment manager restores the fragment that
      // was shown.
      if (savedInstanceState == null)
      {
         onClick(findViewById(R.id.nav_forums));
      }
   }

   /** Shows the screen of a bottom bar item; a guest is asked to sign in for their own lists. */
   @Override
   public void onClick(View item)
   {
      Bundle args = new Bundle();
      Fragment fragment;
      // The forums screen reads the module id under "ModuleId"; the other screens read it under
      // "ARG_MODULE_ID".
      if (item.getId() == R.id.nav_forums)
      {
         fragment = new ForumBrowseRootFragment();
         args.putLong("ModuleId", moduleId);
      }
      else if (item.getId() == R.id.nav_conversations)
      {
         fragment = new ConversationBoxFragment();
         args.putLong("ARG_MODULE_ID", moduleId);
      }
      else
      {
         // An id found in neither array leaves mode null, and a guest is then sent to sign in
         // because null is not Timeline.
         DisplayMode mode = null;
         for (int i = 0; i < TOPIC_NAV_IDS.length; i++)
         {
            if (TOPIC_NAV_IDS[i] == item.getId())
            {
               mode = TOPIC_MODES[i];
            }
         }
         Map<String, Object> session = appContext.forumManager.getForumCollection(moduleId).session;
         // Timeline is the only topic list a guest can open.
         if (session == null && mode != DisplayMode.Timeline)
         {
            Intent intent = new Intent(appContext, ForumSignInActivity.class);
            intent.putExtra("ARG_MODULE_ID", moduleId);
            appContext.startActivity(intent);
            return;
         }
         fragment = new TopicRootFragment();
         args.putLong("ARG_MODULE_ID", moduleId);
         args.putSerializable("ARG_DISPLAY_MODE", mode);
         // A guest on Timeline gets no user name or user id arguments.
         if (session != null)
         {
            args.putString("ARG_USER_NAME", (String) session.get("username"));
            args.putString("ARG_USER_ID", (String) session.get("user_id"));
         }
      }
      fragment.setArguments(args);
      // Replaced without a back stack entry, so Back does not return to the previous screen.
      getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
   }

   public void setBackHandler(FragmentBackHandler backHandler)
   {
      this.backHandler = backHandler;
   }

   @Override
   public void onBackPressed()
   {
      // Falls back to the default Back when no handler is set or the handler pops nothing.
      if (backHandler == null || !backHandler.onBackPressed())
      {
         super.onBackPressed();
      }
   }

   public boolean isToolbarVisible()
   {
      return toolbarVisible;
   }

   public void hideToolbar(Animator.AnimatorListener listener)
   {
      toolbarVisible = false;
      // Moves the toolbar up by its bottom edge so it slides fully off screen; the listener
      // receives the animation's events.
      toolbar.animate().translationY(-toolbar.getBottom()).setListener(listener);
   }

   public void showToolbar(Animator.AnimatorListener listener)
   {
      toolbarVisible = true;
      toolbar.animate().translationY(0).setListener(listener);
   }

   public boolean isBottomBarHidden()
   {
      return appContext.barManager.hidden;
   }

   public void hideBottomBar(Animator.AnimatorListener listener)
   {
      // true hides the bar and false shows it.
      appContext.barManager.move(true, listener);
   }

   public void showBottomBar(Animator.AnimatorListener listener)
   {
      appContext.barManager.move(false, listener);
   }

   @Override
   public void onSubForumSelected(Long moduleId, String parentForumId, String topicId)
   {
      openTopic(appContext, moduleId, parentForumId, topicId);
   }

   /** Opens the selected topic on the forum's site. */
   public static void openTopic(ApplicationContext appContext, Long moduleId, String forumId, String topicId)
   {
      // The title and announcement flag come from forumState.selectedItem, which must be set
      // before a topic opens; the topic and forum ids come from the arguments.
      ForumItem item = appContext.forumState.selectedItem;
      ForumCollection forum = appContext.forumManager.getForumCollection(moduleId);
      appContext.openUrl(ForumService.buildTopicUrl(forum, topicId, item.title, forumId, item.announcement));
   }

   @Override
   public void onConversationSelected(Long moduleId, String conversationId)
   {
      // Builds the site url from the module's collection url and the conversation id.
      appContext.openUrl(ForumService.buildConversationUrl(appContext.forumManager.getForumCollection(moduleId), conversationId));
   }
}
