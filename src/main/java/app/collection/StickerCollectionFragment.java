/*
 * Loads the current user's stickers from the server, shows the owned ones in a two-column grid,
 * and opens the sticker detail screen on a tap. onCreateView resets state and calls loadStickers.
 * The reply handler builds stickers and marks ownership, filterOwnedStickers copies the owned ones
 * into ownedStickers, and showStickers switches between grid and blank view. A purchase key and id
 * in the reply are saved through PurchasePrefs first.
 */
package app.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StickerAdapter;
import app.purchase.PurchasePrefs;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.SestycShop.SestycStickerDetailActivity;
import com.daltetec.sestyc.Objects.SestycSticker;
import com.daltetec.sestyc.Objects.SestycStickerMain;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerCollectionFragment extends Fragment {
    UserPrefs userSession;
    PurchasePrefs purchaseManager;
    private RecyclerView recyclerView;
    private RelativeLayout blankContainer;
    private ProgressBar progressBar;
    private int coinCount;
    private ArrayList<SestycSticker> stickers = new ArrayList<>();
    private ArrayList<SestycSticker> ownedStickers = new ArrayList<>();
    private ArrayList<SestycStickerMain> stickerMains = new ArrayList<>();
    private StickerAdapter stickerAdapter;

    public StickerCollectionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_collection_sticker, container, false);
        // Without a context, no prefs or views are bound and no request is sent; the bare layout
        // is returned.
        if (getContext() == null) return rootView;

        userSession = new UserPrefs(getContext());
        purchaseManager = new PurchasePrefs(getContext());

        recyclerView = rootView.findViewById(R.id.recyclerView);
        blankContainer = rootView.findViewById(R.id.blankContainer);
        progressBar = rootView.findViewById(R.id.progressBar);
        if (getArguments() != null){
            // Defaults to 0 when the key is absent. It is forwarded to the detail screen as
            // current_coin.
            coinCount = getArguments().getInt("COIN_COUNT", 0);
            stickerMains.clear();
        }
        // The lists belong to the fragment and outlive a destroyed view, and filterOwnedStickers
        // only appends, so both are emptied before each load.
        stickers.clear();
        ownedStickers.clear();
        loadStickers();
        return rootView;

    }

    private void showStickers() {
        // Guards against a reply that lands after the fragment has been detached.
        if (getContext() == null) return;
        progressBar.setVisibility(View.GONE);
        // ownedStickers decides the view. Any owned sticker shows the grid and hides the blank
        // container; none does the reverse.
        if (ownedStickers.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            blankContainer.setVisibility(View.GONE);

            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter receives the ownedStickers field itself. Setting a fresh adapter is what
            // refreshes the grid here.
            stickerAdapter = new StickerAdapter(requireContext(), ownedStickers, new StickerAdapter.StickerClickListener() {
                @Override
                public void onStickerClick(SestycSticker sticker) {
                    Intent intent = new Intent(requireContext(), SestycStickerDetailActivity.class);
                    // These lowercase keys, and current_coin for the balance, must match what the
                    // sticker detail screen reads. They differ from the keys the frame fragment
                    // sends.
                    intent.putExtra("sticker_id", sticker.getStickerId());
                    intent.putExtra("sticker_thumbnail", sticker.getStickerThumbnail());
                    intent.putExtra("sticker_name", sticker.getStickerName());
                    intent.putExtra("sticker_creator", sticker.getStickerCreator());
                    intent.putExtra("sticker_price", sticker.getStickerPrice());
                    intent.putExtra("current_coin", coinCount);
                    intent.putExtra("sticker_owned", sticker.isStickerOwned());
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(stickerAdapter);

        } else {
            recyclerView.setVisibility(View.GONE);
            blankContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Adds owned stickers in server order without clearing first. It relies on onCreateView having
     * emptied ownedStickers.
     */
    private void filterOwnedStickers() {
        for (int a = 0; a < stickers.size(); a++) {
            if (stickers.get(a).isStickerOwned()) {
                ownedStickers.add(stickers.get(a));
            }
        }

        // Null until showStickers has run once, so on a first load only showStickers updates the
        // grid.
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }

    }

    private void loadStickers() {

        // Sends the user name, the stored purchase key and the fixed collection category.
        // onSuccess parses the JSON reply, and onError runs on a network failure.
        JsonRequestBuilder.create(getContext())
                .setUrl("https://app.example/app/apis/global/app_shop/get_sticker_list_by_category.php")
                .addParam("user_name", userSession.getUserName())
                .addParam("purchase_key", purchaseManager.getPurchaseKey())
                .addParam("category", "collection")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getString throws if purchase_key is absent, which skips parsing and
                            // goes to the catch block.
                            String purchaseKey = jObj.getString("purchase_key");

                            // Only a non-empty key overwrites the stored key and id; an empty one
                            // keeps the previous values.
                            if (purchaseKey.length() > 0) {
                                purchaseManager.setPurchaseKey(jObj.getString("purchase_key"));
                                purchaseManager.setPurchaseId(jObj.getString("purchase_id"));
                            }

                            JSONArray jArrayStickerOwned = jObj.getJSONArray("stickers_owned");
                            ArrayList<String> stickersOwned = new ArrayList<>();
                            for (int a = 0; a < jArrayStickerOwned.length(); a++) {
                                stickersOwned.add(jArrayStickerOwned.getString(a));
                            }

                            JSONArray jArrayStickers = jObj.getJSONArray("stickers");
                            for (int a = 0; a < jArrayStickers.length(); a++) {
                                JSONObject jsonObject = jArrayStickers.getJSONObject(a);

                                SestycSticker sticker = new SestycSticker();
                                sticker.setStickerId(jsonObject.getString("sticker_id"));
                                sticker.setStickerThumbnail(jsonObject.getString("sticker_thumbnail"));
                                sticker.setStickerCreator(jsonObject.getString("sticker_creator"));
                                sticker.setStickerName(jsonObject.getString("sticker_name"));
                                // A non-integer price throws. Stickers added before it remain, but
                                // only the blank view is shown.
                                sticker.setStickerPrice(jsonObject.getInt("sticker_price"));
                                // A sticker is owned when its id appears exactly in
                                // stickers_owned. For example, ["3"] marks sticker "3" owned but
                                // not sticker "30". The list is scanned once for each sticker.
                                sticker.setStickerOwned(stickersOwned.contains(jsonObject.getString("sticker_id")));
                                stickers.add(sticker);
                            }

                            // Must run before showStickers, since that reads ownedStickers.
                            filterOwnedStickers();
                            showStickers();

                        } catch (JSONException e) {
                            // Parse errors are logged, and the blank view is shown.
                            e.printStackTrace();
                            showStickers();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Only a warning toast is shown. showStickers is not called, so the views
                        // stay as they are.
                        CustomToast2.showConnectionWarning(getContext());
                    }
                }).send();
    }
}
