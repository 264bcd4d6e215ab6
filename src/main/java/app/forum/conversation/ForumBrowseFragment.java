/*
 * Shows one level of a forum module's hierarchy as a list and moves deeper from it.
 * onActivityCreated reads the module and an optional forum id from the arguments and starts
 * LoadForumsTask. The task fetches configuration and forums in the background only when the shared
 * ForumCollection has none. onPostExecute then filters that collection by parent id into items and
 * binds ForumAdapter. A tap goes through openItem either to an external URL or to openForum, which
 * pushes a topic list or another instance of this fragment into the parent fragment's frame. Menu
 * refresh and pull-to-refresh both wipe cached data and run the task again.
 */
package app.forum.conversation;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableListView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.world.breakingnews.R;

import app.core.common.AsyncTask;
import app.core.common.MenuIconTinter;
import app.core.common.TitleFormatter;
import app.core.data.forum.Forum;
import app.core.data.forum.ForumCollection;
import app.core.model.types.DisplayMode;
import app.core.util.ColorHelper;
import app.core.util.DisplayUtils;
import app.core.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public class ForumBrowseFragment extends Fragment
   implements
      SearchView.OnQueryTextListener,
      SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener,ObservableScrollViewCallbacks
{
   /**
    * Created on the thread that builds the fragment, the main thread, so onRefresh's delayed
    * spinner reset runs on the UI thread.
    */
   public final Handler          handler         = new Handler();
   /**
    * Parent id whose children are listed; "-1" means the module root, and onPostExecute may
    * replace it with the top-level parent id it detects.
    */
   public String                 forumId         = "-1";
   /**
    * Forum this level was opened from, or null at the root; it titles the action bar and, when it
    * is not a category, heads the list.
    */
   public Forum                  selectedForum   = null;
   /**
    * Forum data the forum manager holds for moduleId; both refresh paths set its forums to null so
    * the task fetches again.
    */
   public ForumCollection        moduleData;
   public Module                 module;
   public ForumAdapter           adapter;
   /**
    * Adapter index of the last tapped row, which is the list position minus the header row.
    */
   public int                    selectedIndex;
   public ApplicationContext     context;
   public MenuItem               searchMenuItem  = null;
   /**
    * Kept while the instance is retained, so onActivityCreated can reuse a finished task's adapter
    * instead of loading again.
    */
   public LoadForumsTask         loadTask;
   public ObservableListView             listView;
   public TextView               emptyView;
   /**
    * Read from the ModuleId argument; it keys every forum manager call and the search intent.
    */
   public long                   moduleId;
   public MainActivity           mainActivity;
    public MultiSwipeRefreshLayout swipeRefresh;
   public SearchView             searchView;
   /**
    * The same list object the adapter is built on; it is cleared and refilled on each successful
    * load.
    */
   public List<Forum>            items;
   /**
    * Blank, clickable spacer at list position 0 that keeps the first row below the overlaid
    * toolbar.
    */
   public View                   headerView;

   /**
    * Declares no methods; onAttach only requires the host activity to implement it.
    */
   public interface ForumSelectedListener
   {
   }

   /**
    * Row views are cached through setTag so recycled rows skip findViewById.
    */
   public class ViewHolder
   {
      public ImageView icon;
      public TextView  title;
   }

   /**
    * Loads off the UI thread, then rebuilds the list; onPreExecute and onPostExecute touch views,
    * so both expect the fragment's view to exist.
    */
   public class LoadForumsTask extends AsyncTask<Void, Void, Boolean>
   {

      @Override
      public Boolean doInBackground(Void... params)
      {
         try
         {
            // Fetches only when nothing is cached; otherwise the task returns true at once and
            // onPostExecute rebuilds the list from the existing data.
            if ((moduleData.forums == null) || (moduleData.forums.size() == 0))
            {
               context.forumManager.prepare(moduleId);

               // Configuration is loaded once per collection; login comes first, only when the
               // manager reports no session, using the account stored for this module.
               if (moduleData.config == null)
               {
                  if (!context.forumManager.isLoggedIn())
                  {
                     String username = context.accountManager.getUsername(moduleData);
                     String password = context.accountManager.getPassword(moduleData);
                     context.forumManager.login(username, password);
                  }
                  context.forumManager.loadConfig(moduleId);
               }
               context.forumManager.loadForums(moduleId);
            }
         }
         catch (Exception ex)
         {
            // Any failure, login included, ends as false, so onPostExecute shows the empty view
            // and an error toast.
            ErrorLogger.log(ex);
            return false;
         }
         return true;
      }

      @Override
      public void onPreExecute()
      {
         // Hides the empty view before showing progress so an earlier failure does not stay on
         // screen during the reload.
         emptyView.setVisibility(View.GONE);
         showProgress();
      }

      @Override
      public void onPostExecute(Boolean result)
      {
         // A null result counts as a failure too.
         if ((result == null) || (!result))
         {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // The user may have left the list while it loaded; a detached fragment has no text.
            if (isAdded())
            {
               Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
            }
         }
         else
         {
            try
            {
               // Add forum items
               if (items == null)
               {
                  items = new ArrayList<Forum>();
               }
               else
               {
                  items.clear();
               }

               // A selectable forum that also has children heads its own list; tapping that row
               // passes an id equal to forumId, which openForum treats as a request for its topic
               // list.
               if ((selectedForum != null) && (!selectedForum.isCategory))
               {
                  items.add(selectedForum);
               }

               // Keeps only the direct children of the current level, compared by string id.
               for (Forum forum : moduleData.forums)
               {
                  if (forum.parentId.equals(forumId))
                  {
                     items.add(forum);
                  }
               }

               // Nothing under the default root: use the first parent id that matches no forum
               if (forumId.equals("-1") && (moduleData.forums.size() > 0) && (items.size() == 0))
               {
                  // Example: with forums A (id "1", parent "0") and B (id "2", parent "1"), A's
                  // parent "0" matches no id, so forumId becomes "0" and A is listed. The first
                  // such forum in collection order wins, and the outer loop stops there.
                  for (Forum forum1 : moduleData.forums)
                  {
                     boolean found = false;
                     for (Forum forum2 : moduleData.forums)
                     {
                        if (forum1.parentId.equals(forum2.id))
                        {
                           found = true;
                           break;
                        }
                     }

                     if (!found)
                     {
                        forumId = forum1.parentId;
                        for (Forum forum2 : moduleData.forums)
                        {
                           if (forum2.parentId.equals(forumId))
                           {
                              items.add(forum2);
                           }
                        }
                        break;
                     }
                  }
               }

               // Set Adapter
               adapter = new ForumAdapter(context, R.layout.forum_browse, items, R.layout.forum_browse_item);
               // The adapter wraps items directly, so with the header spacer at position 0 an
               // adapter index equals the list position minus one.
               listView.setAdapter(adapter);
               // The menu reads the module's flags, which this load may have just fetched.
               if (isAdded())
               {
                  getActivity().invalidateOptionsMenu();
               }
               // getCount does not include the header row, so an empty level shows the empty view
               // even though the list still holds its spacer.
               if ((adapter == null) || (adapter.getCount() == 0))
               {
                  emptyView.setVisibility(View.VISIBLE);
                  listView.setVisibility(View.GONE);
               }
               else
               {
                  emptyView.setVisibility(View.GONE);
                  listView.setVisibility(View.VISIBLE);
               }
            }
            catch (Exception ex)
            {
               // An error while building rows leaves the same state as a failed load: empty view
               // and toast.
               emptyView.setVisibility(View.VISIBLE);
               listView.setVisibility(View.GONE);
               if (isAdded())
               {
                  Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
               }
            }

         }

         // Runs on every outcome so the progress bar shown in onPreExecute always fades out.
         hideProgress();
      }

      @Override
      public void onProgressUpdate(Void... values)
      {

      }

   }

   /**
    * Builds each row from layoutResId rather than the resource passed to the superclass, and tints
    * title and icon by theme and access.
    */
   public class ForumAdapter extends ArrayAdapter<Forum>
   {
      public ApplicationContext context;
      public LayoutInflater     inflater;
      public List<Forum>        items;
      public int                layoutResId;

      public ForumAdapter(Context context, int textViewResourceId, List<Forum> items, int layoutResId)
      {
         super(context, textViewResourceId, items);
         // Cast to ApplicationContext to reach its theme manager while binding rows.
         this.context = (ApplicationContext) context.getApplicationContext();
         this.items = items;
         this.layoutResId = layoutResId;
         this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         View v = convertView;
         try
         {
            ViewHolder holder;
            if (v == null)
            {
               // Only new rows are inflated here; recycled rows already carry a ViewHolder in
               // their tag.
               v = inflater.inflate(layoutResId, null, false);
               holder = new ViewHolder();
               holder.icon = (ImageView) v.findViewById(com.just.agentweb.R.id.icon);
               holder.title = (TextView) v.findViewById(com.just.agentweb.R.id.title);
               v.setTag(holder);
            }
            else
            {
               holder = (ViewHolder) v.getTag();
            }

            Forum forum = items.get(position);
            holder.title.setText(forum.name);
            // Rows get the dimmer footer color only when the module is access-controlled, login is
            // enabled and the forum is not accessible. Example: with login disabled a forum whose
            // isAccessible is false still gets the full title color.
            if (context.themeManager.isDarkTheme())
            {
               if ((!moduleData.isAccessControlled()) || (!moduleData.isLoginEnabled()) || (forum.isAccessible))
               {
                  holder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                  holder.icon.setColorFilter(context.getResources().getColor(R.color.theme_dark_title));
               }
               else
               {
                  holder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
                  holder.icon.setColorFilter(
                          context.getResources().getColor(R.color.theme_dark_footer));
               }
            }
            else
            {
               if ((!moduleData.isAccessControlled()) || (!moduleData.isLoginEnabled()) || (forum.isAccessible))
               {
                  holder.title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                  holder.icon.setColorFilter(context.getResources().getColor(R.color.theme_light_title));
               }
               else
               {
                  holder.title.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
                  holder.icon.setColorFilter(
                          context.getResources().getColor(R.color.theme_light_footer));
               }
            }
         }
         catch (Exception ex)
         {
            // Binding errors are logged, and the possibly half-bound row is still returned.
            ErrorLogger.log(ex);
         }
         return v;
      }
   }

   /**
    * An animation does not change a view's visibility by itself, so the bar is set to GONE when
    * the fade-out ends; otherwise it would show again at full opacity.
    */
   public class ProgressHideListener implements Animation.AnimationListener
   {
      public ProgressBar progressBar;

      public ProgressHideListener(ProgressBar progressBar)
      {
         this.progressBar = progressBar;
      }

      @Override
      public void onAnimationStart(Animation animation)
      {
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }

      @Override
      public void onAnimationEnd(Animation animation)
      {
         progressBar.setVisibility(View.GONE);
      }
   }

   /**
    * Resolves the theme's actionBarSize attribute in pixels, or returns -1 when it cannot be
    * resolved; the TypedArray is recycled after the read.
    */
   public int getActionBarHeight() {
      final TypedValue tv = new TypedValue();
      final int[] attrs = new int[] { com.just.agentweb.R.attr.actionBarSize };
      final TypedArray ta = getActivity().obtainStyledAttributes(tv.data, attrs);
      final int actionBarHeight = ta.getDimensionPixelSize(0, -1);
      ta.recycle();
      return actionBarHeight;
   }

   /**
    * Throws a ClassCastException with a readable message when the host activity does not implement
    * ForumSelectedListener; the cast result is not kept.
    */
   @Override
   public void onAttach(Activity activity)
   {
      super.onAttach(activity);

      try
      {
         ForumSelectedListener listener = (ForumSelectedListener) activity;
      }
      catch (ClassCastException e)
      {
         throw new ClassCastException(activity.toString() + " must implement ForumSelectedListener");
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Inflated without a parent; the framework attaches the returned view to the container.
      return inflater.inflate(R.layout.forum_browse, null);
   }

   /**
    * Needs context from onCreate and the view from onCreateView, so it must run after both; any
    * failure, such as missing arguments, is logged and stops the setup.
    */
   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);

      try
      {

         // Get Arguments
         Bundle args = getArguments();
         moduleId = args.getLong("ModuleId");
         module = context.moduleManager.getModule(moduleId);
         moduleData = context.forumManager.getForumCollection(moduleId);
         // Arguments without ForumId open the module root.
         if (args.containsKey("ForumId"))
         {
            forumId = args.getString("ForumId");
            selectedForum = context.forumManager.getForum(moduleId, forumId);
         }
         else
         {
            forumId = "-1";
            selectedForum = null;
         }

         // init
         View v = getView();
         listView = (ObservableListView) v.findViewById(R.id.list);

          // Padding view for toolbar
          headerView = new View(getActivity());
          // Spacer height is the action bar height plus 54dp. It is added before any setAdapter
          // call, whether here below or in onPostExecute.
          headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight()+ DisplayUtils.dpToPx(context, 54)));
          headerView.setMinimumHeight(getActionBarHeight());
          headerView.setClickable(true);
          listView.addHeaderView(headerView);


          // Stays hidden until a load decides between the list and the empty view.
          listView.setVisibility(View.GONE);
          listView.setScrollViewCallbacks(this);
         emptyView = (TextView) v.findViewById(R.id.empty);
         emptyView.setVisibility(View.GONE);
         if (context.themeManager.isDarkTheme()){
            emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
         }else {
            emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
         }
         // on item click event
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
         {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
               // Position 0 is the header spacer, so list position 1 maps to adapter index 0.
               selectedIndex = position-1;
               openItem(selectedIndex);
            }
         });

         // load
         if (loadTask == null)
         {
            loadTask = new LoadForumsTask();
            loadTask.execute();
         }
         else if (loadTask.getStatus() == AsyncTask.Status.FINISHED)
         {
            if (adapter != null)
            {
               if (adapter.getCount() > 0)
               {
                  listView.setAdapter(adapter);
                  listView.setVisibility(View.VISIBLE);
                  emptyView.setVisibility(View.GONE);
               }
               else
               {
                  listView.setAdapter(adapter);
                  listView.setVisibility(View.GONE);
                  emptyView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               // The adapter stays null while no load has succeeded, so the empty view is shown.
               listView.setAdapter(adapter);
               listView.setVisibility(View.GONE);
               emptyView.setVisibility(View.VISIBLE);
            }
         }
         setUserVisibleHint(true);
      }
      catch (Exception ex)
      {
         ErrorLogger.log(ex);
      }

   }

   /**
    * Takes the host as MainActivity and keeps the application context; every later callback relies
    * on context being set here.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Enable action bar menu
      setHasOptionsMenu(true);

      // The host must be MainActivity, or this cast throws.
      mainActivity = (MainActivity) getActivity();
      context = (ApplicationContext) getActivity().getApplicationContext();

   }

   /**
    * Runs again after each invalidateOptionsMenu call from onPostExecute, so the menu follows the
    * flags from the latest load.
    */
   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
   {
      super.onCreateOptionsMenu(menu, inflater);

      // Inflate menu items
      inflater.inflate(R.menu.forum_browse_option_menu, menu);

      try
      {
         // Get Menu Refresh Item
         MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);

         // Get Search Menu Item
         searchMenuItem = menu.findItem(R.id.menu_search);

         // Search mode
         if (context.settingsManager.getSearchMode() == 1)
         {
            searchMenuItem.setVisible(true);
         }
         // Search is hidden only when the module allows neither search nor login; otherwise the
         // SearchView is set up and sends its query events to this fragment.
         if (!moduleData.isSearchEnabled() && !moduleData.isLoginEnabled())
         {
            searchMenuItem.setVisible(false);
         }
         else
         {
            searchMenuItem.setVisible(true);
            searchView = (SearchView) searchMenuItem.getActionView();
            setupSearchView();
         }

         // Change icons color
         if (ColorHelper.parseContrastColor(context.themeManager.getTheme().ActionBarBgColor) == Color.WHITE)
         {
            refreshMenuItem.setIcon(R.drawable.refresh);
            MenuIconTinter.tint(context, refreshMenuItem, com.just.agentweb.R.color.white);
            searchMenuItem.setIcon(R.drawable.magnify);
            MenuIconTinter.tint(context, searchMenuItem, com.just.agentweb.R.color.white);
         }
         else
         {
            refreshMenuItem.setIcon(R.drawable.refresh);
            MenuIconTinter.tint(context, refreshMenuItem, R.color.grey600);
            searchMenuItem.setIcon(R.drawable.magnify);
            MenuIconTinter.tint(context, searchMenuItem, R.color.grey600);
         }
      }
      catch (Exception ex)
      {
         ErrorLogger.log(ex);
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      switch (item.getItemId())
      {

         case R.id.menu_refresh:
            // Clear Cache
            context.forumManager.clearCache(moduleId);
            context.forumManager.clearData(moduleId);
            moduleData.forums = null;

            // Refresh
            if ((loadTask == null) || (loadTask.getStatus() == AsyncTask.Status.FINISHED))
            {
               loadTask = new LoadForumsTask();
               loadTask.execute();
            }
            break;

      }
      // Returns the superclass result, so the refresh item is not reported as consumed here.
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onPrepareOptionsMenu(final Menu menu)
   {
      super.onPrepareOptionsMenu(menu);
   }

   @Override
   public void onPause()
   {
      super.onPause();
   }

   @Override
   public void onResume()
   {
      super.onResume();

      try
      {
         setMenuVisibility(true);
         // Setting the title on every resume restores this level's title when back navigation
         // returns to it.
         updateTitle();

         // SearchView Text
         TextView appBarSearchTextView = (TextView) getActivity().findViewById(R.id.app_bar_search);
         appBarSearchTextView.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               searchMenuItem.expandActionView();
            }
         });

         // Search mode
         if (context.settingsManager.getSearchMode() == 2)
         {
            appBarSearchTextView.setVisibility(View.VISIBLE);
         }
         else
         {
            appBarSearchTextView.setVisibility(View.GONE);
         }

      }
      catch (Exception ex)
      {
         ErrorLogger.log(ex);
      }
   }

   /**
    * A non-category forum without children, or a forum whose id equals prevForumId, opens
    * ForumTopicFragment; any other forum opens a new ForumBrowseFragment. Both replace
    * forum_browse_root_frame in the parent fragment's child manager and join the back stack, so
    * this fragment must be nested in a parent that owns that frame. Example: tapping the heading
    * row of forum "7" passes "7" as both ids, so its topics open even though it has sub-forums. An
    * unknown id returns without navigating.
    */
   public void openForum(Long forumModuleId,
                         String newForumId,
                         String prevForumId)
   {
      ForumCollection moduleData = context.forumManager.getForumCollection(forumModuleId);
      Forum forum = context.forumManager.getForum(forumModuleId, newForumId);
      if (forum == null)
      {
         return;
      }

      boolean hasSubForum = false;
      if (!forum.isCategory)
      {
         for (Forum f : moduleData.forums)
         {
            if (f.parentId.equals(newForumId))
            {
               hasSubForum = true;
               break;
            }
         }
      }

      if ((!forum.isCategory && !hasSubForum) || newForumId.equals(prevForumId))
      {
         // open a topic list
         Fragment fragment = new ForumTopicFragment();
         // The topic fragment uses ARG_ keys; the browse branch below uses ForumId and ModuleId,
         // the keys onActivityCreated reads.
         Bundle args = new Bundle();
         args.putString("ARG_FORUM_ID", newForumId);
         args.putLong("ARG_MODULE_ID", forumModuleId);
         args.putSerializable("ARG_DISPLAY_MODE", DisplayMode.Browse);
         fragment.setArguments(args);

         // Replace previous fragment
         FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
         ft.replace(R.id.forum_browse_root_frame, fragment, "ForumTopicFragment");
         ft.addToBackStack("ForumTopicFragment");
         ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
         ft.commit();
      }
      else
      {
         // open the sub-forum list
         Fragment fragment = new ForumBrowseFragment();
         Bundle args = new Bundle();
         args.putString("ForumId", newForumId);
         args.putLong("ModuleId", forumModuleId);
         fragment.setArguments(args);

         // Replace previous fragment
         FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
         ft.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
         ft.addToBackStack("ForumBrowseFragment");
         ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
         ft.commit();
      }
   }

   /**
    * position is an adapter index, not a list position. A forum carrying a valid URL opens it
    * through the application context instead of navigating.
    */
   public final void openItem(int position)
   {
      Forum forum = adapter.getItem(position);
      try
      {
         if ((forum.url != null) && (forum.url.length() > 0) && (URLUtil.isValidUrl(forum.url)))
         {
            context.openUrl(forum.url);
         }
         else
         {
            openForum(moduleId, forum.id, this.forumId);
         }
      }
      catch (Exception ex)
      {
         ErrorLogger.log(ex);
      }
   }

   /**
    * Uses the module name at the root and the forum name below it, colored across the whole string
    * with the contrast color of the action bar background. Exceptions without a message are not
    * logged.
    */
   public void updateTitle()
   {
      try
      {
         SpannableString s;
         if (selectedForum == null)
         {
            s = new SpannableString(TitleFormatter.format(context, module.getName()));
         }
         else
         {
            s = new SpannableString(TitleFormatter.format(context, selectedForum.name));
         }
         s.setSpan(new ForegroundColorSpan(ColorHelper.getContrastColor(Color.parseColor(context.themeManager.getTheme().ActionBarBgColor))), 0,
               s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

         // Set action bar title
         ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(s);
      }
      catch (Exception ex)
      {
         if (ex.getMessage() != null)
         {
            ErrorLogger.log(ex);
         }
      }
   }

   /**
    * Links the SearchView to the host activity's searchable configuration when the search service
    * is available, and routes submit and close events to this fragment.
    */
   public final void setupSearchView()
   {
      try
      {
         // Hint
         searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
         searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
         searchView.setIconifiedByDefault(true);
         searchView.setQueryHint(getString(R.string.search));
         SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
         if (searchManager != null)
         {
            SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
            searchView.setSearchableInfo(info);
         }
         searchView.setOnQueryTextListener(this);
         searchView.setOnCloseListener(this);
      }
      catch (Exception ex)
      {
         ErrorLogger.log(ex);
      }
   }

   /**
    * Hands the query to ForumSearchActivity with this module's id and collapses the expanded
    * search; returning true tells the SearchView the submit is handled.
    */
   @Override
   public boolean onQueryTextSubmit(String query)
   {
      // launch Search
      Intent intent = new Intent(context, ForumSearchActivity.class);
      intent.putExtra("ARG_MODULE_ID", moduleId);
      intent.putExtra("ARG_SEARCH_QUERY", query);
      context.startActivity(intent);
      if ((searchMenuItem != null) && (searchMenuItem.isActionViewExpanded()))
      {
         searchMenuItem.collapseActionView();
      }

      return true;
   }

   @Override
   public boolean onQueryTextChange(String newText)
   {
      // False leaves text changes to the SearchView's default handling; a search starts only on
      // submit.
      return false;
   }

   @Override
   public boolean onClose()
   {
      return false; // will let the search view take care of this
   }

   /**
    * Skipped when the view is gone, since the task can finish after the fragment's view was
    * destroyed.
    */
   public final void hideProgress()
   {
      try
      {
         if (getView() != null)
         {
            ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);

            fadeOut.setAnimationListener(new ProgressHideListener(progress));

            progress.startAnimation(fadeOut);
         }
      }
      catch (Exception ex)
      {
         ErrorLogger.log(ex);
      }
   }

   public final void showProgress()
   {
      try
      {
         // Errors here, such as a missing view, are logged rather than thrown.
         ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
         progress.setVisibility(View.VISIBLE);
      }
      catch (Exception ex)
      {
         ErrorLogger.log(ex);
      }
   }

    /**
     * Runs before onActivityCreated and relies on context from onCreate for the theme check.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefresh = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefresh.setSwipeableChildren(R.id.list, R.id.empty);

        int startMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
        int endMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);

        // The spinner clears the toolbar: the action bar height plus 50dp, then plus the start
        // margin and the end margin for its two positions.
        int actionbar = getActionBarHeight() + DisplayUtils.dpToPx(getContext(), 50);
        swipeRefresh.setProgressViewOffset(false, actionbar+ startMargin, actionbar + endMargin);

        if (context.themeManager.isDarkTheme()){
            swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
        }else {
            swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_light));
        }
    }

    /**
     * The spinner stops after one second whatever the load does, because the load reports progress
     * through the fragment's own progress bar.
     */
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                swipeRefresh.setRefreshing(false);
            } }, 1000);

        try {

            context.forumManager.clearCache(moduleId);
            context.forumManager.clearData(moduleId);
            moduleData.forums = null;

            // Refresh
            if ((loadTask != null) && (loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
                loadTask = new LoadForumsTask();
                loadTask.execute();
            }
        }catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }

    }


   @Override
   public void onDownMotionEvent() {

   }

   /**
    * Hides the toolbar and the bar manager's bars when a gesture ends scrolling up, and shows them
    * when it ends scrolling down; the visibility checks avoid repeating the same call.
    */
   @Override
   public void onUpOrCancelMotionEvent(ScrollState scrollState) {
      if (scrollState == ScrollState.UP) {
         if (mainActivity.isToolbarVisible()) {
            mainActivity.hideToolbar(null);
            context.barManager.hide();
         }
      } else if (scrollState == ScrollState.DOWN) {
         if (!mainActivity.isToolbarVisible()) {

            mainActivity.showToolbar(null);
            context.barManager.show();
         }
      }
   }

   @Override
   public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

   }
}
