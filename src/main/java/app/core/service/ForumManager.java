/*
 * Keeps, per module id, one lazily made ForumCollection, one ForumService and a cache of
 * subscribed topic pages, and turns page numbers into the index ranges the service calls take.
 * Calls reach the server through service(moduleId), which builds the client from the collection's
 * url when it is first used, so later url changes do not reach an existing service. Login,
 * subscribe and unsubscribe drop the subscribed page cache so the next read fetches again.
 * isLoggedIn and login act on whichever module ModuleManager marks active, which prepare sets.
 */
package app.core.service;

import android.text.TextUtils;

import com.appyet.context.ApplicationContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.data.forum.ConversationBox;
import app.core.data.forum.Forum;
import app.core.data.forum.ForumCollection;
import app.core.data.forum.ForumTopic;
import app.core.service.ForumService.Result;
import app.core.service.ForumService.ToggleResult;
import app.core.service.ForumService.TopicsResult;

/**
 * Each forum module's ForumCollection, ForumService and cache of subscribed topic pages. Pages are
 * counted from 0; the server takes the first and last index of the rows it returns.
 */
public class ForumManager
{
   private final ApplicationContext context;
   private final Map<Long, ForumCollection> collections = new HashMap<Long, ForumCollection>();
   private final Map<Long, ForumService> services = new HashMap<Long, ForumService>();
   private final Map<Long, Map<Integer, List<ForumTopic>>> subscribedTopics = new HashMap<Long, Map<Integer, List<ForumTopic>>>();

   public ForumManager(ApplicationContext context)
   {
      this.context = context;
   }

   /**
    * Synchronized so concurrent callers share one collection per module. The first call copies the
    * module's url from ModuleManager; later calls return the same object.
    */
   public synchronized ForumCollection getForumCollection(long moduleId)
   {
      ForumCollection collection = collections.get(moduleId);
      if (collection == null)
      {
         collection = new ForumCollection(moduleId);
         collection.url = context.moduleManager.getModule(moduleId).url;
         collections.put(moduleId, collection);
      }
      return collection;
   }

   /**
    * Synchronized for the same reason as getForumCollection. The ForumService constructor builds a
    * URL from the collection's url and throws if that url is malformed.
    */
   public synchronized ForumService service(long moduleId) throws Exception
   {
      ForumService service = services.get(moduleId);
      if (service == null)
      {
         service = new ForumService(getForumCollection(moduleId).url);
         services.put(moduleId, service);
      }
      return service;
   }

   /** Makes moduleId the module that isLoggedIn and login act on. */
   public void prepare(long moduleId)
   {
      context.moduleManager.activateModule(moduleId);
   }

   public boolean isLoggedIn()
   {
      return getForumCollection(context.moduleManager.activeModuleId).isSignedIn();
   }

   /** Signs the active module in; without a username or password it stays a guest. */
   public Result<Map<String, Object>> login(String username, String password) throws Exception
   {
      long moduleId = context.moduleManager.activeModuleId;
      // An empty username or password returns a Result with success false and no message, without
      // contacting the server; the session is left as it was.
      if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
      {
         return new Result<Map<String, Object>>();
      }
      Result<Map<String, Object>> result = service(moduleId).login(username, password);
      // On success the answer struct becomes the session, which MainActivity reads for the
      // username and user id. Cached subscribed pages are dropped because they were fetched under
      // the earlier identity.
      if (result.success)
      {
         getForumCollection(moduleId).session = result.data;
         clearCache(moduleId);
      }
      return result;
   }

   public void loadConfig(long moduleId) throws Exception
   {
      getForumCollection(moduleId).config = service(moduleId).call("getConfig");
   }

   public void loadForums(long moduleId) throws Exception
   {
      getForumCollection(moduleId).forums = service(moduleId).forums("getForums");
   }

   public Forum getForum(long moduleId, String forumId)
   {
      ForumCollection collection = getForumCollection(moduleId);
      // Searches the full tree first, then the subscribed list, and returns the first forum whose
      // id matches. A list that has not been loaded yet is null and is skipped by the check below.
      for (List<Forum> forums : new List[] { collection.forums, collection.subscribedForums })
      {
         for (int i = 0; forums != null && i < forums.size(); i++)
         {
            if (forums.get(i).id.equals(forumId))
            {
               return forums.get(i);
            }
         }
      }
      return null;
   }

   /** The module's only cache is its subscribed topic pages. */
   public void clearCache(long moduleId)
   {
      clearSubscribedTopics(moduleId);
   }

   /**
    * Drops both forum lists but keeps the config and the session.
    */
   public void clearData(long moduleId)
   {
      ForumCollection collection = getForumCollection(moduleId);
      collection.forums = null;
      collection.subscribedForums = null;
   }

