package app.core.data.forum;

/** A row of a topic list: a forum (Subscribed mode) or a topic. */
public class ForumItem extends ForumTopic
{
   public enum Type
   {
      Forum, Topic
   }

   public Type type;
   public String forumTitle;
}
