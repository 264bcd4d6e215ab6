/*
 * Example, not a test: starts the app under Robolectric (its host here) against the forum server at
 * -Dforum.url, prints what MainActivity's browse list shows and writes a PNG of the screen to
 * target/screen.png.
 */
package app.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.world.breakingnews.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import app.core.data.forum.Forum;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's runner hosts the app's Application and activities on the JVM. Native graphics mode
 * makes draw() paint real pixels, so the PNG shows the rendered screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
   public static void main(String[] args)
   {
      // Lets the example run from a plain java command; JUnitCore.main exits the JVM with the
      // run's result.
      JUnitCore.main(StartApp.class.getName());
   }

   @Test
   public void start() throws Exception
   {
      ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
      // Written and committed synchronously before setupActivity, so MainActivity reads the chosen
      // server when it starts. Without -Dforum.url it falls back to the built-in default.
      app.getSharedPreferences("settings", 0).edit().putString("forum_url", System.getProperty("forum.url", "http://127.0.0.1:8080/")).commit();
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      ListView list = null;
      // Up to 200 rounds, each advancing the paused main looper by 50 ms of virtual time and
      // sleeping 10 ms of real time so background threads can post their results. The loop stops
      // as soon as the list exists and is visible.
      for (int i = 0; i < 200 && (list == null || list.getVisibility() != View.VISIBLE); i++)
      {
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
         Thread.sleep(10);
         list = (ListView) activity.findViewById(R.id.list);
      }
      System.out.println("Title: " + activity.getSupportActionBar().getTitle());
      // getCount includes header and footer views, so this visits only data rows. For example, 1
      // header, 5 forums and 1 footer give a count of 7, and i runs from 1 to 5.
      for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
      {
         // Each data row of the browse list's adapter is cast to Forum.
         System.out.println("  " + ((Forum) list.getAdapter().getItem(i)).name);
      }
      View screen = activity.getWindow().getDecorView();
      // Sized to the decor view's laid-out width and height.
      Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(bitmap));
      // The target directory must already exist, or FileOutputStream throws.
      FileOutputStream out = new FileOutputStream("target/screen.png");
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      out.close();
      System.out.println("Screen written to target/screen.png");
   }
}