   public List<ForumTopic> getTopics(long moduleId, String forumId, int page, int pageSize, String mode) throws Exception
   {
      // Page 2 with a page size of 20 asks for rows 40 to 59; page 0 asks for rows 0 to 19.
      return service(moduleId).topics("getTopics", forumId, page * pageSize, (page + 1) * pageSize - 1, mode);
   }

   public List<ForumTopic> getSubscribedTopics(long moduleId, int page, int pageSize) throws Exception
   {
      Map<Integer, List<ForumTopic>> pages;
      // The lock covers only finding or creating the module's page map; the server call below runs
      // outside it.
      synchronized (this)
      {
         pages = subscribedTopics.get(moduleId);
         if (pages == null)
         {
            pages = new HashMap<Integer, List<ForumTopic>>();
            subscribedTopics.put(moduleId, pages);
         }
      }
      // A cached page is returned without a server call until clearSubscribedTopics drops the
      // module's pages.
      List<ForumTopic> topics = pages.get(page);
      if (topics == null)
      {
         topics = service(moduleId).topics("getSubscribedTopics", page * pageSize, (page + 1) * pageSize - 1);
         pages.put(page, topics);
      }
      return topics;
   }

   public synchronized void clearSubscribedTopics(long moduleId)
   {
      subscribedTopics.remove(moduleId);
   }

   public void refreshSubscribedForums(long moduleId) throws Exception
   {
      getForumCollection(moduleId).subscribedForums = service(moduleId).forums("getSubscribedForums");
   }

   public List<Forum> getSubscribedForums(long moduleId)
   {
      return getForumCollection(moduleId).subscribedForums;
   }

   public List<ForumTopic> getParticipatedTopics(long moduleId, int page, int pageSize, String userName, String userId) throws Exception
   {
      return service(moduleId).topics("getParticipatedTopics", page * pageSize, (page + 1) * pageSize - 1, userName, userId);
   }

   public List<ForumTopic> getUnreadTopics(long moduleId, int page, int pageSize) throws Exception
   {
      return service(moduleId).topics("getUnreadTopics", page * pageSize, (page + 1) * pageSize - 1);
   }

   public List<ForumTopic> getTimelineTopics(long moduleId, int page, int pageSize) throws Exception
   {
      return service(moduleId).topics("getLatestTopics", page * pageSize, (page + 1) * pageSize - 1);
   }

   /**
    * These two calls take no page range and return a TopicsResult that carries a failure in
    * errorMessage instead of throwing.
    */
   public TopicsResult getTopicsStartedBy(long moduleId, String userName, String userId) throws Exception
   {
      return service(moduleId).topicsResult("getTopicsStartedBy", userName, userId);
   }

   public TopicsResult getTopicsRepliedBy(long moduleId, String userName, String userId) throws Exception
   {
      return service(moduleId).topicsResult("getTopicsRepliedBy", userName, userId);
   }

   public List<ForumTopic> searchTopics(long moduleId, int page, int pageSize, String query) throws Exception
   {
      return service(moduleId).topics("searchTopics", query, page * pageSize, (page + 1) * pageSize - 1);
   }

   public ToggleResult subscribeTopic(long moduleId, String topicId) throws Exception
   {
      // The cache is cleared before the toggle, so it is dropped even if the call then fails or
      // throws.
      clearSubscribedTopics(moduleId);
      return service(moduleId).toggle("subscribeTopic", topicId);
   }

   public ToggleResult unsubscribeTopic(long moduleId, String topicId) throws Exception
   {
      clearSubscribedTopics(moduleId);
      return service(moduleId).toggle("unsubscribeTopic", topicId);
   }

   public Result<Map<String, Object>> newTopic(long moduleId, String forumId, String subject, String message) throws Exception
   {
      Map<String, Object> answer = service(moduleId).call("newTopic", forumId, subject, message);
      // The answer serves as both the struct that is checked and the data; it is kept only when
      // "result" is true.
      return ForumService.result(answer, answer);
   }

   public Result<ConversationBox> getConversationBox(long moduleId, int page, int pageSize) throws Exception
   {
      // Same index range as the topic lists: page 1 of 10 asks for conversations 10 to 19.
      return service(moduleId).conversations(page * pageSize, (page + 1) * pageSize - 1);
   }

   public Result<Map<String, Object>> newConversation(long moduleId, String[] recipients, String title, String message) throws Exception
   {
      Map<String, Object> answer = service(moduleId).call("newConversation", recipients, title, message);
      return ForumService.result(answer, answer);
   }
}
