/*
 * Shared base for the Robolectric UI tests. Before each test it starts a ForumServer seeded from
 * its data file on port 0, reads back the bound port with getPort, and writes that address into
 * the app's settings; after each test it shuts the server down. The static helpers find the
 * fragment on screen, run the main looper until asynchronous loads land, read row titles from
 * whichever adapter a list uses, and imitate taps and long presses. Subclasses are therefore
 * written as navigation steps followed by assertions on rows.
 */
package app.forum.conversation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.world.breakingnews.R;

import forumstub.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.data.forum.Forum;
import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumItem;

/** Starts the forum server stand-in on 127.0.0.1 and points the app's forum url at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase
{
   /**
    * Fresh for each test and mutable; tests edit its config, forums and subscriptions directly to
    * change what the app's next calls return.
    */
   protected ForumServer server;
   /**
    * The Robolectric application cast to ApplicationContext, so tests can reach forumManager and
    * its forum collections.
    */
   protected ApplicationContext app;

   @Before
   public void startServer() throws Exception
   {
      server = ForumServer.start(0, "stubs/forum-data.txt");
      app = (ApplicationContext) RuntimeEnvironment.getApplication();
      // commit rather than apply, so the url is already stored when the test builds its first
      // activity.
      settings().edit().putString("forum_url", "http://127.0.0.1:" + server.getPort() + "/").commit();
   }

   @After
   public void stopServer()
   {
      server.stop();
   }

   protected SharedPreferences settings()
   {
      return app.getSharedPreferences("settings", 0);
   }

   protected void storeCredentials(String username, String password)
   {
      // Only module 1 is covered; ForumSignInTest checks that the sign-in form writes its password
      // under this same key.
      settings().edit().putString("forum_1_username", username).putString("forum_1_password", password).commit();
   }

   /** Runs the main looper (and its clock) until the condition holds, while background calls finish. */
   protected static void waitFor(BooleanSupplier condition) throws InterruptedException
   {
      // At most 1000 rounds, each advancing the looper clock by 50 ms and sleeping 10 ms of real
      // time, so a condition that never holds fails after about ten seconds of wall time (fifty of
      // simulated time).
      for (int i = 0; i < 1000; i++)
      {
         // idleFor runs tasks posted to the paused main looper, including delayed ones due within
         // the 50 ms, such as UI updates posted by finished background work; the real sleep then
         // lets other threads progress.
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
         if (condition.getAsBoolean())
         {
            return;
         }
         Thread.sleep(10);
      }
      // One last evaluation, so a condition that became true during the final sleep still passes;
      // otherwise the assertion fails with "timed out".
      assertTrue("timed out", condition.getAsBoolean());
   }

   /** The innermost fragment on screen: the browse stack's top, or the screen itself. */
   protected static Fragment current(FragmentActivity activity)
   {
      // content_frame is tried first; activities without that frame fall back to the fragment
      // placed at android.R.id.content.
      Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
      if (fragment == null)
      {
         fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
      }
      // Descends while the fragment hosts a child in forum_browse_root_frame, so nested browsing
      // returns the deepest level; the result is null when neither frame holds a fragment.
      while (fragment != null && fragment.getChildFragmentManager().findFragmentById(R.id.forum_browse_root_frame) != null)
      {
         fragment = fragment.getChildFragmentManager().findFragmentById(R.id.forum_browse_root_frame);
      }
      return fragment;
   }

   /** Waits until the current list shows its rows or its empty view, and returns it. */
   protected static ListView awaitList(final FragmentActivity activity) throws InterruptedException
   {
      waitFor(() -> {
         Fragment fragment = current(activity);
         // The fragment or its view can still be missing while the activity attaches it, and an
         // unresumed fragment also counts as not ready.
         View view = fragment == null ? null : fragment.getView();
         // Either the list or the empty view being visible counts as loaded, so a screen with no
         // rows does not time out.
         return view != null && fragment.isResumed() && (view.findViewById(R.id.list).getVisibility() == View.VISIBLE || view.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
      });
      return (ListView) current(activity).getView().findViewById(R.id.list);
   }

   /** The titles of the list's rows, without header and footer. */
   protected static List<String> rows(ListView list)
   {
      List<String> rows = new ArrayList<String>();
      ListAdapter adapter = list.getAdapter();
      // ListView wraps its adapter in HeaderViewListAdapter once header or footer views exist;
      // unwrapping makes the indexes refer to data rows only.
      if (adapter instanceof HeaderViewListAdapter)
      {
         adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
      }
      // A hidden list yields no rows, so a screen showing its empty view gives an empty list; a
      // null adapter also gives none.
      for (int i = 0; list.getVisibility() == View.VISIBLE && adapter != null && i < adapter.getCount(); i++)
      {
         Object item = adapter.getItem(i);
         // Forums, forum items and conversations keep their titles in different fields, and
         // ForumItem rows of type Forum report forumTitle; any other item type is cast to
         // ForumConversation and throws ClassCastException.
         if (item instanceof Forum)
         {
            rows.add(((Forum) item).name);
         }
         else if (item instanceof ForumItem)
         {
            rows.add(((ForumItem) item).type == ForumItem.Type.Forum ? ((ForumItem) item).forumTitle : ((ForumItem) item).title);
         }
         else
         {
            rows.add(((ForumConversation) item).title);
         }
      }
      return rows;
   }

   /** Launches MainActivity signed in as alice (stored credentials) and waits for the forums. */
   protected MainActivity launchSignedIn() throws Exception
   {
      storeCredentials("alice", "secret");
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      awaitList(activity);
      return activity;
   }

   /** Taps a bottom bar entry and waits for its list. */
   protected static ListView open(MainActivity activity, int navId) throws Exception
   {
      activity.findViewById(navId).performClick();
      return awaitList(activity);
   }

   /** Builds the row's context menu as a long press does. */
   protected static ContextMenuBuilder contextMenu(Fragment fragment, ListView list, String title)
   {
      // Converts the data index to a ListView position by adding the headers: for example, with
      // one header, the title at data index 2 is at position 3.
      int position = rows(list).indexOf(title) + list.getHeaderViewsCount();
      ContextMenuBuilder menu = new ContextMenuBuilder(fragment.getActivity());
      // Child views exist only for rows on screen, so the position is offset by the first visible
      // one; for an off-screen row getChildAt gives null as the target view.
      AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
      menu.setCurrentMenuInfo(info);
      // The current menu info is set before the fragment's own onCreateContextMenu is called, so
      // the fragment can read which row was pressed; tests later deliver item clicks through
      // onMenuItemSelected.
      fragment.onCreateContextMenu(menu, list, info);
      return menu;
   }

   /** Taps the row with this title. */
   protected static void tap(ListView list, String title)
   {
      // Unlike contextMenu, a missing title fails here with the title as the message; for example,
      // data index 0 with one header is clicked at position 1.
      int index = rows(list).indexOf(title);
      assertTrue(title, index >= 0);
      list.performItemClick(null, index + list.getHeaderViewsCount(), 0);
   }
}
