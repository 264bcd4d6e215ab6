package app.core.model.types;

/** What a topic list shows. */
public enum DisplayMode
{
   Browse, Subscribed, Participated, Unread, Timeline, StartedBy, RepliedBy, Search
}
