/*
 * Click handler that starts a barcode scan. It builds an Intent for the journeyapps
 * CaptureActivity with the standard scan action, copies the values put into integrator.b into
 * extras, and launches it for a result. Android then delivers the outcome to that activity's
 * onActivityResult with the request code below. The activity used is the second constructor
 * argument.
 */
package app.quest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.lormetia.beardetector.MainActivity;

import java.util.Iterator;
import java.util.Map;

public class ScanLauncherListener implements View.OnClickListener  {

    public final Activity activity;

      public ScanLauncherListener(MainActivity mainActivity, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        p2.a_2 integrator = new p2.a_2(activity);

          // startActivityForResult returns this code along with the result, so the receiving
          // handler must compare against the same value.
          final int REQUEST_CODE = 49374;

          // With c set to null, the SCAN_FORMATS branch below is skipped, so no format list is
          // sent.
          integrator.c = null;
          // The one-space prompt and camera index 0 reach the scanner as extras through the copy
          // loop below.
          integrator.b.put("PROMPT_MESSAGE"," ");
          integrator.b.put("SCAN_CAMERA_ID", 0);

          // This local shadows the activity field; both the intent and the launch use the object
          // read from integrator.a.
          final Activity activity = integrator.a;
          Class<?> captureActivity = integrator.d;

          // Falls back to CaptureActivity when no capture class is set, and stores it so later
          // reads of d agree.
          if (captureActivity == null) {
              captureActivity = CaptureActivity.class;
              integrator.d = CaptureActivity.class;
          }

              Intent intent = new Intent(activity, captureActivity);
              intent.setAction("com.google.zxing.client.android.SCAN");

              Iterator i;
              if (integrator.c != null) {
                  // Entries would be joined with commas and no spaces; for example, entries A and
                  // B become A,B.
                  StringBuilder joinedByComma = new StringBuilder();
                  i = integrator.c.iterator();
                  String desiredBarcodeFormat;

                  while(i.hasNext()) {
                      desiredBarcodeFormat = (String)i.next();

                      if (joinedByComma.length() > 0) {
                          joinedByComma.append(',');
                      }

                      joinedByComma.append(desiredBarcodeFormat);
                  }

                  intent.putExtra("SCAN_FORMATS", joinedByComma.toString());
              }

              // CLEAR_TOP brings an existing capture screen forward and finishes anything above
              // it, instead of stacking another copy.
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
              i = integrator.b.entrySet().iterator();

              // The outer loop runs only once: after the entries are copied, the scan is launched
              // and break exits.
              while(true) {
                  while(i.hasNext()) {
                      Map.Entry<String, Object> entry = (Map.Entry<String, Object>)i.next();
                      String key = entry.getKey();
                      Object value = entry.getValue();
                      // Each value goes in with the matching typed putExtra, so the receiver can
                      // read it back as the same type. Anything else, including the one-space
                      // prompt string, is stored via toString.
                      if (value instanceof Integer) {
                          intent.putExtra(key, (Integer)value);
                      } else if (value instanceof Long) {
                          intent.putExtra(key, (Long)value);
                      } else if (value instanceof Boolean) {
                          intent.putExtra(key, (Boolean)value);
                      } else if (value instanceof Double) {
                          intent.putExtra(key, (Double)value);
                      } else if (value instanceof Float) {
                          intent.putExtra(key, (Float)value);
                      } else if (value instanceof Bundle) {
                          intent.putExtra(key, (Bundle)value);
                      } else {
                          intent.putExtra(key, value.toString());
                      }
                  }

                  activity.startActivityForResult(intent, REQUEST_CODE);
                  break;
              }
    }
}
