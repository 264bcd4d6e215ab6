/*
 * Runs doInBackground on a shared cached thread pool and hands its result to onPostExecute through
 * a Handler on the main looper. execute marks the task RUNNING and calls onPreExecute on the
 * caller's thread. It then checks the cancelled flag once before submitting the work. A second
 * check, made on the main thread, drops the result of a task cancelled in the meantime. The status
 * becomes FINISHED only when that posted runnable runs, or at once if the task was cancelled
 * during onPreExecute.
 */
package app.core.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread between onPreExecute and onPostExecute, which run on the
 * main thread. A task cancelled before its background work starts skips both that work and
 * onPostExecute.
 */
public abstract class AsyncTask<Params, Progress, Result>
{
   public enum Status
   {
      PENDING, RUNNING, FINISHED
   }

   /**
    * A cached pool makes threads as needed and reuses idle ones, so tasks run side by side with no
    * queue limit.
    */
   private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
   private static final Handler MAIN = new Handler(Looper.getMainLooper());

   private volatile Status status = Status.PENDING;
   private volatile boolean cancelled;

   public Status getStatus()
   {
      return status;
   }

   /**
    * Only sets the flag: the argument is ignored, a running doInBackground goes on to the end, and
    * the call returns true every time.
    */
   public boolean cancel(boolean mayInterruptIfRunning)
   {
      cancelled = true;
      return true;
   }

   public void onPreExecute()
   {
   }

   public abstract Result doInBackground(Params... params);

   public void onPostExecute(Result result)
   {
   }

   public void onProgressUpdate(Progress... values)
   {
   }

   @SafeVarargs
   public final AsyncTask<Params, Progress, Result> execute(final Params... params)
   {
      status = Status.RUNNING;
      onPreExecute();
      if (cancelled)
      {
         status = Status.FINISHED;
         return this;
      }
      EXECUTOR.execute(new Runnable()
      {
         public void run()
         {
            final Result result = doInBackground(params);
            MAIN.post(new Runnable()
            {
               public void run()
               {
                  if (!cancelled)
                  {
                     onPostExecute(result);
                  }
                  status = Status.FINISHED;
               }
            });
         }
      });
      return this;
   }
}
