package app.core.data.forum;

import java.util.List;
import java.util.Map;

/**
 * What one forum module knows of its server: the forum tree, the server's config and the
 * signed-in session (null for a guest).
 */
public class ForumCollection
{
   public final long moduleId;
   /** The forum site, ending in "/"; its XML-RPC endpoint too. */
   public String url;
   public List<Forum> forums;
   public List<Forum> subscribedForums;
   public Map<String, Object> config;
   public Map<String, Object> session;

   public ForumCollection(long moduleId)
   {
      this.moduleId = moduleId;
   }

   public boolean isSignedIn()
   {
      return session != null;
   }

   public boolean isLoginEnabled()
   {
      return flag("login_enabled");
   }

   public boolean isSearchEnabled()
   {
      return flag("search_enabled");
   }

   public boolean isAccessControlled()
   {
      return flag("access_controlled");
   }

   public boolean tracksUnread()
   {
      return flag("unread_enabled");
   }

   private boolean flag(String key)
   {
      Map<String, Object> c = config;
      return c != null && Boolean.TRUE.equals(c.get(key));
   }
}
