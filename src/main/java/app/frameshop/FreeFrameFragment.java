/*
 * Shows the shop's free frames in a grid. onCreateView builds a three-column grid over the frames
 * list and starts loadFrames, whose response callback fills that list and refreshes the adapter.
 * The request sends the user name and the stored purchase key, and the reply can replace that key
 * and its id in PurchasePrefs. A frame is marked owned when its id appears in the reply's owned
 * list. Tapping a cell opens the frame detail screen with that frame's fields and the coin count
 * taken from the fragment arguments.
 */
package app.frameshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.JsonRequestBuilder;
import app.util.CustomToast2;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.SestycShop.SestycPictureFrameDetailActivity;
import com.daltetec.sestyc.Objects.SestycPictureFrame;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.PictureFrameGridAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.purchase.PurchasePrefs;

public class FreeFrameFragment extends Fragment {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    UserPrefs sessionStore;
    private PurchasePrefs purchaseStore;
    private PictureFrameGridAdapter adapter;
    /**
     * Coin balance read from the "COIN_COUNT" argument in onCreateView, or 0 when that argument is
     * absent. It is only forwarded to the detail screen.
     */
    private int coinCount;

    /**
     * Backing list handed to the adapter. loadFrames appends to it, and it is cleared only in
     * onCreateView when arguments are present.
     */
    private ArrayList<SestycPictureFrame> frames = new ArrayList<>();

    private void loadFrames() {
        // Posts a request for the "free" category; the reply drives onSuccess or onError below.
        JsonRequestBuilder.create(getContext())
                .setUrl("https://api.shop.example/apis/global/frame_shop/get_frame_list_by_category.php")
                .addParam("user_name", sessionStore.getUserName())
                .addParam("purchase_key", purchaseStore.getPurchaseKey())
                .addParam("category", "free")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            // This runs before parsing, so the spinner is hidden and the grid
                            // shown even when the reply turns out to be malformed.
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            JSONObject object = new JSONObject(response);
                            // A non-empty purchase_key overwrites the stored key and id, and an
                            // empty one leaves them unchanged. A reply with no purchase_key throws
                            // here, so nothing is added and the catch only refreshes the grid and
                            // warns.
                            if (object.getString("purchase_key").length() > 0) {
                                purchaseStore.setPurchaseKey(object.getString("purchase_key"));
                                purchaseStore.setPurchaseId(object.getString("purchase_id"));
                            }
                            // Owned ids are collected as strings. getString coerces numbers, so an
                            // owned entry 7 matches a frame_id of "7".
                            JSONArray ownershipArray = object.getJSONArray("frames_owned");
                            List<String> frameOwnership = new ArrayList<>();
                            for (int i = 0; i < ownershipArray.length(); i++) {
                                frameOwnership.add(ownershipArray.getString(i));
                            }
                            JSONArray frameArray = object.getJSONArray("frames");
                            for (int j = 0; j < frameArray.length(); j++) {
                                JSONObject frameObject = frameArray.getJSONObject(j);
                                SestycPictureFrame frame = new SestycPictureFrame();
                                frame.setFrameId(frameObject.getString("frame_id"));
                                frame.setFrameName(frameObject.getString("frame_name"));
                                frame.setFrameCreator(frameObject.getString("frame_creator"));
                                frame.setFrameUrl(frameObject.getString("frame_url"));
                                // getInt also accepts numeric strings. An item missing any field
                                // ends the loop: items already added stay in frames, and the
                                // catch below refreshes the grid and shows a warning.
                                frame.setFramePrice(frameObject.getInt("frame_price"));
                                // Each frame does one linear contains lookup, and duplicate ids in
                                // the owned list change nothing.
                                frame.setFrameOwned(frameOwnership.contains(frameObject.getString("frame_id")));
                                frames.add(frame);
                            }
                            // Items are appended rather than replaced, so the grid shows whatever
                            // frames already held plus this reply.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                            CustomToast2.showConnectionWarning(getContext());
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // On a network failure only a warning appears, and the spinner and grid
                        // visibility are left unchanged.
                        CustomToast2.showConnectionWarning(getContext());
                    }
                }).send();
    }

    private PictureFrameGridAdapter.PictureFrameGridClickListener pictureFrameGridClickListener = new PictureFrameGridAdapter.PictureFrameGridClickListener() {
        @Override
        public void onPictureFrameClick(SestycPictureFrame frame) {
            Intent j = new Intent(requireContext(), SestycPictureFrameDetailActivity.class);
            j.putExtra("PICTURE_FRAME_ID", frame.getFrameId());
            j.putExtra("PICTURE_FRAME_NAME", frame.getFrameName());
            j.putExtra("PICTURE_FRAME_CREATOR", frame.getFrameCreator());
            j.putExtra("PICTURE_FRAME_URL", frame.getFrameUrl());
            j.putExtra("PICTURE_FRAME_PRICE", frame.getFramePrice());
            j.putExtra("PICTURE_FRAME_PURCHASED", frame.isFrameOwned());
            j.putExtra("COIN_COUNT", coinCount);
            // The request is started through the host activity, so request code 102 and its result
            // arrive in the activity's onActivityResult, not in this fragment.
            getActivity().startActivityForResult(j, 102);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_frame_shop_free, container, false);

        Context context = getContext();

        // With no context the bare layout is returned, and no stores, adapter or request are set
        // up.
        if (context == null) {
            return view;
        }

        // Both stores are created here because loadFrames reads the user name and purchase key
        // from them.
        purchaseStore = new PurchasePrefs(requireContext());
        sessionStore = new UserPrefs (getContext());

        if (getArguments() != null){
            coinCount = getArguments().getInt("COIN_COUNT", 0);
            frames.clear();
        }

        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        Display display = ((WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Each grid cell is 4/19 of the screen width
        int size = displayMetrics.widthPixels;
        // Multiplying before dividing keeps precision: a 1080-pixel width gives 4320/19 = 227,
        // while 1080/19*4 would give 224. Three cells take about 12/19 of the width.
        int itemSize = size*4/19;

        // The adapter must be attached before loadFrames, whose callback calls
        // notifyDataSetChanged on it.
        adapter = new PictureFrameGridAdapter(requireContext(), frames, itemSize, pictureFrameGridClickListener);
        recyclerView.setAdapter(adapter);

        loadFrames();

        return view;
    }

}
