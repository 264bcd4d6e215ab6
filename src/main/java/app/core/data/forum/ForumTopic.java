/*
 * Holds one topic row as plain public fields with no behaviour. ForumService.topics fills some of
 * them from a server topic struct; the rest keep their defaults unless other code sets them.
 */
package app.core.data.forum;

import java.util.Date;

public class ForumTopic
{
   public String forumId;
   public String topicId;
   public String title;
   public boolean sticky;
   public boolean announcement;
   public boolean closed;
   public boolean deleted;
   public int replyCount;
   public boolean unread;
   public int viewCount;
   public String authorName;
   public String lastAuthorName;
   public String lastPosterName;
   public int likeCount;
   public Date createdDate;
   public Date updatedDate;
   public String shortContent;
   public String avatarUrl;
   public boolean subscribed;
   public String lastPostUrl;
   public String lastPostId;
   public Date lastPostDate;
   public String ownerId;
   public int rating;
   public String tags;
   public String coverUrl;
}
