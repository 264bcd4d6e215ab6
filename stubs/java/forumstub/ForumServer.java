/*
 * Stand-in for the forum's own server, which cannot be had here: a small in-memory XML-RPC server
 * on 127.0.0.1 that answers each "forum.*" call of the app's ForumService by computing it from the
 * data it was seeded with (stubs/forum-data.txt by default).
 * Start: ForumServer PORT [DATA_FILE]. Every call takes the session token ("" for a guest) first
 * and answers a struct with "result" and "result_text".
 */
package forumstub;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ForumServer
{
   public static class User
   {
      public String id, name, password;
   }

   public static class Forum
   {
      public String id, parent, name, kind, url;
   }

   public static class Topic
   {
      public String id, forumId, authorId, title, content, flags;
      public Date created;
      public int views;
      public final List<String> replyAuthors = new ArrayList<String>();
      public final List<Date> replyDates = new ArrayList<Date>();

      Date lastActivity()
      {
         return replyDates.isEmpty() ? created : replyDates.get(replyDates.size() - 1);
      }
   }

   public static class Conversation
   {
      public String id, title, authorId, message;
      public List<String> participants = new ArrayList<String>();
      public Date date;
   }

   public final Map<String, Object> config = new HashMap<String, Object>();
   public final Map<String, User> users = new HashMap<String, User>();
   public final List<Forum> forums = new ArrayList<Forum>();
   public final List<Topic> topics = new ArrayList<Topic>();
   public final List<Conversation> conversations = new ArrayList<Conversation>();
   /** Per user id: "topic:ID" and "forum:ID" subscriptions, and the ids of topics read. */
   public final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();
   public final Map<String, Set<String>> read = new HashMap<String, Set<String>>();
   private final Map<String, String> sessions = new HashMap<String, String>();
   private final long now = System.currentTimeMillis();
   private WebServer webServer;

   public static void main(String[] args) throws Exception
   {
      ForumServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/forum-data.txt");
      System.out.println("Forum server stand-in on http://127.0.0.1:" + server.getPort() + "/");
   }

   public static ForumServer start(int port, String dataFile) throws Exception
   {
      final ForumServer server = new ForumServer();
      server.load(dataFile);
      server.webServer = new WebServer(port, InetAddress.getByName("127.0.0.1"));
      PropertyHandlerMapping mapping = new PropertyHandlerMapping();
      mapping.setRequestProcessorFactoryFactory(type -> request -> server.new Api());
      mapping.addHandler("forum", Api.class);
      server.webServer.getXmlRpcServer().setHandlerMapping(mapping);
      server.webServer.start();
      return server;
   }

   public int getPort()
   {
      return webServer.getPort();
   }

   public void stop()
   {
      webServer.shutdown();
   }

   private void load(String dataFile) throws Exception
   {
      BufferedReader reader = new BufferedReader(new FileReader(dataFile));
      for (String line; (line = reader.readLine()) != null;)
      {
         String[] f = line.split("\\|", -1);
         if (line.startsWith("#") || f.length < 2)
         {
            continue;
         }
         switch (f[0])
         {
            case "config":
               config.put(f[1], f[2].equals("true") || f[2].equals("false") ? (Object) Boolean.valueOf(f[2]) : f[2]);
               break;
            case "user":
               User user = new User();
               user.id = f[1];
               user.name = f[2];
               user.password = f[3];
               users.put(user.id, user);
               break;
            case "forum":
               Forum forum = new Forum();
               forum.id = f[1];
               forum.parent = f[2];
               forum.name = f[3];
               forum.kind = f[4];
               forum.url = f[5];
               forums.add(forum);
               break;
            case "topic":
               Topic topic = addTopic(f[2], f[3], f[4], f[5], f[6], minutesAgo(f[7]));
               topic.id = f[1];
               topic.views = Integer.parseInt(f[8]);
               break;
            case "reply":
               topic(f[1]).replyDates.add(minutesAgo(f[3]));
               topic(f[1]).replyAuthors.add(f[2]);
               break;
            case "subscribe":
               set(subscriptions, f[1]).add(f[2] + ":" + f[3]);
               break;
            case "read":
               set(read, f[1]).add(f[2]);
               break;
            case "conversation":
               Conversation conversation = new Conversation();
               conversation.id = f[1];
               conversation.title = f[2];
               conversation.authorId = f[3];
               Collections.addAll(conversation.participants, f[4].split(","));
               conversation.date = minutesAgo(f[5]);
               conversation.message = f[6];
               conversations.add(conversation);
               break;
         }
      }
      reader.close();
   }

   private Date minutesAgo(String minutes)
   {
      return new Date(now - Long.parseLong(minutes) * 60000);
   }

   private static Set<String> set(Map<String, Set<String>> map, String userId)
   {
      Set<String> set = map.get(userId);
      if (set == null)
      {
         set = new HashSet<String>();
         map.put(userId, set);
      }
      return set;
   }

   /** Adds a topic with the next free id; flags as in the data file. */
   public synchronized Topic addTopic(String forumId, String authorId, String title, String content, String flags, Date created)
   {
      Topic topic = new Topic();
      topic.id = String.valueOf(topics.size() + 1000);
      topic.forumId = forumId;
      topic.authorId = authorId;
      topic.title = title;
      topic.content = content;
      topic.flags = flags;
      topic.created = created;
      topics.add(topic);
      return topic;
   }

   Topic topic(String id)
   {
      for (Topic topic : topics)
      {
         if (topic.id.equals(id))
         {
            return topic;
         }
      }
      return null;
   }

   Forum forum(String id)
   {
      for (Forum forum : forums)
      {
         if (forum.id.equals(id))
         {
            return forum;
         }
      }
      return null;
   }

   User user(String name, String id)
   {
      for (User user : users.values())
      {
         if (user.id.equals(id) || user.name.equalsIgnoreCase(name))
         {
            return user;
         }
      }
      return null;
   }

   /** The XML-RPC methods, "forum.NAME"; each runs with the server locked. */
   public class Api
   {
      private Map<String, Object> answer(boolean result, String text)
      {
         Map<String, Object> answer = new HashMap<String, Object>();
         answer.put("result", result);
         answer.put("result_text", text);
         return answer;
      }

      private String userId(String token)
      {
         return sessions.get(token);
      }

      private boolean canRead(Forum forum, String userId)
      {
         return forum != null && (!forum.kind.equals("members") || userId != null);
      }

      private Map<String, Object> forumStruct(Forum forum, String userId)
      {
         Map<String, Object> m = new HashMap<String, Object>();
         m.put("forum_id", forum.id);
         m.put("parent_id", forum.parent);
         m.put("forum_name", forum.name);
         m.put("description", "");
         m.put("url", forum.url);
         m.put("sub_only", forum.kind.equals("category"));
         m.put("can_access", canRead(forum, userId));
         boolean unread = false;
         for (Topic topic : topics)
         {
            unread |= topic.forumId.equals(forum.id) && isUnread(topic, userId);
         }
         m.put("new_post", unread);
         return m;
      }

      private boolean isUnread(Topic topic, String userId)
      {
         return userId != null && !set(read, userId).contains(topic.id);
      }

      /** The rows from start to end (inclusive) of the topics, latest activity first. */
      private Map<String, Object> topicList(List<Topic> list, String userId, int start, int end)
      {
         List<Topic> sorted = new ArrayList<Topic>(list);
         Collections.sort(sorted, new Comparator<Topic>()
         {
            public int compare(Topic a, Topic b)
            {
               return b.lastActivity().compareTo(a.lastActivity());
            }
         });
         List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
         for (int i = Math.max(0, start); i <= end && i < sorted.size(); i++)
         {
            Topic topic = sorted.get(i);
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("topic_id", topic.id);
            m.put("forum_id", topic.forumId);
            m.put("topic_title", topic.title);
            m.put("author_name", users.get(topic.authorId).name);
            m.put("last_reply_author", users.get(topic.replyAuthors.isEmpty() ? topic.authorId : topic.replyAuthors.get(topic.replyAuthors.size() - 1)).name);
            m.put("short_content", topic.content);
            m.put("icon_url", "");
            m.put("reply_number", topic.replyAuthors.size());
            m.put("view_number", topic.views);
            m.put("post_time", topic.created);
            m.put("last_reply_time", topic.lastActivity());
            m.put("is_subscribed", userId != null && set(subscriptions, userId).contains("topic:" + topic.id));
            m.put("is_closed", topic.flags.contains("C"));
            m.put("is_deleted", topic.flags.contains("D"));
            m.put("new_post", isUnread(topic, userId));
            rows.add(m);
         }
         Map<String, Object> answer = answer(true, "");
         answer.put("topics", rows);
         answer.put("total_topic_num", sorted.size());
         return answer;
      }

      /** Topics the user may read that pass the filter. */
      private List<Topic> readable(String userId, TopicFilter filter)
      {
         List<Topic> list = new ArrayList<Topic>();
         for (Topic topic : topics)
         {
            if (canRead(forum(topic.forumId), userId) && filter.accept(topic))
            {
               list.add(topic);
            }
         }
         return list;
      }

      public Map<String, Object> getConfig(String token)
      {
         synchronized (ForumServer.this)
         {
            Map<String, Object> answer = answer(true, "");
            answer.putAll(config);
            return answer;
         }
      }

      public Map<String, Object> login(String token, String username, String password)
      {
         synchronized (ForumServer.this)
         {
            User user = user(username, null);
            if (!Boolean.TRUE.equals(config.get("login_enabled")))
            {
               return answer(false, "Signing in is switched off on this forum");
            }
            if (user == null || !user.password.equals(password))
            {
               return answer(false, "Incorrect username or password");
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, user.id);
            Map<String, Object> answer = answer(true, "");
            answer.put("token", session);
            answer.put("user_id", user.id);
            answer.put("username", user.name);
            return answer;
         }
      }

      public Map<String, Object> getForums(String token)
      {
         synchronized (ForumServer.this)
         {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Forum forum : forums)
            {
               rows.add(forumStruct(forum, userId(token)));
            }
            Map<String, Object> answer = answer(true, "");
            answer.put("forums", rows);
            return answer;
         }
      }

      public Map<String, Object> getSubscribedForums(String token)
      {
         synchronized (ForumServer.this)
         {
            String userId = userId(token);
            if (userId == null)
            {
               return answer(false, "Please sign in to see your subscriptions");
            }
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Forum forum : forums)
            {
               if (set(subscriptions, userId).contains("forum:" + forum.id))
               {
                  rows.add(forumStruct(forum, userId));
               }
            }
            Map<String, Object> answer = answer(true, "");
            answer.put("forums", rows);
            return answer;
         }
      }

      /** mode "TOP": stickies, "ANN": announcements, "": the other topics of the forum. */
      public Map<String, Object> getTopics(String token, final String forumId, int start, int end, final String mode)
      {
         synchronized (ForumServer.this)
         {
            String userId = userId(token);
            if (!canRead(forum(forumId), userId))
            {
               return answer(false, "You have no access to this forum");
            }
            return topicList(readable(userId, new TopicFilter()
            {
               public boolean accept(Topic topic)
               {
                  String kind = topic.flags.contains("S") ? "TOP" : topic.flags.contains("A") ? "ANN" : "";
                  return topic.forumId.equals(forumId) && kind.equals(mode);
               }
            }), userId, start, end);
         }
      }

      public Map<String, Object> getSubscribedTopics(String token, int start, int end)
      {
         synchronized (ForumServer.this)
         {
            final String userId = userId(token);
            if (userId == null)
            {
               return answer(false, "Please sign in to see your subscriptions");
            }
            return topicList(readable(userId, new TopicFilter()
            {
               public boolean accept(Topic topic)
               {
                  return set(subscriptions, userId).contains("topic:" + topic.id);
               }
            }), userId, start, end);
         }
      }

      public Map<String, Object> getParticipatedTopics(String token, int start, int end, String userName, String userId)
      {
         return byUser(token, userName, userId, start, end, true, true);
      }

      public Map<String, Object> getTopicsStartedBy(String token, String userName, String userId)
      {
         return byUser(token, userName, userId, 0, Integer.MAX_VALUE - 1, true, false);
      }

      public Map<String, Object> getTopicsRepliedBy(String token, String userName, String userId)
      {
         return byUser(token, userName, userId, 0, Integer.MAX_VALUE - 1, false, true);
      }

      private Map<String, Object> byUser(String token, String userName, String userId, int start, int end, final boolean started, final boolean replied)
      {
         synchronized (ForumServer.this)
         {
            final User user = user(userName, userId);
            if (user == null)
            {
               return answer(false, "No such user: " + userName);
            }
            return topicList(readable(userId(token), new TopicFilter()
            {
               public boolean accept(Topic topic)
               {
                  return !topic.flags.contains("D") && ((started && topic.authorId.equals(user.id)) || (replied && topic.replyAuthors.contains(user.id)));
               }
            }), userId(token), start, end);
         }
      }

      public Map<String, Object> getUnreadTopics(String token, int start, int end)
      {
         synchronized (ForumServer.this)
         {
            final String userId = userId(token);
            if (userId == null)
            {
               return answer(false, "Please sign in to see unread topics");
            }
            return topicList(readable(userId, new TopicFilter()
            {
               public boolean accept(Topic topic)
               {
                  return !topic.flags.contains("D") && isUnread(topic, userId);
               }
            }), userId, start, end);
         }
      }

      public Map<String, Object> getLatestTopics(String token, int start, int end)
      {
         synchronized (ForumServer.this)
         {
            return topicList(readable(userId(token), new TopicFilter()
            {
               public boolean accept(Topic topic)
               {
                  return !topic.flags.contains("D");
               }
            }), userId(token), start, end);
         }
      }

      /** Topics whose title or content holds every word of the query. */
      public Map<String, Object> searchTopics(String token, String query, int start, int end)
      {
         synchronized (ForumServer.this)
         {
            if (userId(token) == null && !Boolean.TRUE.equals(config.get("search_enabled")))
            {
               return answer(false, "Please sign in to search");
            }
            final String[] words = query.toLowerCase().trim().split("\\s+");
            return topicList(readable(userId(token), new TopicFilter()
            {
               public boolean accept(Topic topic)
               {
                  String text = (topic.title + " " + topic.content).toLowerCase();
                  for (String word : words)
                  {
                     if (!text.contains(word))
                     {
                        return false;
                     }
                  }
                  return !topic.flags.contains("D");
               }
            }), userId(token), start, end);
         }
      }

      public Map<String, Object> subscribeTopic(String token, String topicId)
      {
         return subscription(token, topicId, true);
      }

      public Map<String, Object> unsubscribeTopic(String token, String topicId)
      {
         return subscription(token, topicId, false);
      }

      private Map<String, Object> subscription(String token, String topicId, boolean subscribe)
      {
         synchronized (ForumServer.this)
         {
            String userId = userId(token);
            if (userId == null)
            {
               return answer(false, "Please sign in to subscribe");
            }
            if (topic(topicId) == null)
            {
               return answer(false, "No such topic");
            }
            if (subscribe)
            {
               set(subscriptions, userId).add("topic:" + topicId);
            }
            else
            {
               set(subscriptions, userId).remove("topic:" + topicId);
            }
            return answer(true, "");
         }
      }

      public Map<String, Object> newTopic(String token, String forumId, String subject, String message)
      {
         synchronized (ForumServer.this)
         {
            String userId = userId(token);
            Forum forum = forum(forumId);
            if (userId == null)
            {
               return answer(false, "Please sign in to post");
            }
            if (forum == null || forum.kind.equals("category"))
            {
               return answer(false, "Topics cannot be posted here");
            }
            Map<String, Object> answer = answer(true, "");
            answer.put("topic_id", addTopic(forumId, userId, subject, message, "-", new Date()).id);
            return answer;
         }
      }

      public Map<String, Object> getConversations(String token, int start, int end)
      {
         synchronized (ForumServer.this)
         {
            String userId = userId(token);
            if (userId == null)
            {
               return answer(false, "Please sign in to read your conversations");
            }
            List<Conversation> mine = new ArrayList<Conversation>();
            for (Conversation conversation : conversations)
            {
               if (conversation.participants.contains(userId))
               {
                  mine.add(conversation);
               }
            }
            Collections.sort(mine, new Comparator<Conversation>()
            {
               public int compare(Conversation a, Conversation b)
               {
                  return b.date.compareTo(a.date);
               }
            });
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (int i = start; i <= end && i < mine.size(); i++)
            {
               Conversation conversation = mine.get(i);
               Map<String, Object> participants = new HashMap<String, Object>();
               for (String id : conversation.participants)
               {
                  Map<String, Object> participant = new HashMap<String, Object>();
                  participant.put("username", users.get(id).name.getBytes());
                  participant.put("icon_url", "");
                  participants.put(id, participant);
               }
               Map<String, Object> m = new HashMap<String, Object>();
               m.put("conv_id", conversation.id);
               m.put("conv_title", conversation.title);
               m.put("author_id", conversation.authorId);
               m.put("last_time", conversation.date);
               m.put("short_content", conversation.message);
               m.put("participants", participants);
               rows.add(m);
            }
            Map<String, Object> answer = answer(true, "");
            answer.put("conversations", rows);
            return answer;
         }
      }

      public Map<String, Object> newConversation(String token, Object[] recipients, String title, String message)
      {
         synchronized (ForumServer.this)
         {
            String userId = userId(token);
            if (userId == null)
            {
               return answer(false, "Please sign in to send a conversation");
            }
            Conversation conversation = new Conversation();
            conversation.participants.add(userId);
            for (Object name : recipients)
            {
               User user = user((String) name, null);
               if (user == null)
               {
                  return answer(false, "No such user: " + name);
               }
               conversation.participants.add(user.id);
            }
            conversation.id = String.valueOf(conversations.size() + 1000);
            conversation.title = title;
            conversation.authorId = userId;
            conversation.message = message;
            conversation.date = new Date();
            conversations.add(conversation);
            Map<String, Object> answer = answer(true, "");
            answer.put("conv_id", conversation.id);
            return answer;
         }
      }
   }

   interface TopicFilter
   {
      boolean accept(Topic topic);
   }
}
