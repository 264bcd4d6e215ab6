/*
 * Wraps an Apache XML-RPC client pointed at one forum url and maps the answer structs into the
 * app's data objects. call puts the session token first, and login stores that token when it
 * succeeds. checked turns a false result into an exception, which topicsResult catches. forums and
 * topics go through checked, so a failed answer throws; login, toggle and conversations go through
 * call and report failure in the object they return. Two static builders make site urls from a
 * collection's url.
 */
package app.core.service;

import android.net.Uri;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.core.data.forum.ConversationBox;
import app.core.data.forum.Forum;
import app.core.data.forum.ForumCollection;
import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumTopic;

/**
 * The XML-RPC client of one forum. Every call is "forum.NAME" with the session token ("" for a
 * guest) first; each answer is a struct whose "result" says whether the call succeeded and whose
 * "result_text" carries the server's message.
 */
public class ForumService
{
   public static class Result<T>
   {
      public boolean success;
      public String message;
      public T data;
   }

   public static class ToggleResult
   {
      public boolean success;
      public String errorMessage;
   }

   /** hasMore is cleared only when the call failed; errorMessage then holds the server's text. */
   public static class TopicsResult
   {
      public List<ForumTopic> topics;
      public boolean hasMore;
      public String errorMessage;
   }

   private final XmlRpcClient client = new XmlRpcClient();
   /**
    * Volatile so a token stored by login on one thread is seen by calls made on other threads.
    */
   public volatile String token = "";

   public ForumService(String url) throws Exception
   {
      XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
      config.setServerURL(new URL(url));
      // Timeouts are in milliseconds: 10 s to connect and 20 s to wait for the reply.
      config.setConnectionTimeout(10000);
      config.setReplyTimeout(20000);
      client.setConfig(config);
   }

   @SuppressWarnings("unchecked")
   public Map<String, Object> call(String method, Object... params) throws Exception
   {
      // For example, call("login", u, p) sends [token, u, p] to forum.login.
      Object[] all = new Object[params.length + 1];
      all[0] = token;
      System.arraycopy(params, 0, all, 1, params.length);
      // The cast expects a struct answer; any other reply type throws ClassCastException.
      return (Map<String, Object>) client.execute("forum." + method, all);
   }

   /** The answer of a call that must succeed; a failure throws with the server's message. */
   public Map<String, Object> checked(String method, Object... params) throws Exception
   {
      Map<String, Object> answer = call(method, params);
      // Anything but Boolean TRUE, including a missing key, counts as failure.
      if (!Boolean.TRUE.equals(answer.get("result")))
      {
         throw new Exception((String) answer.get("result_text"));
      }
      return answer;
   }

   public static <T> Result<T> result(Map<String, Object> answer, T data)
   {
      Result<T> result = new Result<T>();
      result.success = Boolean.TRUE.equals(answer.get("result"));
      result.message = (String) answer.get("result_text");
      // Data is nulled on failure, so callers see data only when success is true.
      result.data = result.success ? data : null;
      return result;
   }

   public Result<Map<String, Object>> login(String username, String password) throws Exception
   {
      Map<String, Object> answer = call("login", username, password);
      Result<Map<String, Object>> result = result(answer, answer);
      if (result.success)
      {
         // The token changes only on success; a failed login keeps the previous token.
         token = (String) answer.get("token");
      }
      return result;
   }

   public List<Forum> forums(String method) throws Exception
   {
      List<Forum> forums = new ArrayList<Forum>();
      // XML-RPC arrays arrive as Object[], so "forums" must be an array of structs.
      for (Object o : (Object[]) checked(method).get("forums"))
      {
         Map<?, ?> m = (Map<?, ?>) o;
         Forum forum = new Forum();
         forum.id = (String) m.get("forum_id");
         forum.parentId = (String) m.get("parent_id");
         forum.name = (String) m.get("forum_name");
         forum.description = (String) m.get("description");
         forum.url = (String) m.get("url");
         forum.isCategory = Boolean.TRUE.equals(m.get("sub_only"));
         // A missing can_access key yields false, which overrides Forum's default of true.
         forum.isAccessible = Boolean.TRUE.equals(m.get("can_access"));
         forum.unread = Boolean.TRUE.equals(m.get("new_post"));
         forums.add(forum);
      }
      return forums;
   }

