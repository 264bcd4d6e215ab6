/*
 * Builds a form screen from the hints a subclass supplies and sends the entered values through
 * that subclass. onCreate reads the module id, adds one EditText per hint in hint order, and wires
 * the button to send. send checks the trimmed values on the main thread, then calls submit off it.
 * The result decides between onSubmitted and an error toast; subclasses that extend onSubmitted
 * should end by calling up, so that the result is still set and the screen closes.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.world.breakingnews.R;

import app.core.common.AsyncTask;
import app.core.service.ForumService;
import app.core.util.ErrorLogger;

/**
 * A plain form for module ARG_MODULE_ID: one field per hint, all required, and a button named after
 * the screen. The form is sent in the background; success sets result 1 and finishes, a failure
 * shows the server's message and stays.
 */
public abstract class ForumFormActivity extends AppCompatActivity
{
   public ApplicationContext appContext;
   /**
    * 0 when the intent carries no ARG_MODULE_ID; subclasses hand it to the forum manager
    * unchanged.
    */
   public long moduleId;
   /**
    * Indexed like getFieldHints, so values[i] in submit is the text of the field that shows hint
    * i.
    */
   public EditText[] fields;

   public abstract int[] getFieldHints();

   /** Sends the filled values; runs in the background. */
   public abstract ForumService.Result<?> submit(String[] values) throws Exception;

   public void onSubmitted(String[] values)
   {
      setResult(RESULT_FIRST_USER);
      finish();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      appContext = (ApplicationContext) getApplicationContext();
      moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
      setContentView(R.layout.forum_form);
      LinearLayout form = (LinearLayout) findViewById(R.id.form);
      int[] hints = getFieldHints();
      fields = new EditText[hints.length];
      for (int i = 0; i < hints.length; i++)
      {
         fields[i] = new EditText(this);
         fields[i].setHint(hints[i]);
         // Hints are compared as resource ids, so only the password string masks its field.
         if (hints[i] == R.string.password)
         {
            fields[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
         }
         // Inserting at index i puts the fields first in the form, in hint order, ahead of any
         // children the layout already has there.
         form.addView(fields[i], i);
      }
      Button submit = (Button) findViewById(R.id.submit);
      submit.setText(getTitle());
      submit.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            send();
         }
      });
   }

   public void send()
   {
      final String[] values = new String[fields.length];
      for (int i = 0; i < fields.length; i++)
      {
         values[i] = fields[i].getText().toString().trim();
         // Because the value is trimmed first, a field holding only spaces counts as empty.
         // Checking stops at the first empty field, so only that field gets the error.
         if (values[i].length() == 0)
         {
            fields[i].setError(getString(R.string.field_required));
            Toast.makeText(this, R.string.field_required, Toast.LENGTH_LONG).show();
            return;
         }
      }
      new AsyncTask<Void, Void, ForumService.Result<?>>()
      {
         @Override
         public ForumService.Result<?> doInBackground(Void... params)
         {
            try
            {
               return submit(values);
            }
            catch (Exception ex)
            {
               // A thrown error becomes null, which onPostExecute reports with the standard
               // message.
               ErrorLogger.log(ex);
               return null;
            }
         }

         @Override
         public void onPostExecute(ForumService.Result<?> result)
         {
            if (result != null && result.success)
            {
               onSubmitted(values);
            }
            else
            {
               // A null or empty server message falls back to the standard error text.
               boolean hasMessage = result != null && result.message != null && result.message.length() > 0;
               Toast.makeText(ForumFormActivity.this, hasMessage ? result.message : getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
            }
         }
      }.execute();
   }
}
