/*
 * Robolectric tests of the topic lists shown by MainActivity, ForumSearchActivity and
 * ForumNewTopicActivity, run against the per-test ForumServer. They cover paging in browse mode
 * with stickies and announcements first, and the per-user modes whose contents the server
 * computes. They also cover opening topics and subscribed forums, the context menu's subscribe and
 * share items, posting a new topic, refreshing, and search. Several tests change the server's data
 * or the app's session partway through, then use waitFor until the list shows the result of the
 * next request.
 */
package app.forum.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.world.breakingnews.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

public class ForumTopicTest extends ForumTestBase
{
   @Test
   public void browseModeShowsStickiesAndAnnouncementsOnThePageBeforeTheNextPage() throws Exception
   {
      // Twenty-five topics in forum 2, each one day older than the one before, so Old topic 25 has
      // the oldest activity and the server, which sorts latest activity first, places it last.
      for (int i = 1; i <= 25; i++)
      {
         server.addTopic("2", "2", "Old topic " + i, "text", "-", new Date(System.currentTimeMillis() - 86400000L * i));
      }
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      tap(awaitList(activity), "News");
      tap(awaitList(activity), "Local news");
      // The second Local news is a child of the first; MainActivityTest's back test shows the two
      // levels, with rows Local news/World news and then Local news/Sports.
      tap(awaitList(activity), "Local news");
      final ListView list = awaitList(activity);
      // Stickies (server mode TOP) and announcements (ANN) come from separate getTopics calls and
      // head the first page, ahead of the ordinary topics.
      assertEquals(Arrays.asList("Road works on Main Street", "Welcome to local news", "Old spam thread", "New bakery opens downtown"), rows(list).subList(0, 4));
      assertEquals(22, rows(list).size());
      list.performItemClick(null, list.getCount() - 1, 0);

      // A failed page keeps the rows, and the next scroll to the footer asks again.
      server.forums.get(1).kind = "members";
      // Selecting the last position reaches the footer and asks for the next page; with forum 1 of
      // the server's list made members-only, the guest's request is refused, and the app shows its
      // generic error toast while keeping the 22 rows.
      list.setSelection(list.getCount() - 1);
      waitFor(() -> activity.getString(R.string.standard_error_message).equals(ShadowToast.getTextOfLatestToast()));
      assertEquals(22, rows(list).size());
      // Once the kind is restored, the same footer scroll must ask again and load the rest: 30
      // rows, with the footer removed because no page remains.
      server.forums.get(1).kind = "forum";
      list.setSelection(list.getCount() - 1);
      waitFor(() -> rows(list).size() == 30 && list.getFooterViewsCount() == 0);
      // Old topic 25 has the oldest date of the added topics, so it ends the list.
      assertEquals("Old topic 25", rows(list).get(29));
   }

   @Test
   public void everyModeListsWhatTheServerComputesForTheUser() throws Exception
   {
      // Each bottom-bar mode lists what the server derives from the signed-in user's
      // subscriptions, reads and posts; the lists are compared whole, including order.
      MainActivity activity = launchSignedIn();
      // Subscribed lists the subscribed forum World news ahead of the subscribed topics.
      assertEquals(Arrays.asList("World news", "Local team wins the cup", "New bakery opens downtown"), rows(open(activity, R.id.nav_subscribed)));
      assertEquals(Arrays.asList("Members meetup", "Elections abroad", "New bakery opens downtown", "Welcome to local news"), rows(open(activity, R.id.nav_participated)));
      assertEquals(Arrays.asList("Hello everyone", "Local team wins the cup", "Members meetup", "Elections abroad", "Library hours extended", "Road works on Main Street"), rows(open(activity, R.id.nav_unread)));
      assertEquals(Arrays.asList("Hello everyone", "Local team wins the cup", "Members meetup", "Elections abroad", "New bakery opens downtown", "Library hours extended", "Road works on Main Street", "Welcome to local news"), rows(open(activity, R.id.nav_timeline)));
      assertEquals(Arrays.asList("Members meetup", "Welcome to local news"), rows(open(activity, R.id.nav_started_by)));
      assertEquals(Arrays.asList("Elections abroad", "New bakery opens downtown"), rows(open(activity, R.id.nav_replied_by)));
   }

