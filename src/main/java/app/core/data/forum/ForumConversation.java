package app.core.data.forum;

import java.util.Date;
import java.util.Map;

public class ForumConversation
{
   public String id;
   public String authorId;
   /** Keyed by user id; each value a HashMap with "username" (byte[]) and "icon_url". */
   public Map<String, Object> participants;
   public Date date;
   public String title;
}
