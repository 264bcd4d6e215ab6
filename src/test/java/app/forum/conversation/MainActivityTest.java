/*
 * Robolectric tests of MainActivity's navigation and screen chrome against the per-test
 * ForumServer. They check that guests are sent to sign-in from the per-user bottom-bar entries,
 * and that the toolbar, bottom bar and floating button hide and show on list drags. They also
 * check that back walks the nested forum browse stack, that search_mode 2 adds an app-bar search,
 * and that the dark theme sets its colours. Touch input is simulated by dispatching raw
 * MotionEvents to the list.
 */
package app.forum.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.github.clans.fab.FloatingActionButton;
import com.world.breakingnews.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MainActivityTest extends ForumTestBase
{
   /**
    * Sends only a DOWN at fromY and an UP at toY 100 ms later, with no MOVE events between them
    * and x fixed at 100; fromY greater than toY is a finger moving up.
    */
   private static void drag(ListView list, float fromY, float toY)
   {
      long now = SystemClock.uptimeMillis();
      list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
      list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, toY, 0));
   }

   @Test
   public void aGuestSignsInBeforeTheListsOfTheirOwnTopics() throws Exception
   {
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      // getNextStartedActivity removes the intent it returns, so each tap by a guest must start
      // its own ForumSignInActivity.
      for (int navId : new int[] { R.id.nav_subscribed, R.id.nav_unread, R.id.nav_participated, R.id.nav_started_by, R.id.nav_replied_by })
      {
         activity.findViewById(navId).performClick();
         assertEquals(ForumSignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
      }
   }

   @Test
   public void dragsUpHideAndDragsDownShowTheBarsAndTheButton() throws Exception
   {
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      ListView list = awaitList(activity);
      // A drag up from 300 to 100 hides the bars; the flags change at once, but the bars slide by
      // animation, hence the wait for the bottom bar to move by its full height and for the
      // toolbar to move above zero.
      drag(list, 300, 100);
      assertFalse(activity.isToolbarVisible());
      assertTrue(activity.isBottomBarHidden());
      waitFor(() -> activity.bottomBar.getTranslationY() == activity.bottomBar.getHeight() && activity.toolbar.getTranslationY() < 0);
      // Dragging down from 100 to 300 restores both bars to translation zero once the animation
      // ends.
      drag(list, 100, 300);
      assertTrue(activity.isToolbarVisible());
      waitFor(() -> activity.bottomBar.getTranslationY() == 0 && activity.toolbar.getTranslationY() == 0);

      // Inside a forum, the floating button is shown and follows the same drags, hiding and
      // reappearing together with the bottom bar.
      tap(list, "General");
      list = awaitList(activity);
      FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.float_action_button);
      assertFalse(fab.isHidden());
      drag(list, 300, 100);
      assertTrue(fab.isHidden());
      assertTrue(activity.isBottomBarHidden());
      drag(list, 100, 300);
      assertFalse(fab.isHidden());
      assertFalse(activity.isBottomBarHidden());
   }

   @Test
   public void backWalksTheBrowseStackToTheRootThenLeaves() throws Exception
   {
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      tap(awaitList(activity), "News");
      tap(awaitList(activity), "Local news");
      tap(awaitList(activity), "Local news");
      awaitList(activity);
      // Each back pops one browse level: first the inner Local news children, then News's
      // children, then the root's four rows; a back at the root finishes the activity.
      activity.onBackPressed();
      assertEquals(Arrays.asList("Local news", "Sports"), rows(awaitList(activity)));
      activity.onBackPressed();
      assertEquals(Arrays.asList("Local news", "World news"), rows(awaitList(activity)));
      activity.onBackPressed();
      assertEquals(4, rows(awaitList(activity)).size());
      activity.onBackPressed();
      assertTrue(activity.isFinishing());
   }

   @Test
   public void searchModeTwoShowsTheAppBarSearchThatExpandsTheSearchItem() throws Exception
   {
      // The mode is committed before the activity is built, so it is already stored when the
      // screen is set up.
      settings().edit().putInt("search_mode", 2).commit();
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      awaitList(activity);
      TextView appBarSearch = (TextView) activity.findViewById(R.id.app_bar_search);
      assertEquals(View.VISIBLE, appBarSearch.getVisibility());
      appBarSearch.performClick();
      // Tapping the app-bar search expands the toolbar's search action view in place instead of
      // starting another screen.
      assertTrue(activity.toolbar.getMenu().findItem(R.id.menu_search).isActionViewExpanded());
   }

   @Test
   public void aDarkThemeGivesDarkColoursAndAWhiteTitle() throws Exception
   {
      settings().edit().putBoolean("dark_theme", true).commit();
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      ListView list = awaitList(activity);
      View swipe = current(activity).getView().findViewById(R.id.swipe_container);
      // The swipe container's background must be a plain ColorDrawable; any other drawable makes
      // this cast throw.
      assertEquals(activity.getColor(R.color.main_background_dark), ((ColorDrawable) swipe.getBackground()).getColor());
      TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title);
      assertEquals(activity.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
      // The action bar title must be a Spanned whose first ForegroundColorSpan carries white; a
      // plain String title would fail the cast.
      Spanned barTitle = (Spanned) activity.getSupportActionBar().getTitle();
      assertEquals(Color.WHITE, barTitle.getSpans(0, barTitle.length(), ForegroundColorSpan.class)[0].getForegroundColor());
   }
}
