package app.core.data.forum;

/** One forum of a module's tree; parentId "-1" (or a discovered root id) marks the top level. */
public class Forum
{
   public String id;
   public String parentId;
   public String name;
   public String description;
   public String url;
   public boolean isCategory;
   public boolean isAccessible = true;
   public boolean leaf;
   public boolean unread;
}
