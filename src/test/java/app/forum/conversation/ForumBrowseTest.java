package app.forum.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.appyet.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class ForumBrowseTest extends ForumTestBase
{
   @Test
   public void launchListsTheModulesTopForumsUnderItsName() throws Exception
   {
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      ListView list = awaitList(activity);
      assertEquals(Arrays.asList("News", "Members lounge", "Our website", "General"), rows(list));
      assertEquals("Forum", activity.getSupportActionBar().getTitle().toString());
   }

   @Test
   public void forumsOpenChildrenTopicsOrTheirUrl() throws Exception
   {
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      tap(awaitList(activity), "News");
      ListView list = awaitList(activity);
      assertEquals(Arrays.asList("Local news", "World news"), rows(list));
      tap(list, "World news");
      assertEquals(Arrays.asList("Elections abroad"), rows(awaitList(activity)));
      assertTrue(current(activity) instanceof ForumTopicFragment);

      activity.onBackPressed();
      activity.onBackPressed();
      tap(awaitList(activity), "Our website");
      Intent opened = shadowOf(app).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, opened.getAction());
      assertEquals("http://localhost:8080/site", opened.getDataString());
   }
}
