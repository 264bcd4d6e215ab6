package app.core.model.types;

/** The kind of screen in front, as the view tracker records it. */
public enum ArticleViewType
{
   FeedArticleView
}
