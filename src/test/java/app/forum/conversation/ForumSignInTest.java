/*
 * Drives ForumSignInActivity and MainActivity under Robolectric against the ForumServer that
 * ForumTestBase starts for each test. The tests check three things: that the sign-in form refuses
 * bad input, that stored credentials sign the user in from whichever screen loads first, and that
 * the toolbar search item follows the server's configuration flags. Answers from the server arrive
 * asynchronously, so the tests poll with waitFor instead of asserting right after a click.
 */
package app.forum.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.world.breakingnews.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForumSignInTest extends ForumTestBase
{
   /**
    * Waits until the toolbar menu holds the search item before reading its visibility, so a menu
    * that is not yet populated fails by timeout rather than with a NullPointerException.
    */
   private static boolean searchShown(MainActivity activity) throws Exception
   {
      waitFor(() -> activity.toolbar.getMenu().findItem(R.id.menu_search) != null);
      return activity.toolbar.getMenu().findItem(R.id.menu_search).isVisible();
   }

   @Test
   public void signInRefusesEmptyFieldsAndWrongPasswordsThenStoresTheCredentials() throws Exception
   {
      // Module id 1 is the same module whose collection and forum_1_* settings keys are checked at
      // the end.
      Intent intent = new Intent(app, ForumSignInActivity.class).putExtra("ARG_MODULE_ID", 1L);
      final ForumSignInActivity activity = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
      // Only the username is filled, so the first submit must be refused with the field_required
      // toast; the toast is compared at once, without waitFor, so this check has to run
      // synchronously on the click.
      activity.fields[0].setText("alice");
      activity.findViewById(R.id.submit).performClick();
      assertEquals(activity.getString(R.string.field_required), ShadowToast.getTextOfLatestToast());

      // A wrong password does reach the server, whose login answer carries this result_text when
      // the password does not match, and the form must stay open for another try.
      activity.fields[1].setText("wrong");
      activity.findViewById(R.id.submit).performClick();
      waitFor(() -> "Incorrect username or password".equals(ShadowToast.getTextOfLatestToast()));
      assertFalse(activity.isFinishing());

      // The correct password is saved under the same module-specific key that storeCredentials
      // writes, which is what lets later launches sign in without the form.
      activity.fields[1].setText("secret");
      activity.findViewById(R.id.submit).performClick();
      waitFor(() -> activity.isFinishing());
      assertEquals("secret", settings().getString("forum_1_password", null));
      assertTrue(app.forumManager.getForumCollection(1).isSignedIn());
   }

   @Test
   public void storedCredentialsSignInWhicheverScreenLoadsFirst() throws Exception
   {
      // Credentials exist only in settings before MainActivity starts, and the timeline is opened
      // directly instead of the default forums screen, so the sign-in must be triggered by
      // whichever screen loads first.
      storeCredentials("alice", "secret");
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      activity.findViewById(R.id.nav_timeline).performClick();
      ListView list = awaitList(activity);
      // A guest gets this toggle hidden (see ForumTopicTest), so its visibility here proves the
      // stored credentials produced a session.
      MenuItem toggle = contextMenu(current(activity), list, "Hello everyone").findItem(R.id.menu_toggle_subscribe);
      assertTrue(toggle.isVisible());
      // Position 8 must be Welcome to local news, a topic the user has read, which is drawn in the
      // footer colour; position 1 is unread and keeps the title colour, so the read state from the
      // server drives the colour.
      TextView unread = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.topictitle);
      TextView read = (TextView) list.getAdapter().getView(8, null, list).findViewById(R.id.topictitle);
      assertEquals("Welcome to local news", read.getText().toString());
      assertEquals(activity.getColor(R.color.theme_light_footer), read.getCurrentTextColor());
      assertEquals(activity.getColor(R.color.theme_light_title), unread.getCurrentTextColor());
      assertTrue(searchShown(activity));

      // After the timeline, the forums screen must share the session: the floating button starts
      // the new-topic form for a result instead of the sign-in screen that a guest gets.
      tap(open(activity, R.id.nav_forums), "General");
      awaitList(activity);
      activity.findViewById(R.id.float_action_button).performClick();
      assertEquals(ForumNewTopicActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
   }

   @Test
   public void theSearchItemFollowsTheModulesFlags() throws Exception
   {
      // No credentials are stored, so this first check shows that search is visible to a guest
      // under the server's initial configuration.
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      awaitList(activity);
      assertTrue(searchShown(activity));

      // Both flags are switched off on the server, and collection 1's config field is cleared as
      // well, so that the next screens reflect the new flags; the timeline and then the forums
      // screen must both hide search.
      server.config.put("search_enabled", false);
      server.config.put("login_enabled", false);
      app.forumManager.getForumCollection(1).config = null;
      open(activity, R.id.nav_timeline);
      assertFalse(searchShown(activity));
      open(activity, R.id.nav_forums);
      assertFalse(searchShown(activity));
   }
}
