/*
 * Robolectric tests of MainActivity's conversation box against the stub forum server. They use
 * ForumTestBase's helpers to launch the app, open the box, read row titles and wait on conditions.
 * The tests cover paging by scrolling to the footer, a failed page and its retry, how rows show
 * author and time, and opening a conversation. They also cover sending a new one through
 * ForumNewConversationActivity, refreshing, and a guest's view. The expected rows show the stub's
 * own conversations, Weekend plans then Newsletter, as newer than any that addConversation adds.
 */
package app.forum.conversation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.world.breakingnews.R;

import forumstub.ForumServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

public class ConversationBoxTest extends ForumTestBase
{
   /**
    * The id counts the server's conversations, so each added one gets a new id as long as none are
    * removed. Dates go minutesAgo back, so 10001 minutes makes one about a week old, and it sorts
    * after the stub's own conversations.
    */
   private ForumServer.Conversation addConversation(String title, long minutesAgo)
   {
      ForumServer.Conversation conversation = new ForumServer.Conversation();
      conversation.id = "c" + server.conversations.size();
      conversation.title = title;
      conversation.message = "text";
      conversation.authorId = "3";
      conversation.participants.addAll(Arrays.asList("1", "3"));
      conversation.date = new Date(System.currentTimeMillis() - minutesAgo * 60000);
      server.conversations.add(conversation);
      return conversation;
   }

   @Test
   public void theBoxPagesInOnScrollingToTheFooter() throws Exception
   {
      // With the stub's two visible conversations the box holds 24, and the first page shows 20. A
      // larger i is older, so Older 22 comes last.
      for (int i = 1; i <= 22; i++)
      {
         addConversation("Older " + i, 10000 + i);
      }
      // A participant the server does not know fails the page that holds the conversation.
      server.conversations.get(server.conversations.size() - 1).participants.add("99");
      MainActivity activity = launchSignedIn();
      final ListView list = open(activity, R.id.nav_conversations);
      assertEquals(20, rows(list).size());
      assertEquals(Arrays.asList("Weekend plans", "Newsletter", "Older 1"), rows(list).subList(0, 3));
      // Selecting the last position, where the footer sits, asks for the next page.
      list.setSelection(list.getCount() - 1);
      waitFor(() -> activity.getString(R.string.standard_error_message).equals(ShadowToast.getTextOfLatestToast()));
      // The failed page adds no rows.
      assertEquals(20, rows(list).size());
      // Without the unknown participant, the retried page loads the last 4 rows, and with nothing
      // left the footer goes.
      server.conversations.get(server.conversations.size() - 1).participants.remove("99");
      list.setSelection(list.getCount() - 1);
      waitFor(() -> rows(list).size() == 24 && list.getFooterViewsCount() == 0);
      assertEquals("Older 22", rows(list).get(23));
   }

   @Test
   public void rowsShowTheAuthorAndTodaysTimeOrAnOlderDate() throws Exception
   {
      Date today = new Date();
      // Today's conversation is expected to show only its time, and the older one its date.
      server.conversations.get(0).date = today;
      MainActivity activity = launchSignedIn();
      ListView list = open(activity, R.id.nav_conversations);
      View first = list.getAdapter().getView(1, null, list);
      View second = list.getAdapter().getView(2, null, list);
      assertEquals("bob", ((TextView) first.findViewById(R.id.conversationauthor)).getText().toString());
      assertEquals(DateFormat.getTimeFormat(activity).format(today), ((TextView) first.findViewById(R.id.conversationtime)).getText().toString());
      assertEquals("alice", ((TextView) second.findViewById(R.id.conversationauthor)).getText().toString());
      assertEquals(DateFormat.getDateFormat(activity).format(server.conversations.get(1).date), ((TextView) second.findViewById(R.id.conversationtime)).getText().toString());
   }

   @Test
   public void tappingARowOpensTheConversation() throws Exception
   {
      MainActivity activity = launchSignedIn();
      tap(open(activity, R.id.nav_conversations), "Newsletter");
      assertEquals("2", app.forumState.currentConversation.id);
      // The box records the chosen conversation in forumState and opens its page under the
      // collection's url.
      assertEquals(app.forumManager.getForumCollection(1).url + "conversation/2", shadowOf(app).getNextStartedActivity().getDataString());
   }

   @Test
   public void aNewConversationIsSentAndTheBoxReloadsWithIt() throws Exception
   {
      MainActivity activity = launchSignedIn();
      final ListView list = open(activity, R.id.nav_conversations);
      // Because they are added after the box has loaded, these appear only once it reloads.
      for (int i = 1; i <= 20; i++)
      {
         addConversation("Older " + i, 10000 + i);
      }
      shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
      Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
      // Built from the intent that MainActivity started for a result, so the form gets the same
      // extras.
      ActivityController<ForumNewConversationActivity> form = Robolectric.buildActivity(ForumNewConversationActivity.class, intent).setup();
      form.get().fields[0].setText("bob, carol");
      form.get().fields[1].setText("Team news");
      form.get().fields[2].setText("Meeting at noon");
      form.get().findViewById(R.id.submit).performClick();
      // The form finishes only after a successful send.
      waitFor(() -> form.get().isFinishing());

      // Result code 1 is the RESULT_FIRST_USER that the form sets on success; receiving it makes
      // the box reload.
      shadowOf(activity).receiveResult(intent, 1, null);
      // The new conversation, the stub's two and the 20 older ones make 23, so the first page is
      // full at 20.
      waitFor(() -> rows(list).size() == 20);
      assertEquals(Arrays.asList("Team news", "Weekend plans", "Newsletter"), rows(list).subList(0, 3));
      // The conversation just sent is the server's last, with bob and carol expected as ids 2 and
      // 3 after the sender's 1.
      assertEquals(Arrays.asList("1", "2", "3"), server.conversations.get(23).participants);
      list.setSelection(list.getCount() - 1);
      // The second page brings the remaining 3.
      waitFor(() -> rows(list).size() == 23);
   }

   @Test
   public void refreshReloadsTheBox() throws Exception
   {
      MainActivity activity = launchSignedIn();
      final ListView list = open(activity, R.id.nav_conversations);
      // At one minute old, this sorts first; with the 20 older ones the box holds 23.
      addConversation("Just arrived", 1);
      for (int i = 1; i <= 20; i++)
      {
         addConversation("Older " + i, 10000 + i);
      }
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      waitFor(() -> rows(list).size() == 20);
      assertEquals(Arrays.asList("Just arrived", "Weekend plans", "Newsletter"), rows(list).subList(0, 3));
      list.setSelection(list.getCount() - 1);
      waitFor(() -> rows(list).size() == 23);
   }

   @Test
   public void aGuestSeesTheServersMessageAndSignsInForANewConversation() throws Exception
   {
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      ListView list = open(activity, R.id.nav_conversations);
      // A guest's box stays hidden, and the server's refusal is shown as the toast.
      assertEquals(View.GONE, list.getVisibility());
      assertEquals("Please sign in to read your conversations", ShadowToast.getTextOfLatestToast());
      shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
      // A guest is sent to the sign-in form instead, started through the application.
      assertEquals(ForumSignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
   }
}
