/*
 * Shows a screen for a notification payload that arrives as a Bundle under the FCM extras key of
 * the launching intent. onCreate closes the screen when that Bundle is absent. Otherwise it picks
 * one of three layouts by which text key the payload holds, testing the update, simple-message and
 * new-app keys in that order. Each show method makes its layout visible and sets the toolbar
 * title, using a fixed fallback when the title is missing, then fills its own text views. The
 * update and new-app layouts add a button that opens the Play Store, and every view is found
 * through the cached getViewById.
 */
package xyz.ralveria.apkextractor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import xyz.ralveria.apkextractor.utils.AppConfig;
import xyz.ralveria.apkextractor.utils.AppUtils;

import java.util.HashMap;

public final class FCMHandlerActivity extends AppCompatActivity {

   /**
    * Set in onCreate before any show method runs; the show methods dereference it without a null
    * check.
    */
   private Bundle fcmExtras;
   /**
    * Read by the button listeners at click time to open the Play Store.
    */
   private AppUtils appUtils;
   private HashMap viewCache;

   private final void showSimpleMessage() {
      View messageLayout = this.getViewById(R.id.fcm_simple_msg_layout);
      messageLayout.setVisibility(View.VISIBLE);

      String msgText = this.fcmExtras.getString(AppConfig.Companion.getMessageTextKey());
      String msgTitle = this.fcmExtras.getString(AppConfig.Companion.getMessageTitleKey());
      TextView toolbarTitle = (TextView)this.getViewById(R.id.fcm_handler_toolbar_title);
      String toolbarText = msgTitle;
      // Only the toolbar gets the fallback; for example, a payload with text but no title shows
      // "Important Info" in the toolbar, while the title TextView gets null and so appears empty.
      if(msgTitle == null) {
         toolbarText = "Important Info";
      }

      toolbarTitle.setText(toolbarText);
      TextView textView = (TextView)this.getViewById(R.id.fcm_msg_title);
      textView.setText(msgTitle);
      textView = (TextView)this.getViewById(R.id.fcm_msg_text);
      textView.setText(msgText);
   }

   private final void showNewAppMessage() {
      View newAppLayout = this.getViewById(R.id.fcm_new_app_layout);
      newAppLayout.setVisibility(View.VISIBLE);

      String msgText = this.fcmExtras.getString(AppConfig.Companion.getNewAppTextKey());
      String msgTitle = this.fcmExtras.getString(AppConfig.Companion.getNewAppTitleKey());
      // Declared final so the click listener can capture it; it is null if the payload lacks the
      // package key.
      final String packageName = this.fcmExtras.getString(AppConfig.Companion.getNewAppPackageKey());
      TextView toolbarTitle = (TextView)this.getViewById(R.id.fcm_handler_toolbar_title);
      String toolbarText = msgTitle;
      if(msgTitle == null) {
         toolbarText = "New App";
      }

      toolbarTitle.setText(toolbarText);
      TextView textView = (TextView)this.getViewById(R.id.new_app_title);
      textView.setText(msgTitle);
      textView = (TextView)this.getViewById(R.id.new_app_text);
      textView.setText(msgText);
      ((Button)this.getViewById(R.id.install_new_app_btn)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            appUtils.openPlayStore(packageName);
         }
      });
   }

   /**
    * Same lazy id-to-View cache as in the about screen: a hit skips findViewById, while a null
    * result is stored and looked up again on every call.
    */
   public View getViewById(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(id));
      if(view == null) {
         view = this.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   /**
    * Unlike the new-app case, the button here ignores the payload and always opens one fixed
    * package name.
    */
   private final void showAppUpdateMessage() {
      View updatesLayout = this.getViewById(R.id.fcm_app_updates_layout);
      updatesLayout.setVisibility(View.VISIBLE);

      String updateText = this.fcmExtras.getString(AppConfig.Companion.getUpdateTextKey());
      String updateTitle = this.fcmExtras.getString(AppConfig.Companion.getUpdateTitleKey());
      TextView toolbarTitle = (TextView)this.getViewById(R.id.fcm_handler_toolbar_title);
      String toolbarText = updateTitle;
      if(updateTitle == null) {
         toolbarText = "App Update";
      }

      toolbarTitle.setText(toolbarText);
      TextView textView = (TextView)this.getViewById(R.id.update_title);
      textView.setText(updateTitle);
      textView = (TextView)this.getViewById(R.id.update_text);
      textView.setText(updateText);
      ((Button)this.getViewById(R.id.update_app_btn)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            appUtils.openPlayStore("com.example.apkextractor");
         }
      });
   }

   @Override
   @SuppressLint({"CommitPrefEdits"})
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_fmc_handler);
      this.appUtils = new AppUtils(this);
      Intent intent = this.getIntent();
      Bundle intentExtras;
      Object data;
      // A null intent, missing extras or a missing key all leave data null, which leads to finish
      // below.
      if(intent != null && (intentExtras = intent.getExtras()) != null) {
         data = intentExtras.get(AppConfig.Companion.getFcmExtrasKey());
      } else {
         data = null;
      }

      if(data != null) {
         // The cast assumes the stored value is a Bundle; any other type throws ClassCastException
         // here.
         this.fcmExtras = (Bundle)data;

         // Show the layout that matches the kind of notification payload
         if(this.fcmExtras.containsKey(AppConfig.Companion.getUpdateTextKey())) {
            this.showAppUpdateMessage();
         } else {
            if(this.fcmExtras.containsKey(AppConfig.Companion.getMessageTextKey())) {
               this.showSimpleMessage();
            } else {
               // When none of the three keys is present, no layout becomes visible and only the
               // back button is wired.
               if(this.fcmExtras.containsKey(AppConfig.Companion.getNewAppTextKey())) {
                  this.showNewAppMessage();
               }
            }
         }

         ((ImageView)this.getViewById(R.id.fcm_handler_nav_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               FCMHandlerActivity.this.finish();
            }
         });
      } else {
         // With no payload the screen closes at once, before the back listener is set.
         this.finish();
      }

   }
}
