/*
 * Lets the user report another user by tapping one of three reasons, and the visible text of the
 * tapped reason is what gets sent. A tap shows the progress bar and POSTs the reported id, the
 * reason, and the signed-in user's id and session key. Success and failure each hide the bar, show
 * a toast and close the dialog.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.CustomToast2;
import app.util.UserPrefs;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class ReportUserDialog extends Dialog {
    final Context context;
    final UserPrefs session;

    final String userId;
    ProgressBar progressBar;

    public ReportUserDialog(Context context, String userId) {
        super(context);
        this.userId = userId;
        this.context = context;
        this.session = new UserPrefs(context);
    }

    /**
     * The reason sent is the view's displayed text, so changing a label string also changes what
     * the server receives.
     */
    private void onReason1Clicked(TextView reason1, View v) {
        sendReport(reason1.getText().toString());
    }

    private void onReason2Clicked(TextView reason2, View v) {
        sendReport(reason2.getText().toString());
    }

    private void onReason3Clicked(TextView reason3, View v) {
        sendReport(reason3.getText().toString());
    }

    private void onReportSuccess(String response) {
        progressBar.setVisibility(View.GONE);
        CustomToast2.makeToast(context, context.getString(R.string.report_sent), Toast.LENGTH_LONG).show();
        dismiss();
    }

    private void onReportError(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        CustomToast2.makeToast(context, context.getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
        dismiss();
    }

    private void sendReport(String selectedReason) {
        // The visible progress bar serves as the in-flight flag, so further taps are ignored until
        // a response arrives and the bar is hidden.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            // A new request queue is created for every report rather than shared.
            RequestQueue queue = Volley.newRequestQueue(context);
            Request<String> request = new StringRequest(Request.Method.POST, "https://api.example/app/report_user_script.php",
                    this::onReportSuccess,
                    this::onReportError) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", userId);
                    params.put("report_reason", selectedReason);
                    params.put("reporter_id", session.getUserId());
                    params.put("session_key", session.getLoginKey());
                    // key_owner repeats the reporter's own id alongside session_key.
                    params.put("key_owner", session.getUserId());
                    return params;
                }
            };
            // Sets a timeout of 24 * 60 * 60 * 1000 = 86,400,000 ms (one day) with 0 retries, so a
            // slow server is waited on and never resent, and no report is duplicated by a retry.
            // The 1f backoff has no effect without retries.
            request.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1f));
            queue.add(request);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.report_user_dialog);

        TextView report1 = findViewById(R.id.report1);
        TextView report2 = findViewById(R.id.report2);
        TextView report3 = findViewById(R.id.report3);
        progressBar = findViewById(R.id.progressBar);

        report1.setOnClickListener(v -> onReason1Clicked(report1, v));
        report2.setOnClickListener(v -> onReason2Clicked(report2, v));
        report3.setOnClickListener(v -> onReason3Clicked(report3, v));
    }
}
