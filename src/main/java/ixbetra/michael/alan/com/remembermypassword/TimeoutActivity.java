/*
 * Base activity that subclasses extend to share a lazily built progress dialog, an alert-dialog
 * helper, Firebase sign-in helpers and an optional inactivity logout. A subclass turns the timeout
 * on by setting timeoutEnabled before onResume runs. onResume then starts a countdown, and each
 * user interaction records the time and restarts it. When the countdown ends after a full idle
 * period, the login screen opens with the back stack cleared. The progress dialog is dismissed in
 * onStop, and the timer is cancelled in onDestroy.
 */
package ixbetra.michael.alan.com.remembermypassword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Base activity holding shared dialogs, the progress indicator and the inactivity timeout.
 */
public class TimeoutActivity extends AppCompatActivity {
    public ProgressDialog progressDialog;

    /**
     * Set in onCreate; the timer, started only from onResume, uses it as the launch context.
     */
    private Activity activity;
    /**
     * Inactivity period: 300000 ms is five minutes; the timer ticks every 150000 ms, but onTick
     * does nothing.
     */
    private long timeoutMillis = 300000;
    /**
     * Wall-clock time in ms of the last resume or user interaction, compared in onFinish.
     */
    private long lastActivityTime;
    protected boolean timeoutEnabled = false;

    CountDownTimer inactivityTimer = new CountDownTimer(timeoutMillis, timeoutMillis / 2) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Checks the recorded interaction time rather than trusting the countdown alone;
            // otherwise only the stamp is refreshed.
            if (lastActivityTime + timeoutMillis <= System.currentTimeMillis()) {
                // idle for too long: go back to the login screen
                Intent intent = new Intent(activity, EmailPasswordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                lastActivityTime = System.currentTimeMillis();
            }
        }
    };

    static public void showAlertDialog(Context context, String title, String message, String okButtonText,
            DialogInterface.OnClickListener onOkClickListener) {
        // An empty message shows nothing; with no listener, the OK button just dismisses the
        // dialog.
        if (message.length() > 0) {
            // create alert dialog builder
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            // configure dialog
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setIcon(R.drawable.ic_warning_white_36dp);
            alertDialogBuilder.setMessage(message);
            if (onOkClickListener == null) {
                alertDialogBuilder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                alertDialogBuilder.setPositiveButton(okButtonText, onOkClickListener);
            }
            alertDialogBuilder.setCancelable(true);

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    public String getSignedInUserId() {
        try {
            // Any exception, such as getCurrentUser returning null when no one is signed in,
            // yields null.
            return FirebaseAuth.getInstance().getCurrentUser().getUid();
        } catch (Exception e) {
            return null;
        }
    }


    public void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
        }
    }

    /**
     * Back, here and in onKeyDown, finishes this activity instead of using the default navigation.
     */
    public void onBackPressed() {
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this; //connect activity to base class activity
    }

    protected void onDestroy() {
        super.onDestroy();
        if (timeoutEnabled) {
            if (inactivityTimer != null) inactivityTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onResume() {
        super.onResume();
        if (timeoutEnabled) {
            inactivityTimer.start();
            lastActivityTime = System.currentTimeMillis();
        } else {
            if (inactivityTimer != null) inactivityTimer.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hideProgress();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The time is recorded even with the timeout off; cancel then start restarts the full
        // five-minute countdown.
        lastActivityTime = System.currentTimeMillis();
        if (timeoutEnabled) {
            if (inactivityTimer != null) {
                inactivityTimer.cancel();
                inactivityTimer.start();
            }
        }
    }

    public void showProgress() {
        // Built once and reused; later calls only show it again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }

        progressDialog.show();
    }

    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

}
