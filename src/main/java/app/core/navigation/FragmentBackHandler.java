package app.core.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.activity.MainActivity;

/**
 * Back pops the fragment's child back stack while it has entries; then MainActivity leaves.
 */
public class FragmentBackHandler
{
   public final MainActivity activity;
   public final Fragment fragment;

   public FragmentBackHandler(MainActivity activity, Fragment fragment)
   {
      this.activity = activity;
      this.fragment = fragment;
   }

   /** True when Back was used up by popping one entry. */
   public boolean onBackPressed()
   {
      FragmentManager manager = fragment.getChildFragmentManager();
      if (fragment.isAdded() && manager.getBackStackEntryCount() > 0)
      {
         manager.popBackStack();
         return true;
      }
      return false;
   }
}
