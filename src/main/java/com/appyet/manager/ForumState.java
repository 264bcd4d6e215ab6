package com.appyet.manager;

import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumItem;

/** What the user last opened: the topic row and the conversation. */
public class ForumState
{
   public ForumItem selectedItem;
   public ForumConversation currentConversation;
}
