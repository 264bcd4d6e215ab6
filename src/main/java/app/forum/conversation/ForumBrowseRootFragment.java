/*
 * Hosts the forum browsing stack: it provides the frame in which ForumBrowseFragment levels
 * replace each other, creates the first level for the module passed as ModuleId, and registers a
 * back handler with MainActivity on each resume.
 */
package app.forum.conversation;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.world.breakingnews.R;

import app.core.navigation.FragmentBackHandler;
import app.core.util.ErrorLogger;

public class ForumBrowseRootFragment extends Fragment
{
    /**
     * Read in onCreateView, before onActivityCreated posts the child creation that passes it on.
     */
    public long moduleId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try
        {

            // Posted with no delay so the transaction runs after the current lifecycle callback;
            // the isAdded check drops it if the fragment was removed in the meantime.
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    if (!isAdded())
                    {
                        return;
                    }

                    // A tagged child may already exist, because it is retained, so only a missing
                    // one is created; the current browse level is kept.
                    Fragment fragment = getChildFragmentManager().findFragmentByTag("ForumBrowseFragment");
                    if (fragment == null)
                    {
                        // Create new fragment
                        fragment = new ForumBrowseFragment();
                        Bundle args = new Bundle();
                        args.putLong("ModuleId", moduleId);
                        fragment.setArguments(args);
                        fragment.setRetainInstance(true);

                        // Replace previous fragment
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    }
                }
            }, 0);
        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        moduleId = getArguments().getLong("ModuleId");
        return inflater.inflate(R.layout.forum_browse_root, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            setMenuVisibility(true);
            MainActivity mainActivity = (MainActivity) getActivity();
            // Each resume installs a back handler on MainActivity built around this fragment.
            mainActivity.setBackHandler(new FragmentBackHandler(mainActivity, this));

        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }
    }

}