   @Test
   public void topicsOpenOnTheSiteAndSubscribedForumsOpenTheirTopics() throws Exception
   {
      MainActivity activity = launchSignedIn();
      ListView list = open(activity, R.id.nav_subscribed);
      tap(list, "Local team wins the cup");
      // A topic row opens a url on the site rather than an in-app screen: the collection url plus
      // topic/7?f=4 for this row; startsWith allows further query parameters after it.
      assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith(app.forumManager.getForumCollection(1).url + "topic/7?f=4"));

      // World news is a subscribed forum, so tapping it opens that forum's topics, and back
      // returns to the three subscribed rows.
      tap(list, "World news");
      assertEquals(Arrays.asList("Elections abroad"), rows(awaitList(activity)));
      activity.onBackPressed();
      assertEquals(3, rows(awaitList(activity)).size());
   }

   @Test
   public void theContextMenuTogglesTheSubscriptionAndSharesTheTopic() throws Exception
   {
      MainActivity activity = launchSignedIn();
      ListView list = open(activity, R.id.nav_timeline);
      ContextMenuBuilder menu = contextMenu(current(activity), list, "Members meetup");
      assertEquals("Members meetup", menu.getHeaderTitle());
      // Selection goes through the activity with the context-menu feature id, as a real menu click
      // would; the server then records topic:8 for user 1.
      activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.findItem(R.id.menu_toggle_subscribe));
      waitFor(() -> server.subscriptions.get("1").contains("topic:8"));

      activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.findItem(R.id.menu_share));
      // The share item starts a chooser, and the ACTION_SEND intent it offers is carried in
      // EXTRA_INTENT.
      Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, share.getAction());
      // Text is the title, a blank line, and then the topic url with the forum id and the
      // URL-encoded title (a space becomes %20).
      assertEquals("Members meetup\n\n" + app.forumManager.getForumCollection(1).url + "topic/8?f=5&title=Members%20meetup", share.getStringExtra(Intent.EXTRA_TEXT));

      activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.findItem(R.id.menu_toggle_subscribe));
      waitFor(() -> !server.subscriptions.get("1").contains("topic:8"));
   }

   @Test
   public void aGuestIsOfferedNoSubscribeAndSignsInBeforeANewTopic() throws Exception
   {
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      ListView list = open(activity, R.id.nav_timeline);
      // A guest's context menu still contains the toggle item, but hidden.
      assertFalse(contextMenu(current(activity), list, "Hello everyone").findItem(R.id.menu_toggle_subscribe).isVisible());
      open(activity, R.id.nav_forums);
      tap(awaitList(activity), "General");
      awaitList(activity);
      // For a guest the button starts ForumSignInActivity from the application rather than the
      // activity, which Android allows only with FLAG_ACTIVITY_NEW_TASK, checked below.
      activity.findViewById(R.id.float_action_button).performClick();
      Intent signIn = shadowOf(app).getNextStartedActivity();
      assertEquals(ForumSignInActivity.class.getName(), signIn.getComponent().getClassName());
      assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, signIn.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
   }

   @Test
   public void aNewTopicIsPostedAndTheListReloadsWithIt() throws Exception
   {
      MainActivity activity = launchSignedIn();
      tap(awaitList(activity), "General");
      final ListView list = awaitList(activity);
      // The forum screen's menu item starts the form for a result; General's forum id reaches the
      // form as the string "7".
      shadowOf(activity).clickMenuItem(R.id.menu_new_thread);
      Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
      assertEquals("7", intent.getStringExtra("ARG_FORUM_ID"));

      // The form is built from that same intent, so it posts to the forum the list passed along.
      ActivityController<ForumNewTopicActivity> form = Robolectric.buildActivity(ForumNewTopicActivity.class, intent).setup();
      EditText[] fields = form.get().fields;
      fields[0].setText("Fresh topic");
      form.get().findViewById(R.id.submit).performClick();
      // With only the subject filled, the submit is refused synchronously with the field_required
      // toast.
      assertEquals(form.get().getString(R.string.field_required), ShadowToast.getTextOfLatestToast());
      fields[1].setText("Posted from the app");
      form.get().findViewById(R.id.submit).performClick();
      waitFor(() -> form.get().isFinishing());
      assertEquals(1, shadowOf(form.get()).getResultCode());

      // The result is delivered back by hand with the form's code 1, and the list must reload; the
      // server stamps the new topic with the current time, so it sorts first.
      shadowOf(activity).receiveResult(intent, 1, null);
      waitFor(() -> rows(list).equals(Arrays.asList("Fresh topic", "Hello everyone")));
   }

   @Test
   public void aRefreshAfterTheLastPagePagesAgain() throws Exception
   {
      MainActivity activity = launchSignedIn();
      final ListView list = open(activity, R.id.nav_timeline);
      // No footer, so the timeline's first load returned every topic and no further page is
      // pending.
      assertEquals(0, list.getFooterViewsCount());
      // The 8 seeded timeline topics plus 20 older ones make 28; a refresh shows the first 20, and
      // scrolling to the end fetches the remaining 8.
      for (int i = 1; i <= 20; i++)
      {
         server.addTopic("7", "2", "Old topic " + i, "text", "-", new Date(System.currentTimeMillis() - 86400000L * i));
      }
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      waitFor(() -> rows(list).size() == 20);
      list.setSelection(list.getCount() - 1);
      waitFor(() -> rows(list).size() == 28);
      ((ForumTopicFragment) current(activity)).onRefresh();
      // onRefresh, called directly after the last page was reached, must start again from the
      // first page and still allow paging to the end, so the counts repeat.
      waitFor(() -> rows(list).size() == 20);
      list.setSelection(list.getCount() - 1);
      waitFor(() -> rows(list).size() == 28);
   }

   @Test
   public void searchListsTheMatchingTopics() throws Exception
   {
      // The server refuses a guest's search unless search_enabled is true, and keeps topics whose
      // lowercased title plus content contains every word of the query, so "main street" matches
      // only the road works topic.
      Intent intent = new Intent(app, ForumSearchActivity.class).putExtra("ARG_MODULE_ID", 1L).putExtra("ARG_SEARCH_QUERY", "main street");
      ForumSearchActivity activity = Robolectric.buildActivity(ForumSearchActivity.class, intent).setup().get();
      assertEquals(Arrays.asList("Road works on Main Street"), rows(awaitList(activity)));
   }

   @Test
   public void subscribedRefreshesFromTheServerAndAFailedStartedByShowsItsMessage() throws Exception
   {
      MainActivity activity = launchSignedIn();
      final ListView list = open(activity, R.id.nav_subscribed);
      // Removing topic:3 on the server and refreshing from the menu must drop that topic, which
      // shows the subscribed list is fetched again rather than reused.
      server.subscriptions.get("1").remove("topic:3");
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      waitFor(() -> rows(list).equals(Arrays.asList("World news", "Local team wins the cup")));
      server.subscriptions.get("1").remove("topic:7");
      ((ForumTopicFragment) current(activity)).onRefresh();
      // The fragment's onRefresh must refetch too: removing topic:7 leaves only the subscribed
      // forum.
      waitFor(() -> rows(list).equals(Arrays.asList("World news")));

      // The session now names a user the server does not have, so the started-by request answers
      // false with "No such user: nobody"; the app shows that text as a toast over an empty list.
      app.forumManager.getForumCollection(1).session.put("username", "nobody");
      app.forumManager.getForumCollection(1).session.put("user_id", "404");
      assertEquals(0, rows(open(activity, R.id.nav_started_by)).size());
      assertEquals("No such user: nobody", ShadowToast.getTextOfLatestToast());
   }
}
