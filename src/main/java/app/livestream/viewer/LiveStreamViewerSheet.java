/*
 * Bottom sheet that lists the viewers of a live stream, fetched from a server endpoint by the user
 * name given at construction. The constructor stores the context, user name and click listener;
 * setupDialog inflates the layout, starts the request, then builds the adapter over the shared
 * viewers list. The response fills that list and switches between the list and an empty
 * placeholder, while a parse or network error closes the sheet.
 */
package app.livestream.viewer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.LiveStream.LiveStreamViewerAdapter;
import com.daltetec.sestyc.Objects.LiveStreamViewer;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveStreamViewerSheet extends BottomSheetDialogFragment {

    /**
     * Used for the request and the adapter; when the no-argument constructor is used it stays null
     * and setupDialog closes the sheet at once.
     */
    private Context context;
    private String userName;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayout emptyContainer;
    /**
     * Shared with the adapter; the response appends to it and never clears it.
     */
    private ArrayList<LiveStreamViewer> viewers = new ArrayList<>();
    private LiveStreamViewerAdapter viewerAdapter;
    private LiveStreamViewerAdapter.ViewerClickListener viewerListener;

    public LiveStreamViewerSheet() {}

    public LiveStreamViewerSheet(Context context, String userName, LiveStreamViewerAdapter.ViewerClickListener viewerListener) {
        this.context = context;
        this.userName = userName;
        this.viewerListener = viewerListener;
    }

    public static LiveStreamViewerSheet newInstance(Context context, String userName, LiveStreamViewerAdapter.ViewerClickListener viewerListener) {
        return new LiveStreamViewerSheet(context, userName, viewerListener);
    }

    /**
     * Any exception thrown while showing is printed instead of propagated to the caller.
     */
    public void showSafely(FragmentManager fm) {
        try {
            show(fm, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends user_name and expects a JSON object whose "data" array holds one object per viewer.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void loadViewers() {
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(context)
                .setUrl("https://app.example/app/apis/android/live_stream/get_live_viewer_list.php")
                .addParam("user_name", userName)
                .withListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            JSONArray jsonArray = mainObject.getJSONArray("data");
                            // Each array element becomes one LiveStreamViewer appended to the
                            // list; an empty array leaves it empty and shows the placeholder.
                            for (int i=0; i<jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                viewers.add(new LiveStreamViewer(jsonObject));
                            }
                            viewerAdapter.notifyDataSetChanged();
                            recyclerView.setVisibility((viewers.size() > 0) ? View.VISIBLE : View.GONE);
                            emptyContainer.setVisibility((viewers.size() == 0) ? View.VISIBLE : View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismiss();

                        }
                    }
                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        // A failed request also closes the sheet after hiding the progress bar.
                        dismiss();
                    }
                })
                .send();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Without the constructor's context, the request and adapter cannot be built, so the sheet
        // closes.
        if (context == null) { dismiss(); return; }
        View contentView = View.inflate(getContext(), R.layout.bs_live_stream_viewer, null);
        dialog.setContentView(contentView);

        // Make the parent transparent
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        progressBar = contentView.findViewById(R.id.progressBar);
        emptyContainer = contentView.findViewById(R.id.emptyContainer);
        TextView inviteButton = contentView.findViewById(R.id.inviteButton);
        recyclerView = contentView.findViewById(R.id.recyclerView);

        loadViewers();
        // The adapter wraps the viewers list object that loadViewers fills when the response
        // arrives.
        viewerAdapter = new LiveStreamViewerAdapter(context, viewers, viewerListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(viewerAdapter);

        // Invite button
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
