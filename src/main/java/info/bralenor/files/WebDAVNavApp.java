/*
 * Counts resumed activities to drive the PIN lock. Each resume cancels the pending pause timer,
 * and when no other activity is counted as resumed it may show the PIN dialog. Each pause
 * decrements the count; when it reaches zero, a PinTimeoutTask is scheduled two seconds later.
 * isUnlocked combines the model's lock setting with the static pinUnlocked flag.
 */
package info.bralenor.files;

import android.app.Application;
import android.content.Context;

import info.bralenor.files.dialogs.PinDialog;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.utils.Logger;

import java.util.Timer;

public class WebDAVNavApp extends Application {
   private static WebDAVNavApp instance;
   static Context resumedContext = null;
   private static Timer pauseTimer = null;
   private Context appContext = null;
   PinDialog lockDialog = null;
   private static int resumeCount = 0;
   private static final String LOG_TAG = "BralenorFiles";

   public void onCreate() {
      super.onCreate();
      instance = this;
      this.appContext = this;
      // Set here too, so the PIN check works when a task is restored into another activity.
      AppModel.getInstance().setContext(this);
      resumeCount = 0;
      Logger.enabled = false;
   }

   public void onTerminate() {
      super.onTerminate();
   }

   public static boolean isUnlocked() {
      AppModel model = AppModel.getInstance();
      return !model.isPinLockOn() || pinUnlocked;
   }

   public static void activityResumed(Context context) {
      if (pauseTimer != null) {
         pauseTimer.cancel();
      }

      // A count of 1 or less after the increment means no other activity was counted, for example
      // 0 to 1 when the app comes back to the front.
      ++resumeCount;
      resumedContext = context;
      if (resumeCount <= 1) {
         instance.showLockDialog();
      }

      Logger.info(LOG_TAG, "Resume active count = " + resumeCount);
   }

   public static void activityPaused() {
      --resumeCount;
      resumedContext = null;
      Logger.info(LOG_TAG, "Pause Active count = " + resumeCount);
      // On Android the old activity pauses before the next one resumes, so moving between screens
      // briefly drops the count to 0. The two-second delay lets that next resume cancel the timer
      // first.
      if (resumeCount <= 0) {
         pauseTimer = new Timer();
         pauseTimer.schedule(new PinTimeoutTask(), 2000L);
      }

   }

   public void showLockDialog() {
      AppModel model = AppModel.getInstance();
      // Needs the lock on, the PIN not yet entered and a resumed activity to host the dialog.
      // activityPaused clears resumedContext, so a call made after a pause does nothing.
      if (model.isPinLockOn() && !pinUnlocked && resumedContext != null) {
         String s = model.getPinCode();
         // A dialog is created only when the PIN is non-empty and no lock dialog is currently
         // showing, so at most one is shown.
         if (s != null && s.length() > 0 && (this.lockDialog == null || !this.lockDialog.isShowing())) {
            this.lockDialog = new PinDialog(resumedContext, s);
            this.lockDialog.setOnDismissListener(new PinDialogDismissListener(this));
            this.lockDialog.show();
         }

      }
   }

   /**
    * Static and false until set. isUnlocked and showLockDialog both read it.
    */
   static boolean pinUnlocked;

}
