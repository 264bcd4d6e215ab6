package app.core.data.forum;

import java.util.List;

/** One page of the signed-in user's conversations. */
public class ConversationBox
{
   public List<ForumConversation> conversations;
}
