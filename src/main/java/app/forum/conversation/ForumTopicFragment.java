/*
 * Shows one forum module's topics as a paged list, choosing the source (browse, subscribed,
 * participated, unread, timeline, started by, replied by or search) from the display mode in its
 * arguments. onActivityCreated reads the arguments, adds the spacer header and loading footer,
 * wires the listeners and starts the first LoadTopicsTask. Each task fetches the page after
 * `page`, turns ForumTopic and Forum objects into ForumItem rows and appends them to one
 * TopicAdapter. The fields page, loading, canLoadMore and loadTask are shared between tasks and
 * listeners, so a scroll to the end starts a new task only after the last one finished. Refresh,
 * pull-to-refresh and a returned new topic clear the adapter, call restartPaging and set page to
 * -1 before loading again.
 */
package app.forum.conversation;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableListView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.world.breakingnews.R;

import app.core.data.forum.Forum;
import app.core.data.forum.ForumCollection;
import app.core.data.forum.ForumItem;
import app.core.data.forum.ForumItem.Type;
import app.core.data.forum.ForumTopic;
import app.core.model.types.ArticleViewType;
import app.core.model.types.DisplayMode;
import app.core.service.ForumService;
import app.core.service.ForumService.ToggleResult;
import app.core.service.ForumService.TopicsResult;
import app.core.util.ColorHelper;
import app.core.common.MenuIconTinter;
import app.core.common.AsyncTask;
import app.core.util.DateUtils;
import app.core.util.DisplayUtils;
import app.core.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The host activity must implement OnSubForumSelectedListener, or onAttach throws.
 * openForumContent expects the parent fragment to own a container with id forum_browse_root_frame.
 * The arguments are read through the ARG_ keys declared further down.
 */
public class ForumTopicFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		SearchView.OnQueryTextListener, SearchView.OnCloseListener, ObservableScrollViewCallbacks {

	private ObservableListView listView;
	private ForumCollection forumModule;
	public ApplicationContext appContext;
	private TextView emptyView;
	private boolean fabEnabled = false;
	/**
	 * Read from ARG_MODULE_ID in onActivityCreated and passed to every forumManager call and to
	 * every activity this fragment starts.
	 */
	public long moduleId;
	private DisplayMode displayMode;
	private FloatingActionButton fab;
	private MainActivity mainActivity;
	/**
	 * Set only when the arguments contain ARG_FORUM_ID, and null otherwise. Browse mode and the
	 * new-topic intent read it.
	 */
	private String forumId;
	private OnSubForumSelectedListener listener;
	private String userName;
	private String userId;
	private String searchQuery;
	/**
	 * Stays null until the first successful LoadTopicsTask creates it. Later pages are appended
	 * with addAll, and reloads clear it in place rather than replacing it.
	 */
	private TopicAdapter adapter;
	private MultiSwipeRefreshLayout swipeRefresh;
	/**
	 * Used only to post the delayed stop of the pull-to-refresh spinner.
	 */
	private final Handler handler = new Handler();
	public MenuItem searchMenuItem = null;
	private View headerView;
	private SearchView searchView;
	/**
	 * Number of header views ahead of the adapter rows, either 0 or 1. List positions minus
	 * headerCount give adapter indexes: with the spacer header, list position 3 is adapter item 2.
	 */
	private int headerCount;
	/**
	 * The loading row at the list's end. onActivityCreated inflates it, a short or final page
	 * removes it, and restartPaging adds it back.
	 */
	private View footerView;
	private boolean canLoadMore = true; // default is true, the moment we know
										// that there is no more set it to false
	private boolean loading = false;
	/**
	 * Index of the last page appended, with -1 meaning none yet. A task requests page + 1, so
	 * after the first page (page 0) the next scroll asks for page 1.
	 */
	private int page = -1;
	/**
	 * Number of rows asked of the server per page. It is also the threshold below which
	 * onPostExecute decides there are no more pages.
	 */
	private int pageSize = 20;
	/**
	 * The latest load task. Refresh, menu refresh and the scroll listener create a new one only
	 * when this one is null or FINISHED, so two pages never load at once from those paths.
	 */
	private LoadTopicsTask loadTask;

