/*
 * Receives push messages and hands them on according to platform version. On Android O and later
 * it schedules a job for MyJobService that carries the message text as the 'msg' extra. On older
 * versions it redirects the same intent to GcmIntentSevice as a wakeful service, which holds a
 * wake lock until that service completes the intent.
 */
package com.mellero.bse.mobile;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            Log.d(App.TAG, "GcmBroadcastReceiver");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(App.TAG, "00000");
                JobScheduler mJobScheduler = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE );
                String msg = intent.getStringExtra("message");

                PersistableBundle bundle = new PersistableBundle();
                bundle.putString("msg",msg);

                // Job id 11 is fixed, so scheduling a new message replaces any pending job with
                // that id, including one that has not run yet. The job waits for any network
                // connection.
                mJobScheduler.schedule( new JobInfo.Builder( 11, new ComponentName(context, MyJobService.class) ).setExtras(bundle).setRequiredNetworkType( JobInfo.NETWORK_TYPE_ANY).build() );

            }else {
                Log.d(App.TAG, "11111");
                ComponentName comp = new ComponentName(context.getPackageName(),GcmIntentSevice.class.getName());
                startWakefulService(context, (intent.setComponent(comp)));
                setResultCode(Activity.RESULT_OK);
            }

        } catch (Exception e) {
            Log.e(App.TAG, "Error(GcmBroadcastReceiver.onReceive):" + e.toString());
        }
    }
}
