/*
 * Asks a server for a post's download link while a progress view shows, then queues the file with
 * the system DownloadManager. setupDialog inflates the layout, stores the progress container and
 * starts the request at once. A reply with result 1 passes its URL and file name to startDownload,
 * which enqueues the download into the public Downloads folder and closes the sheet. Any other
 * result, a malformed reply or a network error shows a failure toast and closes the sheet. Both
 * callbacks hide the progress view first, since they may run after the sheet has left the screen.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONObject;

public class DownloadContentSheet extends BottomSheetDialogFragment {
    /**
     * Sent as post_id; a null value makes setupDialog close the sheet before any request.
     */
    private String postId;
    private LinearLayout progressContainer;


    public static DownloadContentSheet newInstance(String postId) {
        return new DownloadContentSheet(postId);
    }

    public DownloadContentSheet() {}

    public DownloadContentSheet(String postId) {
        this.postId = postId;
    }

    /**
     * Reads progressContainer, so it runs only after setupDialog has looked that view up.
     */
    private void requestDownloadUrl() {
        progressContainer.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getContext())
                .setUrl("https://app.example/app/apis/android/moments/download_content.php")
                .addParam("post_id", postId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressContainer.setVisibility(View.GONE);

                        // The reply can arrive after the fragment is detached (its screen closed or
                        // rebuilt), and getString and dismiss need an attached fragment, so return
                        // before any resources are read; the sheet went with its screen.
                        if (getContext() == null) return;

                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing result, content_download_url or result_file_name key
                            // throws JSONException, which the catch below turns into the same
                            // failure toast; any result other than 1, such as 0, counts as
                            // failure.
                            if(object.getInt("result")==1) {
                                CustomToast2.showToast(getContext(), getString(R.string.download_content_start));
                                startDownload(object.getString("content_download_url"), object.getString("result_file_name"));
                            } else {
                                CustomToast2.showToast(getContext(), getString(R.string.download_content_failed));
                                dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CustomToast2.showToast(getContext(), getString(R.string.download_content_failed));
                            dismiss();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressContainer.setVisibility(View.GONE);
                        // The toast and dismiss run only while attached; a detached sheet went with
                        // its screen.
                        if(getContext()!=null) {
                            CustomToast2.showToast(getContext(), getString(R.string.download_content_failed));
                            dismiss();
                        }
                    }
                })
                .send();
    }

    private void startDownload(String downloadUrl, String fileName) {
        // The context is checked again because the DownloadManager lookup needs an attached
        // fragment.
        if(getContext()==null) {
            dismiss();
            return;
        }
        try {

            Uri uri = Uri.parse(downloadUrl);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDescription("Download Woilo Content");
            request.setTitle("Download Woilo Content");

            request.allowScanningByMediaScanner();
            // The system notification stays after the download finishes, so the user can open the
            // file from it.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // The file name from the reply is used as given under the shared Downloads directory.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

            manager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast2.showToast(getContext(), getString(R.string.download_content_failed));
        }
        // Runs whether the enqueue succeeded or failed, so the sheet closes in both cases.
        dismiss();
    }

    /**
     * Any exception from show, such as one thrown after the manager's state is saved, is printed
     * and swallowed, so the sheet may silently not appear.
     */
    public void showSafely(FragmentManager fragmentManager) {
        try {
            show(fragmentManager, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        if (postId == null) { dismiss(); return; }
        final View contentView = View.inflate(getContext(), R.layout.bs_download_content, null);
        dialog.setContentView(contentView);

        try {
            ((View) contentView.getParent())
                    .setBackgroundColor(
                            getResources().getColor(android.R.color.transparent)
                    );

            progressContainer = contentView.findViewById(R.id.preparingContainer);

            requestDownloadUrl();


        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }
}
