/*
 * Robolectric tests of MainActivity's forum browsing against the stub forum server. They use
 * ForumTestBase's helpers to wait for the current list, read its row titles, tap rows and wait on
 * conditions. The tests cover the root list and its title, moving into child forums, topic lists
 * and link forums, and finding the root when no forum has parent -1. They also cover reloading
 * from the menu and from the pull, a server that is down, a load that ends after its list was
 * left, dimming for guests, and search.
 */
package app.forum.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.appyet.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import android.view.View;
import android.widget.TextView;

import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.world.breakingnews.R;

import app.core.common.AsyncTask;
import forumstub.ForumServer;

import org.robolectric.shadows.ShadowToast;

public class ForumBrowseTest extends ForumTestBase
{
   @Test
   public void launchListsTheModulesTopForumsUnderItsName() throws Exception
   {
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      ListView list = awaitList(activity);
      // The root's forums appear in the server's order, under the module's name as the title.
      assertEquals(Arrays.asList("News", "Members lounge", "Our website", "General"), rows(list));
      assertEquals("Forum", activity.getSupportActionBar().getTitle().toString());
   }

   @Test
   public void forumsOpenChildrenTopicsOrTheirUrl() throws Exception
   {
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      // News has child forums, so another browse list opens; World news holds topics, so a topic
      // list opens.
      tap(awaitList(activity), "News");
      ListView list = awaitList(activity);
      assertEquals(Arrays.asList("Local news", "World news"), rows(list));
      tap(list, "World news");
      assertEquals(Arrays.asList("Elections abroad"), rows(awaitList(activity)));
      assertTrue(current(activity) instanceof ForumTopicFragment);
      // Back returns to the children of News.
      activity.onBackPressed();

      // A recreated list reads its forum id back from its saved arguments: an equal, other String.
      tap(awaitList(activity), "Local news");
      awaitList(activity);
      ForumBrowseFragment localNews = (ForumBrowseFragment) current(activity);
      // Swapping in an equal copy of the id checks that the fragment matches forums by equals
      // rather than by identity.
      localNews.forumId = new String(localNews.forumId);
      tap(awaitList(activity), "Local news");
      awaitList(activity);
      assertTrue(current(activity) instanceof ForumTopicFragment);
      // Three backs unwind the topics, Local news and News, back to the root.
      activity.onBackPressed();
      activity.onBackPressed();
      activity.onBackPressed();
      tap(awaitList(activity), "Our website");
      Intent opened = shadowOf(app).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, opened.getAction());
      // A forum that is a link opens its URL with ACTION_VIEW, started through the application.
      assertEquals("http://localhost:8080/site", opened.getDataString());
   }

   @Test
   public void theRootIsDiscoveredWhenNothingHasParentMinusOne() throws Exception
   {
      for (ForumServer.Forum forum : server.forums)
      {
         // Moving the root forums under "0" leaves no forum with parent -1, yet the same four rows
         // are expected.
         forum.parent = forum.parent.equals("-1") ? "0" : forum.parent;
      }
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      assertEquals(Arrays.asList("News", "Members lounge", "Our website", "General"), rows(awaitList(activity)));
   }

   @Test
   public void menuAndPullRefreshReloadTheChangedTree() throws Exception
   {
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      final ListView list = awaitList(activity);
      // The expected rows show that this removal drops General, and the later one drops Our
      // website.
      server.forums.remove(6);
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      waitFor(() -> rows(list).equals(Arrays.asList("News", "Members lounge", "Our website")));
      server.forums.remove(5);
      ((ForumBrowseFragment) current(activity)).onRefresh();
      waitFor(() -> rows(list).equals(Arrays.asList("News", "Members lounge")));
   }

   @Test
   public void aServerThatIsDownShowsTheEmptyViewAndTheErrorToast() throws Exception
   {
      // With the server stopped before launch, the first load fails.
      server.stop();
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      ListView list = awaitList(activity);
      assertEquals(View.GONE, list.getVisibility());
      assertEquals(activity.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void aLoadThatFailsAfterTheUserLeftTheListIsDropped() throws Exception
   {
      MainActivity activity;
      ForumBrowseFragment browse;
      synchronized (server)
      {
         // The server answers nothing while the test holds it, so the load is still running.
         activity = Robolectric.setupActivity(MainActivity.class);
         browse = (ForumBrowseFragment) current(activity);
         // Switching to the timeline removes the browse fragment once the main looper idles, while
         // its load is still pending.
         activity.findViewById(R.id.nav_timeline).performClick();
         shadowOf(Looper.getMainLooper()).idle();
         // Stopping the server inside the block makes the pending load fail once the monitor is
         // released.
         server.stop();
      }
      final ForumBrowseFragment left = browse;
      // Once the failed load has finished, the fragment must still be detached and the run must
      // not have thrown.
      waitFor(() -> left.loadTask.getStatus() == AsyncTask.Status.FINISHED);
      assertFalse(left.isAdded());
   }

   @Test
   public void rowsOfForumsAGuestCannotAccessAreDimmed() throws Exception
   {
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      ListView list = awaitList(activity);
      // Members lounge is expected in the footer colour while signed out, and General in the
      // normal title colour.
      TextView members = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.title);
      TextView general = (TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.title);
      assertEquals("Members lounge", members.getText().toString());
      assertEquals(activity.getColor(R.color.theme_light_footer), members.getCurrentTextColor());
      assertEquals(activity.getColor(R.color.theme_light_title), general.getCurrentTextColor());

      // Signing in through the form with module 1 saves the credentials, so a reopened forums list
      // shows Members lounge in the normal colour.
      Intent intent = new Intent(app, ForumSignInActivity.class).putExtra("ARG_MODULE_ID", 1L);
      ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
      signIn.fields[0].setText("alice");
      signIn.fields[1].setText("secret");
      signIn.findViewById(R.id.submit).performClick();
      waitFor(() -> signIn.isFinishing());
      list = open(activity, R.id.nav_forums);
      members = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.title);
      assertEquals(activity.getColor(R.color.theme_light_title), members.getCurrentTextColor());
   }

   @Test
   public void searchFromTheBrowseListOpensTheSearchScreen() throws Exception
   {
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      awaitList(activity);
      ((ForumBrowseFragment) current(activity)).onQueryTextSubmit("bakery");
      Intent search = shadowOf(app).getNextStartedActivity();
      assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
      assertEquals("bakery", search.getStringExtra("ARG_SEARCH_QUERY"));
   }
}
