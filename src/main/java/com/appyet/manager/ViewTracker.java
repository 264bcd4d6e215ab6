package com.appyet.manager;

import app.core.model.types.ArticleViewType;

/** The kind of screen in front. */
public class ViewTracker
{
   public ArticleViewType currentView;

   public void setCurrentView(ArticleViewType viewType)
   {
      currentView = viewType;
   }
}
