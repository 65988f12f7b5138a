/*
 * Shows, in a two-column grid, the picture frames the current user owns, and opens a detail screen
 * for a tapped one. onCreateView resets the lists and starts loadFrames. The server reply fills
 * frames, filterOwnedFrames copies the owned ones into ownedFrames, and showFrames builds the grid
 * from that list or shows the blank container when it is empty. The reply may also carry a new
 * purchase key and id, which are stored through PurchasePrefs before any frame is parsed. The
 * lists live on the fragment, so they outlast a view and are cleared each time the view is made.
 */
package app.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PictureFrameCollectionAdapter;
import app.purchase.PurchasePrefs;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.SestycShop.SestycPictureFrameDetailActivity;
import com.daltetec.sestyc.Objects.SestycPictureFrame;
import com.daltetec.sestyc.Objects.SestycPictureFrameMain;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameCollectionFragment extends Fragment {
    UserPrefs userSession;
    PurchasePrefs purchaseManager;
    private RecyclerView recyclerView;
    private RelativeLayout blankContainer;
    private ProgressBar progressBar;
    private int coinCount;
    /**
     * Holds every frame from the reply, owned or not. ownedFrames holds the subset the grid shows
     * and is the list handed to the adapter.
     */
    private ArrayList<SestycPictureFrame> frames = new ArrayList<>();
    private ArrayList<SestycPictureFrame> ownedFrames = new ArrayList<>();
    private ArrayList<SestycPictureFrameMain> frameMains = new ArrayList<>();
    private PictureFrameCollectionAdapter frameAdapter;

    public FrameCollectionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_collection_frame, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Both prefs objects must exist before loadFrames runs, because it reads the user name and
        // purchase key from them.
        userSession = new UserPrefs(getContext());
        purchaseManager = new PurchasePrefs(getContext());

        blankContainer = rootView.findViewById(R.id.blankContainer);
        progressBar = rootView.findViewById(R.id.progressBar);

        if (getArguments() != null){
            // Passed on unchanged to the detail screen. Without arguments, or without this key, it
            // stays 0.
            coinCount = getArguments().getInt("COIN_COUNT", 0);
            frameMains.clear();
        }
        // The fields survive a recreated view and filterOwnedFrames only appends, so without this
        // clearing a second load would list each owned frame twice.
        frames.clear();
        ownedFrames.clear();
        loadFrames();
        return rootView;

    }

    private void showFrames() {
        // The reply can arrive after the fragment is detached, and then nothing is drawn.
        if (getContext() == null) return;
        progressBar.setVisibility(View.GONE);
        if (ownedFrames.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            blankContainer.setVisibility(View.GONE);

            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            DisplayMetrics displayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // One third of the screen width in integer pixels. For example, a 1080 px wide display
            // gives 1080 * 5 / 15 = 360 px per item.
            int itemWidth = (displayMetrics.widthPixels * 5) / 15;

            // A new adapter is built on every call. It is bound to the ownedFrames field itself,
            // not to a copy made here.
            frameAdapter = new PictureFrameCollectionAdapter(requireContext(), ownedFrames,
                    itemWidth, new PictureFrameCollectionAdapter.PictureFrameClickListener() {
                        @Override
                        public void onPictureFrameClick(SestycPictureFrame pictureFrame) {
                            Intent intent = new Intent(requireContext(), SestycPictureFrameDetailActivity.class);
                            intent.putExtra("PICTURE_FRAME_ID", pictureFrame.getFrameId());
                            intent.putExtra("PICTURE_FRAME_NAME", pictureFrame.getFrameName());
                            intent.putExtra("PICTURE_FRAME_CREATOR", pictureFrame.getFrameCreator());
                            intent.putExtra("PICTURE_FRAME_URL", pictureFrame.getFrameUrl());
                            intent.putExtra("PICTURE_FRAME_PRICE", pictureFrame.getFramePrice());
                            intent.putExtra("PICTURE_FRAME_PURCHASED", pictureFrame.isFrameOwned());
                            // Comes from the fragment arguments, not from the frame, so the detail
                            // screen sees the balance known when this view was created.
                            intent.putExtra("COIN_COUNT", coinCount);
                            startActivity(intent);
                        }
                    });

            recyclerView.setAdapter(frameAdapter);
            frameAdapter.notifyDataSetChanged();

        } else {
            recyclerView.setVisibility(View.GONE);
            blankContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Appends each frame whose owned flag is set, keeping server order. ownedFrames is not cleared
     * here, so it must already be empty.
     */
    private void filterOwnedFrames() {
        for (int a = 0; a < frames.size(); a++) {
            if (frames.get(a).isFrameOwned()) {
                ownedFrames.add(frames.get(a));
            }
        }

        // On a first load the adapter is still null and showFrames builds it afterwards. This only
        // refreshes an adapter kept from an earlier showFrames.
        if (frameAdapter != null) {
            frameAdapter.notifyDataSetChanged();
        }

    }

    private void loadFrames() {

        // Posts the user name, the stored purchase key and the fixed category to the frame list
        // endpoint. The reply drives everything that is shown.
        JsonRequestBuilder.create(getContext())
                .setUrl("https://app.example/app/apis/global/app_shop/get_frame_list_by_category.php")
                .addParam("user_name", userSession.getUserName())
                .addParam("purchase_key", purchaseManager.getPurchaseKey())
                .addParam("category", "collection")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A missing key throws and jumps to the catch block, so no frames are
                            // parsed.
                            String purchaseKey = jObj.getString("purchase_key");

                            // An empty key leaves the stored key and id as they were. A non-empty
                            // one replaces both, and then purchase_id must also be present.
                            if (purchaseKey.length() > 0) {
                                purchaseManager.setPurchaseKey(jObj.getString("purchase_key"));
                                purchaseManager.setPurchaseId(jObj.getString("purchase_id"));
                            }

                            JSONArray jArrayFrameOwned = jObj.getJSONArray("frames_owned");
                            ArrayList<String> framesOwned = new ArrayList<>();
                            for (int a = 0; a < jArrayFrameOwned.length(); a++) {
                                framesOwned.add(jArrayFrameOwned.getString(a));
                            }

                            JSONArray jArrayFrames = jObj.getJSONArray("frames");
                            for (int a = 0; a < jArrayFrames.length(); a++) {
                                JSONObject jsonObject = jArrayFrames.getJSONObject(a);

                                SestycPictureFrame pictureFrame = new SestycPictureFrame();
                                pictureFrame.setFrameId(jsonObject.getString("frame_id"));
                                pictureFrame.setFrameName(jsonObject.getString("frame_name"));
                                pictureFrame.setFrameCreator(jsonObject.getString("frame_creator"));
                                pictureFrame.setFrameUrl(jsonObject.getString("frame_url"));
                                // A non-integer price throws. Frames parsed before it stay in the
                                // list, but only the blank container is shown.
                                pictureFrame.setFramePrice(jsonObject.getInt("frame_price"));
                                // Ownership is an exact string match of the frame id against
                                // frames_owned. For example, an owned list ["7", "12"] marks the
                                // frame with id "12" owned but not one with id "120".
                                pictureFrame.setFrameOwned(framesOwned.contains(jsonObject.getString("frame_id")));
                                frames.add(pictureFrame);
                            }

                            // Filtering must come before showFrames, which picks between grid and
                            // blank view from ownedFrames.
                            filterOwnedFrames();
                            showFrames();

                        } catch (JSONException e) {
                            // Parse failures are logged, and the blank container is shown.
                            e.printStackTrace();
                            showFrames();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Only a toast is shown. showFrames is not called, so the progress bar and
                        // both containers keep their current visibility.
                        CustomToast2.showConnectionWarning(getContext());
                    }
                }).send();
    }
}