	/**
	 * Implemented by the host activity. openTopic calls it with the module id, the topic's forum
	 * id and its topic id.
	 */
	public interface OnSubForumSelectedListener {
		void onSubForumSelected(Long moduleId, String parentForumId, String topicId);
	}
	/**
	 * Reads the actionBarSize attribute through the activity's styled attributes and returns it in
	 * pixels, or -1 when no dimension resolves. recycle returns the TypedArray. It sizes the
	 * spacer header and offsets the swipe spinner.
	 */
	public int getActionBarHeight() { final TypedValue tv = new TypedValue(); final int[] abSzAttr = new int[] { com.just.agentweb.R.attr.actionBarSize }; final TypedArray a = getActivity().obtainStyledAttributes(tv.data, abSzAttr); final int actionBarHeight = a.getDimensionPixelSize(0, -1); a.recycle(); return actionBarHeight; }
	// This is called when user swipes down a refresh
	@Override
	public void onRefresh() {
		// stop the refresh indicator after one second
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// stop refresh icon
				swipeRefresh.setRefreshing(false);
			}
		}, 1000);

		// The reload runs only when no task exists or the previous one finished. A pull during a
		// load just shows the spinner for the one second posted above.
		AsyncTask.Status status = null;
		if (loadTask != null) {
			status = loadTask.getStatus();
		}
		if (loadTask == null || status == AsyncTask.Status.FINISHED) {
			if (this.displayMode == DisplayMode.Subscribed) {
				// Subscribed mode drops the manager's subscribed topics for this module before
				// page 0 is fetched again.
				appContext.forumManager.clearSubscribedTopics(moduleId);
			}
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				// Hiding both views leaves only the progress bar. The new task shows it because
				// the cleared adapter has a count of 0.
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
			restartPaging();
			// This must come before execute: doInBackground reads page + 1, so -1 makes the task
			// request page 0. Page 0 also brings the stickies, announcements and subscribed
			// forums.
			page = -1;
			loadTask = new LoadTopicsTask();
			loadTask.execute();
		}
	}
	/**
	 * Flips the subscription of the adapter row at `position` on the server. The row's flag
	 * changes before the request, and onPostExecute flips it back when the request fails.
	 */
	public class ToggleSubscribeTask extends AsyncTask<Void, Void, ToggleResult> {
		private int position;
		private ForumItem item;

		public ToggleSubscribeTask(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressBar();
			try {
				// Runs on the UI thread before the background work. It asks for cancellation when
				// the row is missing or is a forum rather than a topic.
				item = adapter.getItem(position);
				if (item == null || item.type != Type.Topic) {
					this.cancel(false);
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		public ToggleResult doInBackground(Void... params) {
			try {
				// The flag is set to the new state before the server call, matching the icon that
				// toggleSubscribe already changed on screen.
				if (item.subscribed == true) {
					// already subscribed, do unsubscribe
					item.subscribed = false;
					return appContext.forumManager.unsubscribeTopic(moduleId, item.topicId);
				} else {
					// not subscribe, do subscribe
					item.subscribed = true;
					return appContext.forumManager.subscribeTopic(moduleId, item.topicId);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			// Reached only after an exception. onPostExecute treats a null result like an
			// unsuccessful one.
			return null;
		}

		@Override
		public void onPostExecute(ToggleResult result) {
			hideProgressBar();
			if (result == null || !result.success) {
				// The server kept the old state, so the flag flips back and the rows show it.
				if (item != null) {
					item.subscribed = !item.subscribed;
					adapter.notifyDataSetChanged();
				}
				// The flag is reverted before this check, so the data matches the server even when
				// the fragment is detached. getActivity and getString need it attached.
				if (!isAdded()) {
					return;
				}
				// A message from the server is preferred, and the standard error text covers a
				// null result or an empty message.
				if (result != null && !TextUtils.isEmpty(result.errorMessage)) {
					Toast.makeText(getActivity(), result.errorMessage, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// The Background Async Task to do all the actual loading.
	public class LoadTopicsTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Each page uses a fresh task, so these result fields start null. stickyTopics,
		 * announcements and forums are filled only on page 0.
		 */
		List<ForumTopic> announcements;
		List<ForumTopic> stickyTopics;
		List<Forum> forums;
		List<ForumTopic> topics;
		String errorMessage;
		/**
		 * Only StartedBy and RepliedBy overwrite this. For every other mode it stays true, and
		 * onPostExecute goes past its first branch.
		 */
		boolean hasMore = true;

		public LoadTopicsTask() {
		}

		@Override
		public void onPreExecute() {
			// Set on the UI thread before any background work, so the scroll listener cannot start
			// a second task. The progress bar appears only when no rows are shown; later pages
			// rely on the footer row instead.
			loading = true;
			if (adapter == null || adapter.getCount() == 0) {
				showProgressBar();
			}
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				// Computed once from the shared page, which only onPostExecute advances on
				// success. Example: page -1 gives a request for page 0.
				int nextPage = page + 1;
				// get the server's config
				if (forumModule.config == null) {
					// The module's config is loaded lazily, once per module, before the first
					// topic request.
					appContext.forumManager.loadConfig(moduleId);
				}
				// The module signs in once with its stored credentials, on whichever screen loads
				// first, so a module signed in on the browse list is signed in here too.
				if (forumModule.session == null) {
					// Sign-in is attempted only when the manager is not logged in, using the
					// credentials that accountManager holds for this module.
					if (!appContext.forumManager.isLoggedIn()) {
						String username = appContext.accountManager.getUsername(forumModule);
						String password = appContext.accountManager.getPassword(forumModule);
						appContext.forumManager.login(username, password);
					}
				}
				// grab forum topic
				if (displayMode == DisplayMode.Browse) {
					// browse or subforum
					if (nextPage == 0) {
						// Browse page 0 makes three calls with the same page and size: type "TOP"
						// into stickyTopics, "ANN" into announcements, then "" for the regular
						// list. onPostExecute marks the first two as sticky and announcement.
						stickyTopics = appContext.forumManager.getTopics(moduleId, forumId, nextPage, pageSize, "TOP");
						announcements = appContext.forumManager.getTopics(moduleId, forumId, nextPage, pageSize, "ANN");
					}
					topics = appContext.forumManager.getTopics(moduleId, forumId, nextPage, pageSize, "");
				} else if (displayMode == DisplayMode.Subscribed) {
					// subscribed
					topics = appContext.forumManager.getSubscribedTopics(moduleId, nextPage, pageSize);
					if (nextPage == 0) {
						// The subscribed forums are refreshed, then read, only with the first
						// page, so forum rows appear only at the top of the list.
						appContext.forumManager.refreshSubscribedForums(moduleId);
						forums = appContext.forumManager.getSubscribedForums(moduleId);
					}
				} else if (displayMode == DisplayMode.Participated) {
					// participated
					topics = appContext.forumManager.getParticipatedTopics(moduleId, nextPage, pageSize, userName, userId);
				} else if (displayMode == DisplayMode.Unread) {
					// unread
					topics = appContext.forumManager.getUnreadTopics(moduleId, nextPage, pageSize);
				} else if (displayMode == DisplayMode.Timeline) {
					// Timeline, Unread and Participated page with nextPage and pageSize the same
					// way as Subscribed.
					topics = appContext.forumManager.getTimelineTopics(moduleId, nextPage, pageSize);
				} else if (displayMode == DisplayMode.StartedBy) {
					// Started By
					TopicsResult topicsResult = appContext.forumManager.getTopicsStartedBy(moduleId, userName, userId);
					if (topicsResult != null) {
						topics = topicsResult.topics;
						this.hasMore = topicsResult.hasMore;
						this.errorMessage = topicsResult.errorMessage;
					}

					// Set from the background thread, so the scroll listener never asks StartedBy
					// or RepliedBy for a second page.
					canLoadMore = false;
				} else if (displayMode == DisplayMode.RepliedBy) {
					// Replied By
					TopicsResult topicsResult = appContext.forumManager.getTopicsRepliedBy(moduleId, userName, userId);
					if (topicsResult != null) {
						topics = topicsResult.topics;
						this.hasMore = topicsResult.hasMore;
						this.errorMessage = topicsResult.errorMessage;
					}

					canLoadMore = false;
				} else if (displayMode == DisplayMode.Search) {
					// search
					topics = appContext.forumManager.searchTopics(moduleId, nextPage, pageSize, searchQuery);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				// Any exception becomes false, and onPostExecute shows the standard error without
				// advancing page.
				return false;
			}
			return true;
		}

		@Override
		public void onProgressUpdate(Void... values) {

		}

		@Override
		public void onPostExecute(Boolean success) {
			// get downloaded result, if this async task is downloading forum
			// topics
			try {
				if (!isAdded()) {
					// if fragment is not attached nothing to do here
					return;
				}
				// check for error parsing
				if (!this.hasMore) {
					if (!TextUtils.isEmpty(this.errorMessage)) {
						Toast.makeText(appContext, this.errorMessage, Toast.LENGTH_LONG).show();
					}
					// show empty view if server does not return anything
					if (adapter != null && adapter.getCount() > 0) {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					hideProgressBar();
					return;

				} else if (success == null || success == false) {
					Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
					// Rows of earlier pages stay, and the next scroll to the footer asks again.
					if (adapter == null || adapter.getCount() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					loading = false;
					hideProgressBar();
					return;
				} else if (topics == null && forums == null) {
					// check for topics existence
					// show empty view if server does not return anything
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					hideProgressBar();
					return;
				}

				// A first Subscribed page can bring forums without a topic list.
				if (topics == null) {
					topics = new ArrayList<ForumTopic>();
				}
				// The only place page advances, so a first successful load moves it from -1 to 0.
				page++;
				// insert sticky and annoucncement for page 0
				if (page == 0) {
					if (stickyTopics != null && stickyTopics.size() > 0) {
						for (ForumTopic ft : stickyTopics) {
							// remove deleted topics
							if (ft.deleted) {
								continue;
							}
							ft.sticky = true;
							topics.add(0, ft);
						}
					}
					if (announcements != null && announcements.size() > 0) {
						for (ForumTopic ft : announcements) {
							// remove deleted topics
							if (ft.deleted) {
								continue;
							}
							ft.announcement = true;
							topics.add(0, ft);
						}
					}
				}
				// need to get forums
				List<ForumItem> forumItems = new ArrayList<ForumItem>();
				if (forums != null && forums.size() > 0) {
					for (Forum f : forums) {
						ForumItem item = new ForumItem();
						item.type = Type.Forum;
						item.forumId = f.id;
						item.forumTitle = f.name;
						item.unread = f.unread;
						forumItems.add(item);
					}
				}
				// The adapter works only with ForumItem, so each ForumTopic field the rows or
				// menus use is copied into a new Topic-type item.
				for (ForumTopic topic : topics) {
					ForumItem item = new ForumItem();
					item.type = Type.Topic;
					item.forumId = topic.forumId;
					item.topicId = topic.topicId;
					item.title = topic.title;
					item.sticky = topic.sticky;
					item.announcement = topic.announcement;
					item.closed = topic.closed;
					item.deleted = topic.deleted;
					item.replyCount = topic.replyCount;
					item.unread = topic.unread;
					item.viewCount = topic.viewCount;
					item.authorName = topic.authorName;
					item.lastAuthorName = topic.lastAuthorName;
					item.lastPosterName = topic.lastPosterName;
					item.likeCount = topic.likeCount;
					item.createdDate = topic.createdDate;
					item.updatedDate = topic.updatedDate;
					item.shortContent = topic.shortContent;
					item.avatarUrl = topic.avatarUrl;
					item.subscribed = topic.subscribed;
					item.lastPostUrl = topic.lastPostUrl;
					item.lastPostId = topic.lastPostId;
					item.lastPostDate = topic.lastPostDate;
					item.ownerId = topic.ownerId;
					item.rating = topic.rating;
					item.tags = topic.tags;
					item.coverUrl = topic.coverUrl;
					forumItems.add(item);
				}

				// The first successful page creates the adapter over forumItems, with the topic
				// card layout chosen by the theme. Later pages are appended to the same adapter,
				// and the adapter is attached again when the list view has none.
				if (adapter == null) {
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new TopicAdapter(appContext, R.layout.forum_topic, forumItems, R.layout.forum_topic_item_card_dark);
					} else {
						adapter = new TopicAdapter(appContext, R.layout.forum_topic, forumItems, R.layout.forum_topic_item_card_light);
					}
					listView.setAdapter(adapter);
				} else {
					adapter.addAll(forumItems);
					if (listView.getAdapter() == null) {
						listView.setAdapter(adapter);
					}
				}
				// On page 0 this count includes the stickies and announcements inserted above.
				// With a page size of 20, 15 regular topics plus 5 stickies still counts as a full
				// page and keeps paging on. Only a reload from page 0 sets canLoadMore back to
				// true.
				if (topics.size() < pageSize) {
					// do not load more if next page size is not what you want
					canLoadMore = false;
				}
				// remove footer view
				if (!canLoadMore) {
					// Removing the footer ends the loading row. The scroll listener also checks
					// canLoadMore, so it stops requesting pages.
					listView.removeFooterView(footerView);
				}
				if (adapter == null || adapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				if (page == 0) {
					// Page 0 scrolls to the first row below the spacer header, so a reload starts
					// at the top.
					listView.setSelectionAfterHeaderView();
					// The menu reads the sign-in state and flags that the first page's load set.
					getActivity().invalidateOptionsMenu();
				}
				loading = false;
				hideProgressBar();
			} catch (Exception ex) {
				// An exception while building rows is only logged, and rows appended before it
				// stay in the adapter.
				ErrorLogger.log(ex);
			}
		}

	}

	/** A reload pages again, with the footer that the last page removed. */
	private void restartPaging() {
		// Requires onActivityCreated to have created footerView. A count of 0 means the last page
		// removed the footer, and only then is it added again, so the loading row never appears
		// twice.
		canLoadMore = true;
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
	}

	/**
	 * Takes a list position, headers included, and returns the on-screen row for it, or null when
	 * the row is scrolled out of view. Example: with first visible position 10, position 12 is
	 * child 2.
	 */
	private View getChildViewAt(int position) {
		try {
			if (position < listView.getFirstVisiblePosition() || position > listView.getLastVisiblePosition()) {
				return null;
			}
			return listView.getChildAt(position - listView.getFirstVisiblePosition());
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return null;
	}

	/**
	 * Fades the progress bar out. The bar becomes GONE only when the animation ends, through
	 * ProgressHideListener, and nothing happens while the fragment has no view.
	 */
	private void hideProgressBar() {
		try {
			if (getView() != null) {
				final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				animation.setAnimationListener(new ProgressHideListener(progressBar));
				progressBar.startAnimation(animation);

			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * An animation changes only how the bar is drawn, not its visibility. Without setting GONE at
	 * the end, the bar would show again once the fade-out finished.
	 */
	private class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			this.progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Forums that are leaves or have a child in the module's collection open a
	 * ForumBrowseFragment, using the keys "ForumId" and "ModuleId". Other forums open a new
	 * ForumTopicFragment in Browse mode, using the ARG_ keys. Both replace the parent fragment's
	 * root frame and go on the back stack, so Back returns here. An unknown forum id does nothing.
	 */
	public void openForumContent(Long moduleId, String newForumId, String prevForumId) {
		try {
			ForumCollection forumCollection = appContext.forumManager.getForumCollection(moduleId);
			Forum forum = appContext.forumManager.getForum(moduleId, newForumId);
			if (forum == null) {
				return;
			}
			boolean isBrowseMode = false;
			if (forum.leaf) {
				// leaf forums open in browse mode
				isBrowseMode = true;
			} else {
				// not leaf, check if it has children
				for (Forum f : forumCollection.forums) {
					// Scans the whole forum collection and stops at the first forum whose parentId
					// is newForumId.
					if (f.parentId.equals(newForumId)) {
						// subforum found
						isBrowseMode = true;
						break;
					}
				}
			}
			if (isBrowseMode && prevForumId != newForumId) {
				// open forum_browse_fragment
				Fragment newFragment = new ForumBrowseFragment();
				Bundle args = new Bundle();
				args.putString("ForumId", newForumId);
				args.putLong("ModuleId", moduleId);
				newFragment.setArguments(args);
				FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
				transaction.replace(R.id.forum_browse_root_frame, newFragment, "ForumBrowseFragment");
				transaction.addToBackStack("ForumBrowseFragment");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commit();
			} else {
				// open forum_topic_fragment
				Fragment newFragment = new ForumTopicFragment();
				Bundle args = new Bundle();
				args.putString(ForumTopicFragment.ARG_FORUM_ID, newForumId);
				args.putLong(ForumTopicFragment.ARG_MODULE_ID, moduleId);
				args.putSerializable(ForumTopicFragment.ARG_DISPLAY_MODE, DisplayMode.Browse);
				newFragment.setArguments(args);
				FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
				transaction.replace(R.id.forum_browse_root_frame, newFragment, "ForumTopicFragment");
				transaction.addToBackStack("ForumTopicFragment");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commit();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private void openForum(int position) {
		try {
			ForumItem item = adapter.getItem(position);
			// position is already an adapter index, because the click listener subtracted
			// headerCount.
			openForumContent(moduleId, item.forumId, "-1");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private void openTopic(int position) {
		try {
			ForumItem item = adapter.getItem(position);
			if (item == null) {
				return;
			}
			if (item.type != Type.Topic) {
				return;
			}
			// The item goes into the shared forumState before the host listener receives its ids.
			appContext.forumState.selectedItem = item;
			listener.onSubForumSelected(moduleId, item.forumId, item.topicId);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Called only from onCreateOptionsMenu when the host is MainActivity. Search configuration
	 * comes from the host activity's component, and submit and close come back to this fragment.
	 */
	private void setupSearchView() {
		try {
			searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
			searchView.setIconifiedByDefault(true);
			searchView.setQueryHint(getString(R.string.search));
			SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
			if (searchManager != null) {
				SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
				searchView.setSearchableInfo(info);
			}
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private void shareTopic(int position) {
		try {
			ForumItem item = adapter.getItem(position);
			if (item == null) {
				return;
			}
			if (item.type != Type.Topic) {
				return;
			}
			// The link comes from ForumService.buildTopicUrl for this module. The text sent is the
			// title, a blank line, then that link, offered through a chooser.
			String url = ForumService.buildTopicUrl(forumModule, item.topicId, item.title, item.forumId, item.announcement);

			// share title and link
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, item.title);
			intent.putExtra(Intent.EXTRA_TEXT, item.title + "\n\n" + url);
			intent.setType("text/plain");
			startActivity(Intent.createChooser(intent, getString(R.string.share)));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		} catch (Error er) {
			ErrorLogger.log(er);
		}
	}

	private void showProgressBar() {
		try {
			// Called before the view exists, this throws, and the exception is only logged.
			ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private void toggleSubscribe(int position) {
		try {
			// set icon
			ForumItem item = adapter.getItem(position);
			// The row icon switches to the new state at once. Adding headerCount turns the adapter
			// index back into a list position: adapter index 4 with the spacer header is list
			// position 5.
			if(item.subscribed) {		
				((ImageView) getChildViewAt(position + headerCount).findViewById(R.id.subscribe_icon)).setVisibility(View.GONE);
			} else {
				((ImageView) getChildViewAt(position + headerCount).findViewById(R.id.subscribe_icon)).setVisibility(View.VISIBLE);
			}
			// ask server to toggle the subscription
			ToggleSubscribeTask postSubscribeTask = new ToggleSubscribeTask(position);
			postSubscribeTask.execute();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		} catch (Error er) {
			ErrorLogger.log(er);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting a query opens ForumSearchActivity with the module id and the query, then
		// collapses the search field. Returning true marks the submit as handled.
		Intent i = new Intent(appContext, ForumSearchActivity.class);
		i.putExtra("ARG_MODULE_ID", moduleId);
		i.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(i);
		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			// collapse search
			searchMenuItem.collapseActionView();
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the SearchView's default handling.
		return false;
	}

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView clear and collapse itself as usual.
		return false;
	}

	/**
	 * One holder class serves both row kinds. Forum rows fill only iconView and nameView, and
	 * topic rows fill the other fields.
	 */
	public static class TopicViewHolder {
		TextView titleView;
		TextView authorView;
		TextView replyCountView;
		ImageView replyIcon;
		ImageView breaker;
		TextView likeCountView;
		ImageView likeIcon;
		ImageView breaker3;
		TextView viewCountView;
		ImageView viewIcon;
		ImageView breaker2;
		ImageView subscribeIcon;
		SimpleDraweeView avatarView;
		TextView shortContentView;
		TextView timeView;
		ImageView stickyIcon;
		ImageView announcementIcon;
		ImageView closedIcon;
		RelativeLayout forumTitleLayout;
		TextView forumTitleView;
		TextView nameView;
		ImageView iconView;
	}

	/**
	 * getView never calls the superclass, so rows are inflated here from layoutResId for topics
	 * and from the theme's forum card for forums.
	 */
	private class TopicAdapter extends ArrayAdapter<ForumItem> {
		int layoutResId;
		LayoutInflater inflater;
		private ApplicationContext appContext;

		public TopicAdapter(Context context, int resource, List<ForumItem> topics, int layoutResId) {
			super(context, resource, topics);
			appContext = (ApplicationContext) context.getApplicationContext();
			this.layoutResId = layoutResId;
			inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every Type ordinal. The list reuses a view only for rows of the same
			// type, which keeps the holder cast in getView consistent.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// return topic type or forum
			return adapter.getItem(position).type.ordinal();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			TopicViewHolder holder;
			int type = getItemViewType(position);
			if (type == Type.Forum.ordinal()) {
				try {
					if (view == null) {
						if (appContext.themeManager.isDarkTheme()) {
							view = inflater.inflate(R.layout.forum_browse_item_card_dark, null, false);
						} else {
							view = inflater.inflate(R.layout.forum_browse_item_card_light, null, false);
						}
						holder = new TopicViewHolder();
						holder.iconView = (ImageView) view.findViewById(com.just.agentweb.R.id.icon);
						holder.nameView = (TextView) view.findViewById(com.just.agentweb.R.id.title);
						view.setTag(holder);
					} else {
						holder = (TopicViewHolder) view.getTag();
					}
					// get topic or category based on type

					ForumItem forum = adapter.getItem(position);
					holder.nameView.setText(forum.forumTitle);
					if (appContext.themeManager.isDarkTheme()) {
						// A forum is dimmed to the footer color only when the module tracks unread
						// state, the user is signed in and the forum has nothing unread. Otherwise
						// it uses the title color.
						if (forumModule.tracksUnread() && forumModule.isSignedIn() && !forum.unread) {
							holder.nameView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
							holder.iconView.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_footer));
						} else {
							holder.nameView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
							holder.iconView.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
						}
					} else {
						if (forumModule.tracksUnread() && forumModule.isSignedIn() && !forum.unread) {
							holder.nameView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
							holder.iconView.setColorFilter(appContext.getResources().getColor(R.color.theme_light_footer));
						} else {
							holder.nameView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
							holder.iconView.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			} else {
				try {
					if (view == null) {
						view = inflater.inflate(layoutResId, null, false);
						holder = new TopicViewHolder();
						holder.titleView = (TextView) view.findViewById(R.id.topictitle);
						holder.replyCountView = (TextView) view.findViewById(R.id.reply_num);
						holder.replyIcon = (ImageView) view.findViewById(R.id.reply_icon);
						holder.breaker = (ImageView) view.findViewById(R.id.breaker);
						holder.likeCountView = (TextView) view.findViewById(R.id.like_num);
						holder.likeIcon = (ImageView) view.findViewById(R.id.like_icon);
						holder.breaker3 = (ImageView) view.findViewById(R.id.breaker3);
						holder.viewCountView = (TextView) view.findViewById(R.id.view_num);
						holder.viewIcon = (ImageView) view.findViewById(R.id.view_icon);
						holder.breaker2 = (ImageView) view.findViewById(R.id.breaker2);
						holder.subscribeIcon = (ImageView) view.findViewById(R.id.subscribe_icon);
						holder.authorView = (TextView) view.findViewById(R.id.topicauthor);
						holder.shortContentView = (TextView) view.findViewById(R.id.shortcontent);
						holder.timeView = (TextView) view.findViewById(R.id.topictime);
						holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.usericon);
						holder.stickyIcon = (ImageView) view.findViewById(R.id.topic_sticky);
						holder.announcementIcon = (ImageView) view.findViewById(R.id.topic_ann);
						holder.closedIcon = (ImageView) view.findViewById(R.id.close);
						holder.forumTitleLayout = (RelativeLayout) view.findViewById(R.id.forumtitle_lay);
						holder.forumTitleView = (TextView) view.findViewById(R.id.forumtitle);
						view.setTag(holder);
					} else {
						holder = (TopicViewHolder) view.getTag();
					}
					// get topic or category based on type
					ForumItem item = adapter.getItem(position);
					if (appContext.themeManager.isDarkTheme()) {
						// Same dimming rule as forum rows, applied to the topic title alone.
						if (forumModule.tracksUnread() && forumModule.isSignedIn() && !item.unread) {
							holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						} else {
							holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						}
					} else {
						if (forumModule.tracksUnread() && forumModule.isSignedIn() && !item.unread) {
							holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						} else {
							holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
					if (item.deleted) {
						// Strike-through is set and cleared explicitly because a recycled view
						// keeps the paint flags of the row it showed before.
						holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
					}
					holder.titleView.setText(item.title);
					// update content
					if (appContext.themeManager.isDarkTheme()) {
						holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.replyCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.viewCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.likeCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					} else {
						holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.replyCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.likeCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.viewCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					}
					// author
					String author = item.authorName;
					if (author == null) {
						author = item.lastAuthorName;
					}
					if (author == null) {
						author = item.lastPosterName;
					}
					if (author == null) {
						holder.authorView.setText("");
					} else {
						holder.authorView.setText(author);
					}
					// View, reply and like counts are hidden when zero. Hiding the like count also
					// hides breaker3.
					if (item.viewCount > 0) {
						holder.viewCountView.setText(String.valueOf(item.viewCount));
						holder.viewCountView.setVisibility(View.VISIBLE);
						holder.viewIcon.setVisibility(View.VISIBLE);
					} else {
						holder.viewCountView.setVisibility(View.GONE);
						holder.viewIcon.setVisibility(View.GONE);
					}
					if (item.replyCount > 0) {
						holder.replyCountView.setText(String.valueOf(item.replyCount));
						holder.replyCountView.setVisibility(View.VISIBLE);
						holder.replyIcon.setVisibility(View.VISIBLE);
					} else {
						holder.replyCountView.setVisibility(View.GONE);
						holder.replyIcon.setVisibility(View.GONE);
					}
					if (item.likeCount > 0) {
						holder.likeCountView.setText(String.valueOf(item.likeCount));
						holder.likeCountView.setVisibility(View.VISIBLE);
						holder.likeIcon.setVisibility(View.VISIBLE);
						holder.breaker3.setVisibility(View.VISIBLE);
					} else {
						holder.likeCountView.setVisibility(View.GONE);
						holder.likeIcon.setVisibility(View.GONE);
						holder.breaker3.setVisibility(View.GONE);
					}
					// Uses the created date, or the updated date when that is null. A date from
					// today shows as a time and any other as a date, both in the device's default
					// time zone.
					Date date = item.createdDate;
					if (date == null) {
						date = item.updatedDate;
					}
					if (date != null) {
						holder.timeView.setVisibility(View.VISIBLE);
						if (DateUtils.isSameDay(date, new Date())) {
							holder.timeView.setText(DateUtils.formatTime(appContext, date, TimeZone.getDefault()));
						} else {
							holder.timeView.setText(DateUtils.formatDate(appContext, date, TimeZone.getDefault()));
						}
					} else {
						// The time view stays visible even when empty, so it still counts toward
						// the separator logic below.
						holder.timeView.setVisibility(View.VISIBLE);
						holder.timeView.setText("");
					}
					if (item.shortContent != null && item.shortContent.length() > 0) {
						holder.shortContentView.setText(item.shortContent);
						holder.shortContentView.setVisibility(View.VISIBLE);
					} else {
						holder.shortContentView.setVisibility(View.GONE);
					}
					if (item.avatarUrl != null && item.avatarUrl.length() > 0) {
						Uri uri = Uri.parse(item.avatarUrl);
						holder.avatarView.setImageURI(uri);
					} else {
						if (appContext.themeManager.isDarkTheme()) {
							holder.avatarView.setImageResource(R.drawable.default_avatar_dark);
						} else {
							holder.avatarView.setImageResource(R.drawable.default_avatar_light);
						}
					}
					if (item.closed) {
						holder.closedIcon.setVisibility(View.VISIBLE);
					} else {
						holder.closedIcon.setVisibility(View.GONE);
					}
					if (item.sticky) {
						holder.stickyIcon.setVisibility(View.VISIBLE);
					} else {
						holder.stickyIcon.setVisibility(View.GONE);
					}
					if (item.announcement) {
						holder.announcementIcon.setVisibility(View.VISIBLE);
					} else {
						holder.announcementIcon.setVisibility(View.GONE);
					}
					// Both separators are reset, then chosen by how many of the reply count, view
					// count and time are visible. Reply 3 and views 10 give 3, so both show. Reply
					// 5 and no views give 2 with the time visible, so only breaker2 shows. A count
					// of 1 leaves both hidden.
					holder.breaker.setVisibility(View.GONE);
					holder.breaker2.setVisibility(View.GONE);
					int cnt = 0;
					if (holder.replyCountView.getVisibility() == View.VISIBLE) {
						cnt++;
					}
					if (holder.viewCountView.getVisibility() == View.VISIBLE) {
						cnt++;
					}
					if (holder.timeView.getVisibility() == View.VISIBLE) {
						cnt++;
					}
					if (cnt == 3) {
						holder.breaker.setVisibility(View.VISIBLE);
						holder.breaker2.setVisibility(View.VISIBLE);
					} else if (cnt == 2) {
						if (holder.replyCountView.getVisibility() == View.VISIBLE && holder.viewCountView.getVisibility() == View.VISIBLE && holder.timeView.getVisibility() == View.GONE) {
							holder.breaker.setVisibility(View.VISIBLE);
							holder.breaker2.setVisibility(View.GONE);
						} else {
							holder.breaker.setVisibility(View.GONE);
							holder.breaker2.setVisibility(View.VISIBLE);
						}
					}
					// Reflects the row's flag, which the subscribe toggle flips and reverts on
					// failure.
					if (item.subscribed) {
						holder.subscribeIcon.setVisibility(View.VISIBLE);
					} else {
						holder.subscribeIcon.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
			return view;
		}
	}

	/**
	 * Argument keys for this fragment, readable by other classes in this package, such as the
	 * browse fragment.
	 */
	static final String ARG_MODULE_ID = "ARG_MODULE_ID";
	static final String ARG_FORUM_ID = "ARG_FORUM_ID";
	static final String ARG_DISPLAY_MODE = "ARG_DISPLAY_MODE";
	static final String ARG_USER_NAME = "ARG_USER_NAME";
	static final String ARG_USER_ID = "ARG_USER_ID";
	static final String ARG_SEARCH_QUERY = "ARG_SEARCH_QUERY";
	/**
	 * Must run after onCreate set appContext and onViewCreated set up swipe refresh. Headers and
	 * the footer are added before any setAdapter call in this method.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			Bundle args = getArguments();
			moduleId = args.getLong(ARG_MODULE_ID);
			userName = args.getString(ARG_USER_NAME);
			userId = args.getString(ARG_USER_ID);
			searchQuery = args.getString(ARG_SEARCH_QUERY);
			// The module is activated before its forum collection is read.
			appContext.moduleManager.activateModule(moduleId);

			forumModule = appContext.forumManager.getForumCollection(moduleId);
			displayMode = (DisplayMode) args.getSerializable(ARG_DISPLAY_MODE);
			if (args.containsKey(ARG_FORUM_ID)) {
				forumId = args.getString(ARG_FORUM_ID);
			}
			View rootView = getView();
			emptyView = (TextView) rootView.findViewById(R.id.empty);
			listView = (ObservableListView) rootView.findViewById(R.id.list);
			headerCount = 0;
			// spacer header below the action bar for forum search and main activity
			if (getActivity() instanceof ForumSearchActivity || getActivity() instanceof MainActivity) {
				headerCount = 1;
				int size = 0;
				if(getActivity() instanceof MainActivity) {
					size = 50;
				}
				headerView = new View(getActivity());
				headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DisplayUtils.dpToPx(appContext, size + 4)));
				headerView.setMinimumHeight(getActionBarHeight());
				headerView.setClickable(true);
				listView.addHeaderView(headerView);
			}
			listView.setScrollViewCallbacks(this);
			fab = (FloatingActionButton) rootView.findViewById(R.id.float_action_button);
			try {
				// The theme stores the button color as a string. A parse failure is only logged,
				// and the button keeps its default colors.
				fab.setColorNormal(Color.parseColor(appContext.themeManager.getTheme().FloatActionButtonBgColor));
				fab.setColorPressed(ColorHelper.darken(Color.parseColor(appContext.themeManager.getTheme().FloatActionButtonBgColor), 0.2));
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			// fabEnabled is still false on first creation. onCreateOptionsMenu later sets it and
			// shows or hides the button by display mode.
			if (fabEnabled) {
				fab.setVisibility(View.VISIBLE);
				fab.show(false);
			} else {
				fab.setVisibility(View.GONE);
				fab.hide(false);
			}

			// Without sign-in, the button opens the sign-in screen. Otherwise it opens the
			// new-topic screen with request code 4, which onActivityResult waits for.
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!forumModule.isSignedIn()) {
						Intent intent = new Intent(appContext, ForumSignInActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						appContext.startActivity(intent);
					} else {
						Intent i = new Intent(appContext, ForumNewTopicActivity.class);
						i.putExtra("ARG_MODULE_ID", moduleId);
						i.putExtra("ARG_FORUM_ID", forumId);
						startActivityForResult(i, 4);
					}
				}
			});
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			registerForContextMenu(listView);
			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}
			// click handler
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The spacer header and the loading footer give a null item. Every other
					// position is shifted by headerCount to an adapter index.
					ForumItem item = (ForumItem) parent.getItemAtPosition(position);
					// The loading footer has no item.
					if (item == null) {
						return;
					}
					if (item.type == Type.Forum) {
						openForum(position - headerCount);
					} else {
						openTopic(position - headerCount);
					}
				}
			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// The last row, footer included, is on screen when first plus visible equals
					// total. Example: first 15, visible 6, total 21 starts a load. A new task
					// starts only after an earlier one finished; the first load starts further
					// down.
					if (canLoadMore && visibleItemCount > 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
						// end of list
						if (!loading) {
							if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.FINISHED) {
								loadTask = new LoadTopicsTask();
								loadTask.execute();
							}
						}
					}
				}
			});

			// canLoadMore starts true, so the footer is inflated here for a fresh fragment.
			if (canLoadMore) {
				// add footer
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView);
			}

			// When a task already exists on this instance, a finished one has its adapter attached
			// again and the list or the empty view shown. A running one is left to fill the list
			// itself.
			if (loadTask != null) {
				if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
					// loading completed
					if (adapter != null) {
						if (adapter.getCount() > 0) {
							listView.setAdapter(adapter);
							// we have adapter data loaded from before
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						} else {
							listView.setAdapter(adapter);
							listView.setVisibility(View.GONE);
							// still not get any data, show empty view
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}

			} else {
				loadTask = new LoadTopicsTask();
				loadTask.execute();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 4 with RESULT_FIRST_USER reloads. It clears the rows and restarts from
		// page 0 like a refresh, without checking for a running task.
		if (requestCode == 4 && resultCode == Activity.RESULT_FIRST_USER) {
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
			restartPaging();
			page = -1;
			loadTask = new LoadTopicsTask();
			loadTask.execute();
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// This makes sure that the container activity has implemented
			// the callback interface. If not, it throws an exception
			listener = (OnSubForumSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSubForumSelectedListener");
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returning false for a fragment the user cannot see lets the selection continue to other
		// fragments.
		if(!getUserVisibleHint()) {
			return false;
		}
		// to get the selected item
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		try {
			if (item.getItemId() == R.id.menu_toggle_subscribe) {
				// info.position counts the spacer header, so headerCount is subtracted to reach
				// the adapter index.
				toggleSubscribe(info.position - headerCount);
				return true;
			}
			if (item.getItemId() == R.id.menu_share) {
				shareTopic(info.position - headerCount);
				return true;
			}
			if (item.getItemId() == R.id.menu_jump_to_original_post) {
				return true;
			}
			if (item.getItemId() == R.id.menu_jump_to_first_unread) {
				return true;
			}
			if (item.getItemId() == R.id.menu_jump_to_most_recent) {
				return true;
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return super.onContextItemSelected(item);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setHasOptionsMenu makes the options menu callbacks below run. mainActivity is kept only
		// for a MainActivity host and drives the bottom bar in the scroll callback.
		setHasOptionsMenu(true);
		if (getActivity() instanceof MainActivity) {
			mainActivity = (MainActivity) getActivity();
		}
		
		// appContext is set here because onViewCreated and onActivityCreated both read it.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The long-pressed row's title becomes the menu header. The subscribe action is hidden
			// unless the module is signed in.
			ForumItem topic = adapter.getItem(info.position - headerCount);
			if (topic.title != null) {
				menu.setHeaderTitle(topic.title);
			}
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.forum_topic_context_menu, menu);

			MenuItem item = menu.findItem(R.id.menu_toggle_subscribe);
			if (!forumModule.isSignedIn()) {
				item.setVisible(false);
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.forum_topic_option_menu, menu);
		try {
			MenuItem item = null;
			searchMenuItem = menu.findItem(R.id.menu_search);
			// The branch below sets visibility again. The item ends up visible only when the
			// module is signed in or allows search and the host is MainActivity.
			if (appContext.settingsManager.getSearchMode() == 1) {
				searchMenuItem.setVisible(true);
			}
			if (forumModule.isSignedIn() || forumModule.isSearchEnabled()) {
				// signed in or search allowed, we show search
				searchMenuItem.setVisible(true);
				if (getActivity() instanceof MainActivity) {
					searchView = (SearchView) searchMenuItem.getActionView();
					setupSearchView();
					searchMenuItem.setVisible(true);
				} else {
					searchMenuItem.setVisible(false);
				}
			} else {
				searchMenuItem.setVisible(false);
			}
			item = menu.findItem(R.id.menu_refresh);
			MenuItem item2 = menu.findItem(R.id.menu_new_thread);
			// Browse mode alone shows the new-thread item and the button. It also sets fabEnabled,
			// which the scroll callback checks.
			if (displayMode == DisplayMode.Browse) {
				item2.setVisible(true);
				fabEnabled = true;
				fab.show(false);
			} else {
				item2.setVisible(false);
				fabEnabled = false;
				fab.hide(false);
			}
			
			// Icons are tinted white when the contrast color for the action bar background is
			// white, and grey600 otherwise.
			int contrastColor = ColorHelper.parseContrastColor(appContext.themeManager.getTheme().ActionBarBgColor);
			if (contrastColor == Color.WHITE) {
				item.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, item, com.just.agentweb.R.color.white);
				item2.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, item2, com.just.agentweb.R.color.white);
				searchMenuItem.setIcon(R.drawable.magnify);
				MenuIconTinter.tint(appContext, searchMenuItem, com.just.agentweb.R.color.white);
			} else {
				item.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, item, R.color.grey600);
				item2.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, item2, R.color.grey600);
				searchMenuItem.setIcon(R.drawable.magnify);
				MenuIconTinter.tint(appContext, searchMenuItem, R.color.grey600);
			}

			item = menu.findItem(R.id.menu_toggle_subscribe);
			item.setVisible(false);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent. onViewCreated and onActivityCreated fill it in.
		return inflater.inflate(R.layout.forum_topic_card, null);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Same flow as the floating button: sign in first, or start the new-topic screen with
		// request code 4.
		if (id == R.id.menu_new_thread) {
			if (!forumModule.isSignedIn()) {
				Intent intent = new Intent(appContext, ForumSignInActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				appContext.startActivity(intent);
			} else {
				Intent i = new Intent(appContext, ForumNewTopicActivity.class);
				i.putExtra("ARG_MODULE_ID", moduleId);
				i.putExtra("ARG_FORUM_ID", forumId);
				startActivityForResult(i, 4);
			}
		}
		// Same reload as onRefresh without the spinner, and likewise only when no load is running.
		if (id == R.id.menu_refresh) {
			AsyncTask.Status status = null;
			if (loadTask != null) {
				status = loadTask.getStatus();
			}
			if (loadTask == null || status == AsyncTask.Status.FINISHED) {
				// refresh
				if (this.displayMode == DisplayMode.Subscribed) {
					appContext.forumManager.clearSubscribedTopics(moduleId);
				}
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				restartPaging();
				page = -1;
				loadTask = new LoadTopicsTask();
				loadTask.execute();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_refresh);
		// Refresh is enabled every time the menu is prepared.
		item.setEnabled(true);
		super.onPrepareOptionsMenu(menu);
	}
	@Override
	public void onResume() {
		super.onResume();
		appContext.viewTracker.setCurrentView(ArticleViewType.FeedArticleView);
		// The host's search button expands the search menu item, and it shows only when the search
		// mode setting is 2.
		TextView searchButton = (TextView)getActivity().findViewById(R.id.app_bar_search);
		if(searchButton != null) {
			searchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						searchMenuItem.expandActionView();
					}
				});
				if(appContext.settingsManager.getSearchMode() == 2) {
					searchButton.setVisibility(View.VISIBLE);
					
				} else {
					searchButton.setVisibility(View.GONE);
				}
		}
		
		setMenuVisibility(true);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// Scrolling UP hides the floating button and the bottom bar, and DOWN shows them again.
		// The button is touched only when fabEnabled, which onCreateOptionsMenu sets for Browse
		// mode.
		if (scrollState == ScrollState.UP) {
			if (fabEnabled && !fab.isHidden()) {
				fab.hide(true);
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (fabEnabled && fab.isHidden()) {
				fab.show(true);
			}
		}
		
		// The bottom bar and barManager are shown or hidden together, and only under a
		// MainActivity host.
		if(mainActivity != null) {
			if (scrollState == ScrollState.DOWN) {
				if (mainActivity.isBottomBarHidden()) {
					// show bottom bar
					mainActivity.showBottomBar(null);
					appContext.barManager.show();
				}
			} else if (scrollState == ScrollState.UP) {
				if (!mainActivity.isBottomBarHidden()) {
					// hide bottom bar
					mainActivity.hideBottomBar(null);
					appContext.barManager.hide();
				}
			}	
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// set up refresh
		swipeRefresh = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
		int startMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
		int endMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
		// The spinner appears below the action bar plus 50 dp, between the start and end margins.
		// Pulling works on both the list and the empty view.
		int actionBarHeight = getActionBarHeight() + DisplayUtils.dpToPx(getContext(), 50.0F);
		swipeRefresh.setProgressViewOffset(false, startMargin + actionBarHeight, actionBarHeight + endMargin);
		swipeRefresh.setSwipeableChildren(R.id.list, R.id.empty);
		if (appContext.themeManager.isDarkTheme()) {
			swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
		} else {
			swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_light));
		}
	}
	/**
	 * Required by ObservableScrollViewCallbacks. Only onUpOrCancelMotionEvent reacts to scrolling.
	 */
	@Override
	public void onDownMotionEvent() {
		
	}
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		
	}
}
