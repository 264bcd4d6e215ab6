/*
 * Shows a paged list of one forum module's conversations and lets the user open one, start a new
 * one or refresh the list. onActivityCreated builds the list with a spacer header and a loading
 * footer, then starts a ConversationLoadTask. That task fetches the next page from the forum
 * manager in doInBackground and, on success, grows the shared adapter and advances page. Scrolling
 * to the bottom starts the next task while hasMore holds; a short page clears hasMore and drops
 * the footer. Refresh, or a result from the new-conversation screen, empties the adapter, resets
 * page to -1 and calls restartPaging before loading again, and picking a row hands the
 * conversation to the app's forum state and the host activity.
 */
package app.forum.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.core.common.AsyncTask;
import app.core.common.MenuIconTinter;
import app.core.data.forum.ConversationBox;
import app.core.data.forum.ForumCollection;
import app.core.data.forum.ForumConversation;
import app.core.service.ForumService;
import app.core.util.ColorHelper;
import app.core.util.DateUtils;
import app.core.util.DisplayUtils;
import app.core.util.ErrorLogger;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.world.breakingnews.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ConversationBoxFragment extends Fragment {
    /**
     * Application object, set in onCreate, through which the forum manager, theme manager and
     * forum state are reached.
     */
    public ApplicationContext appContext;
    public ListView listView;
    public TextView emptyView;
    /**
     * Created by the first successful load and kept on the fragment, so onActivityCreated can
     * attach it again when the view is rebuilt.
     */
    public ConversationAdapter adapter;
    public ForumCollection forumModule;

    /**
     * Index of the last page loaded; -1 means none yet, so the next request asks for page 0.
     */
    public int page = -1;
    /**
     * Rows asked for per request, and also the size below which a returned page counts as the
     * last.
     */
    public int pageSize = 20;
    /**
     * Cleared when a page comes back short; while false, onScroll starts no loads and the footer
     * is off the list.
     */
    public boolean hasMore = true;
    /**
     * Read by onScroll as a guard before starting a load; onPostExecute sets it back to false
     * after a successful page.
     */
    public boolean loading = false;
    /**
     * Loading row at the end of the list, inflated only when hasMore is true; onPostExecute
     * removes it and restartPaging adds it back.
     */
    public View footerView;

    /**
     * Module whose conversations are listed, read from the ARG_MODULE_ID argument and passed on to
     * the sign-in and new-conversation screens.
     */
    public long moduleId = 0;

    /**
     * The host activity, cast in onAttach; it receives the module and conversation id of a picked
     * row.
     */
    public OnConversationSelectedListener listener;
    /**
     * Most recent load; its status decides whether scrolling, refresh or a view rebuild may start
     * another one.
     */
    public ConversationLoadTask loadTask;

    public int getActionBarHeight() {
        final TypedValue typedValue = new TypedValue();
        final int[] attr = new int[]{com.just.agentweb.R.attr.actionBarSize};
        // typedValue is fresh, so its data is 0 and actionBarSize is read from the activity's theme. If
        // the attribute is missing, -1 is returned.
        final TypedArray ta = getActivity().obtainStyledAttributes(typedValue.data, attr);
        final int size = ta.getDimensionPixelSize(0, -1);
        ta.recycle();
        return size;
    }

    /**
     * Hides the progress bar once its fade-out ends, so the bar does not come back at full opacity
     * when the view animation finishes.
     */
    public class ProgressFadeListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Load the conversations
     */
    public class ConversationLoadTask extends AsyncTask<Void, Void, ForumService.Result<ConversationBox>> {
        /**
         * Runs on the main thread before the fetch: the empty text is hidden and the progress bar
         * is shown.
         */
        @Override
        public void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            showProgress();
        }

        @Override
        public ForumService.Result<ConversationBox> doInBackground(Void... params) {
            try {
                // Asks for the page after the last one loaded without moving page yet; page only
                // advances in onPostExecute on success, so a failed request is retried with the
                // same number. Example: page is 1, so page 2 is requested.
                int nextPage = page + 1;
                return appContext.forumManager.getConversationBox(moduleId, nextPage, pageSize);
            } catch (Exception ex) {
                // Any exception is logged and turned into a null result, which onPostExecute
                // handles as a failure with the standard error message.
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        public void onPostExecute(ForumService.Result<ConversationBox> result) {
            // The fragment may have been detached while the request ran; getString and getActivity
            // below need an attached host.
            if (!isAdded())
                return;
            if (result == null || !result.success || result.data == null || result.data.conversations == null) {
                // Rows of earlier pages stay on screen.
                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // A non-empty message from the server is shown; otherwise the generic error text
                // is used.
                String message = null;
                if (result != null && result.message != null && result.message.length() > 0)
                    message = result.message;
                else
                    message = getString(R.string.standard_error_message);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            } else {
                page++;
                // The first successful page builds the adapter with the card layout matching the
                // theme. The resource passed as textViewResourceId is not used for rows, because
                // getView inflates layoutResId.
                if (adapter == null) {
                    if (appContext.themeManager.isDarkTheme()) {
                        adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_dark);
                    } else {
                        adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_light);
                    }
                    listView.setAdapter(adapter);
                } else {
                    // Later pages are appended to the same adapter. It can exist without being
                    // attached, for example after a view rebuild, so it is attached here if
                    // needed.
                    adapter.addAll(result.data.conversations);
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                }

                // A short page, for example 13 rows when pageSize is 20, is taken as the last one.
                // From then on onScroll starts no more loads, until a refresh or reload.
                if (result.data.conversations.size() < pageSize) {
                    hasMore = false;
                }

                if (!hasMore) {
                    listView.removeFooterView(footerView);
                }

                // Show list view if there is any item
                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                // After the first page the list moves to the first row below the spacer header.
                if (page == 0) {
                    listView.setSelectionAfterHeaderView();
                }

                loading = false;
                fadeOutProgress();
            }
            fadeOutProgress();
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Paging starts again, with the footer that the last page removed.
     */
    public final void restartPaging() {
        // The footer is only added back when the last page removed it, so it is never on the list
        // twice.
        if (!hasMore) {
            hasMore = true;
            listView.addFooterView(footerView);
        }
    }

    /**
     * Show progress
     */
    public final void showProgress() {
        try {
            // getView() is null when the fragment has no view; the resulting exception is caught
            // and logged.
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Do fade out progress
     */
    public final void fadeOutProgress() {
        try {
            // With no view there is nothing to fade. Otherwise the bar fades out quickly, and
            // ProgressFadeListener sets it to GONE at the end.
            if (getView() != null) {
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                anim.setAnimationListener(new ProgressFadeListener(progressBar));
                progressBar.startAnimation(anim);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public interface OnConversationSelectedListener {
        void onConversationSelected(Long moduleId, String conversationId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnConversationSelectedListener, or attaching fails
            // with a message naming that activity.
            listener = (OnConversationSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnConversationSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_conversation_box, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();

        try {
            // Initializing action bar
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // Get module id from arguments
            moduleId = getArguments().getLong("ARG_MODULE_ID");
            // The module's collection is kept for the signed-in check made when a new conversation
            // is requested.
            forumModule = appContext.forumManager.getForumCollection(moduleId);

            // Initializing List View
            emptyView = (TextView) view.findViewById(R.id.empty);
            emptyView.setVisibility(View.GONE);
            // Empty view text color
            if (appContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
            }
            listView = (ListView) view.findViewById(R.id.list);
            listView.setVisibility(View.GONE);
            {
                // A blank spacer header, as tall as the action bar plus 2 dp, pushes the first row
                // below the bar. It also shifts every row's list position up by one, which
                // openConversation undoes.
                View headerLayout = new View(getActivity());
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DisplayUtils.dpToPx(appContext, 2.0F));
                headerLayout.setLayoutParams(lp);
                headerLayout.setMinimumHeight(getActionBarHeight());
                headerLayout.setClickable(true);
                listView.addHeaderView(headerLayout);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openConversation(position);
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The bottom is reached when the last visible position equals the total count,
                    // which counts the header and footer too. Example: with the first visible item
                    // at 8, 5 visible and 13 in total, 8 + 5 = 13 and a load may start.
                    if (hasMore) {
                        // Check if bottom has been reached
                        if (visibleItemCount > 0 && totalItemCount > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
                            // A new page only starts once the previous task has finished, so loads
                            // run one at a time. loadTask is set by onActivityCreated before any
                            // scroll can reach here.
                            if (!loading && loadTask != null && loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                                loadTask = new ConversationLoadTask();
                                loadTask.execute();
                            }
                        }
                    }
                }
            });

            // Add Footer Loading View
            if (hasMore) {
                // Inflated with the list as parent to get list layout params, but not attached to
                // it; addFooterView attaches it.
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(footerView);
            }

            // A surviving loadTask means the view is being rebuilt on an existing instance. A
            // finished task's adapter is attached again and its count decides between list and
            // empty text; a running task attaches the adapter itself in onPostExecute.
            if (loadTask != null) {
                if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // First creation of the view: loading starts at page 0.
                loadTask = new ConversationLoadTask();
                loadTask.execute();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Open conversation; the list position includes the header view
     */
    public final void openConversation(int position) {
        // Ignore clicks on the header and the loading footer
        if (adapter == null || position < 1 || position > adapter.getCount()) {
            return;
        }
        // Position 1 is the first row because of the header, so one is subtracted: position 3
        // gives item 2. The footer sits at count + 1 and was rejected above.
        ForumConversation con = adapter.getItem(position - 1);
        // Stored before the listener is told, so whatever the listener opens can read the chosen
        // conversation from the forum state.
        appContext.forumState.currentConversation = con;
        listener.onConversationSelected(moduleId, con.id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

        try {
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
            MenuItem pencilMenuItem = menu.findItem(R.id.menu_new_conversation);

            // A white contrast colour means a dark action bar, so the icons are tinted white.
            // Otherwise they get grey600.
            int contrastColor = ColorHelper.parseContrastColor(appContext.themeManager.getTheme().ActionBarBgColor);
            if (contrastColor == Color.WHITE) {
                refreshMenuItem.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, refreshMenuItem, com.just.agentweb.R.color.white);
                pencilMenuItem.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(appContext, pencilMenuItem, com.just.agentweb.R.color.white);
            } else {
                refreshMenuItem.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, refreshMenuItem, R.color.grey600);
                pencilMenuItem.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(appContext, pencilMenuItem, R.color.grey600);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Refresh is always enabled
        menu.findItem(R.id.menu_refresh).setEnabled(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // If the module is not signed in, the sign-in screen is started from the application
            // context with no result expected. Otherwise the new-conversation screen is started
            // for result with request code 8, which onActivityResult checks.
            case R.id.menu_new_conversation: {
                // New Conversation
                if (!forumModule.isSignedIn()) {
                    Intent intent = new Intent(appContext, ForumSignInActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    appContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(appContext, ForumNewConversationActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    startActivityForResult(intent, 8);
                }
                break;
            }
            case R.id.menu_refresh: {
                // Refresh does nothing while a load is still running, so two tasks never append to
                // the same adapter.
                if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // Clear adapter
                    if (adapter != null) {
                        // Clearing the adapter also empties the items list that getView reads,
                        // since both refer to the same list.
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }

                    // Load data
                    page = -1;
                    // page must be back at -1 before the new task runs, because doInBackground
                    // asks for page + 1.
                    restartPaging();
                    loadTask = new ConversationLoadTask();
                    loadTask.execute();
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 8 with RESULT_FIRST_USER from the new-conversation screen reloads the list
        // from page 0, with the same steps as the refresh item.
        if (requestCode == 8 && resultCode == Activity.RESULT_FIRST_USER) {
            // Clear adapter
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }

            // Load data
            page = -1;
            restartPaging();
            loadTask = new ConversationLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds one row's child views; stored as the row's tag so that a recycled row skips the
     * findViewById lookups.
     */
    public class ConversationViewHolder {
        public TextView authorView;
        public TextView timeView;
        public TextView titleView;
        public TextView contentView;
        public SimpleDraweeView iconView;
    }

    public class ConversationAdapter extends ArrayAdapter<ForumConversation> {
        /**
         * The list given to the ArrayAdapter constructor. ArrayAdapter keeps that same list, so
         * its addAll and clear change what getView reads here.
         */
        public List<ForumConversation> items;
        public LayoutInflater inflater;
        /**
         * Row layout, the dark or light card chosen by the theme when the adapter is created.
         */
        public int layoutResId;
        public ApplicationContext appContext;

        public ConversationAdapter(Context context, int textViewResourceId, List<ForumConversation> objects, int layoutResId) {
            super(context, textViewResourceId, objects);
            appContext = (ApplicationContext) context.getApplicationContext();
            this.items = objects;
            this.layoutResId = layoutResId;
            this.inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            try {
                ConversationViewHolder viewHolder;
                // A new row is inflated and its views are cached in a holder; a recycled row
                // reuses the holder from its tag.
                if (view == null) {
                    view = inflater.inflate(layoutResId, null, false);

                    viewHolder = new ConversationViewHolder();
                    viewHolder.authorView = (TextView) view.findViewById(R.id.conversationauthor);
                    viewHolder.timeView = (TextView) view.findViewById(R.id.conversationtime);
                    viewHolder.titleView = (TextView) view.findViewById(R.id.conversationtitle);
                    viewHolder.contentView = (TextView) view.findViewById(R.id.shortcontent);
                    viewHolder.iconView = (SimpleDraweeView) view.findViewById(R.id.usericon);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ConversationViewHolder) view.getTag();
                }
                // Rows are read from items by position; the list's header offset is already
                // removed by ListView.
                ForumConversation con = items.get(position);

                String fromUsername = null;
                // participants maps user ids to per-user maps. Only the author's entry is read,
                // for an icon URL and a username.
                if (con.participants != null) {
                    String iconUrl = null;
                    // The username arrives as bytes and is decoded with the platform default
                    // charset.
                    if (con.participants.containsKey(con.authorId)) {
                        HashMap<String, Object> userMap = (HashMap<String, Object>) con.participants.get(con.authorId);
                        if (userMap.containsKey("icon_url"))
                            iconUrl = (String) userMap.get("icon_url");
                        if (userMap.containsKey("username"))
                            fromUsername = new String((byte[]) userMap.get("username"));
                    }
                    if (iconUrl != null && iconUrl.length() > 0) {
                        Uri uri = Uri.parse(iconUrl);
                        // Fresco loads the avatar from the URL. The view's old controller is
                        // passed in so it can be reused when the row is recycled, and animated
                        // images play on their own.
                        PipelineDraweeControllerBuilder requestBuilder = Fresco.newDraweeControllerBuilder().setUri(uri);
                        requestBuilder.setAutoPlayAnimations(true);
                        requestBuilder.setOldController(viewHolder.iconView.getController());
                        DraweeController controller = requestBuilder.build();
                        viewHolder.iconView.setController(controller);
                    } else {
                        if (appContext.themeManager.isDarkTheme()) {
                            viewHolder.iconView.setImageResource(R.drawable.default_avatar_dark);
                        } else {
                            viewHolder.iconView.setImageResource(R.drawable.default_avatar_light);
                        }
                    }
                }

                // The author id is shown when no username was found.
                String displayName = con.authorId;
                if (fromUsername != null) {
                    displayName = fromUsername;
                }
                viewHolder.authorView.setText(displayName);

                if (con.date != null) {
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    // Conversations from today show only a time, older ones a date, both in the
                    // device's time zone.
                    if (DateUtils.isSameDay(con.date, new Date())) {
                        viewHolder.timeView.setText(DateUtils.formatTime(appContext, con.date, TimeZone.getDefault()));
                    } else {
                        viewHolder.timeView.setText(DateUtils.formatDate(appContext, con.date, TimeZone.getDefault()));
                    }
                } else {
                    // A null date clears the text, so a recycled row does not keep the previous
                    // conversation's time.
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    viewHolder.timeView.setText("");
                }

                if (appContext.themeManager.isDarkTheme()) {
                    viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    viewHolder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    viewHolder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    viewHolder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                } else {
                    viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    viewHolder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    viewHolder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    viewHolder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                }

                // A null or empty title hides the title view entirely rather than leaving a blank
                // line.
                if (con.title != null && con.title.length() > 0) {
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                    viewHolder.titleView.setText(con.title);
                } else {
                    viewHolder.titleView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // If binding throws, the error is logged and the row is returned as far as it was
                // filled in.
                ErrorLogger.log(ex);
            }

            return view;
        }
    }
}
