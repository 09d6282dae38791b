/*
 * Adds a status report to an ordered broadcast's result extras. Each delivery builds a Bundle
 * holding statusCode, the receiving app's package name and whether the AppTracker obtained for the
 * context is started. That Bundle is appended to a Parcelable list read from the current result
 * extras, the list is written back, and the result code is set to RESULT_OK. statusCode is set
 * from outside through the static setStatusCode.
 */
package app.net;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class StatsReceiver extends BroadcastReceiver {

   public final AppTracker tracker;
   public int statusCode;

   public StatsReceiver(AppTracker tracker) {
      this.tracker = tracker;
   }

   /**
    * Takes the receiver from args[0] and the Integer from args[1], assigns it and returns the new
    * value. A null args[1] fails on unboxing.
    */
   public static int setStatusCode(Object[] args) {
      return ((StatsReceiver)args[0]).statusCode = (Integer)args[1];
   }

   public StatsReceiver(AppTracker tracker, StatsReceiverAccess access) {
      this(tracker);
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      AppTracker tracker = AppTracker.getInstance(context);
      Bundle result = new Bundle();
      result.putInt(strings_s[4], this.statusCode);
      result.putString(strings_s[2], context.getPackageName());
      boolean started = AppTracker.isStarted(new Object[]{tracker});
      result.putBoolean(strings_s[3], started);
      // Passing true makes Android create an empty Bundle when none exists, so earlier receivers'
      // extras are kept and extended rather than replaced.
      Bundle existingResults = this.getResultExtras(true);
      if(existingResults == null) {
         existingResults = new Bundle();
      }

      // Reusing any list already present lets each receiver in an ordered chain append its own
      // report, so the final result carries one Bundle per receiver.
      ArrayList reports = existingResults.getParcelableArrayList(strings_s[0]);
      if(reports == null) {
         reports = new ArrayList();
      }

      reports.add(result);
      existingResults.putParcelableArrayList(strings_s[1], reports);
      this.setResultExtras(existingResults);
      // Result code and extras reach the next receiver and the final result receiver only when the
      // broadcast was sent as ordered.
      this.setResultCode(Activity.RESULT_OK);
   }

   public static final String[] strings_s;

   static {
      // Decodes five entries in order across two blocks, using the same length-prefixed, seven-key
      // XOR scheme as the table in AppPrefs.
      String[] decoded = new String[5];
      String data = "";
      int end = 32;
      int length = 9;
      int offset = -1;
      int count = 0;
      boolean lastBlock = false;

      // each entry is preceded by its length and masked with a repeating 7-char XOR key
      while(true) {
         int start = offset + 1;
         char[] c = data.substring(start, start + length).toCharArray();

         for(int i = 0; i < c.length; ++i) {
            short key;
            switch(i % 7) {
            case 0:
               key = 79;
               break;
            case 1:
               key = 15;
               break;
            case 2:
               key = 124;
               break;
            case 3:
               key = 31;
               break;
            case 4:
               key = 56;
               break;
            case 5:
               key = 3;
               break;
            default:
               key = 22;
            }

            c[i] = (char)(c[i] ^ key);
         }

         decoded[count++] = CharArrayStrings.internChars(c);
         offset = start + length;
         if(offset < end) {
            length = data.charAt(offset);
            continue;
         }

         if(lastBlock) {
            break;
         }

         data = "";
         end = 21;
         length = 10;
         offset = -1;
         lastBlock = true;
      }

      strings_s = decoded;
   }
}