   public List<ForumTopic> topics(String method, Object... params) throws Exception
   {
      List<ForumTopic> topics = new ArrayList<ForumTopic>();
      for (Object o : (Object[]) checked(method, params).get("topics"))
      {
         Map<?, ?> m = (Map<?, ?>) o;
         ForumTopic topic = new ForumTopic();
         topic.topicId = (String) m.get("topic_id");
         topic.forumId = (String) m.get("forum_id");
         topic.title = (String) m.get("topic_title");
         topic.authorName = (String) m.get("author_name");
         topic.lastPosterName = (String) m.get("last_reply_author");
         topic.shortContent = (String) m.get("short_content");
         topic.avatarUrl = (String) m.get("icon_url");
         // Both counts are unboxed from Integer, so a struct missing either key throws
         // NullPointerException.
         topic.replyCount = (Integer) m.get("reply_number");
         topic.viewCount = (Integer) m.get("view_number");
         topic.createdDate = (Date) m.get("post_time");
         topic.updatedDate = (Date) m.get("last_reply_time");
         topic.subscribed = Boolean.TRUE.equals(m.get("is_subscribed"));
         topic.closed = Boolean.TRUE.equals(m.get("is_closed"));
         topic.deleted = Boolean.TRUE.equals(m.get("is_deleted"));
         topic.unread = Boolean.TRUE.equals(m.get("new_post"));
         topics.add(topic);
      }
      return topics;
   }

   public TopicsResult topicsResult(String method, Object... params)
   {
      TopicsResult result = new TopicsResult();
      try
      {
         result.topics = topics(method, params);
         // hasMore is set on every success, even when the list is empty.
         result.hasMore = true;
      }
      catch (Exception ex)
      {
         result.errorMessage = ex.getMessage();
      }
      return result;
   }

   public ToggleResult toggle(String method, String topicId) throws Exception
   {
      // Not checked: a failed toggle comes back with success false rather than an exception.
      Map<String, Object> answer = call(method, topicId);
      ToggleResult result = new ToggleResult();
      result.success = Boolean.TRUE.equals(answer.get("result"));
      result.errorMessage = (String) answer.get("result_text");
      return result;
   }

   public Result<ConversationBox> conversations(int start, int end) throws Exception
   {
      // Not checked either: a failed answer still builds a box, and result() then sets its data to
      // null.
      Map<String, Object> answer = call("getConversations", start, end);
      ConversationBox box = new ConversationBox();
      box.conversations = new ArrayList<ForumConversation>();
      Object[] list = (Object[]) answer.get("conversations");
      // A missing "conversations" array leaves the box's list empty.
      for (int i = 0; list != null && i < list.length; i++)
      {
         @SuppressWarnings("unchecked")
         Map<String, Object> m = (Map<String, Object>) list[i];
         ForumConversation conversation = new ForumConversation();
         conversation.id = (String) m.get("conv_id");
         conversation.title = (String) m.get("conv_title");
         conversation.authorId = (String) m.get("author_id");
         conversation.date = (Date) m.get("last_time");
         @SuppressWarnings("unchecked")
         Map<String, Object> participants = (Map<String, Object>) m.get("participants");
         conversation.participants = participants;
         box.conversations.add(conversation);
      }
      return result(answer, box);
   }

   public static String buildTopicUrl(ForumCollection forum, String topicId, String title, String forumId, boolean announcement)
   {
      // With forum.url ending in "/", topic 42, forum 7 and title "A b", the result is the url
      // followed by topic/42?f=7&title=A%20b; an announcement uses announcement/ instead.
      return forum.url + (announcement ? "announcement/" : "topic/") + topicId + "?f=" + forumId + "&title=" + Uri.encode(title);
   }

   public static String buildConversationUrl(ForumCollection forum, String conversationId)
   {
      return forum.url + "conversation/" + conversationId;
   }
}
