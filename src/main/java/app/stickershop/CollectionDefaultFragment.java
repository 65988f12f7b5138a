/*
 * Fetches the stickers of the "all" category for the current user and shows them in a three-column
 * grid, with the ones the user already owns flagged. onCreateView must create purchaseStore and
 * userSession before loadStickers runs, because the request reads the user name and purchase key
 * from them. A reply may return a new purchase key and id, which are stored for later requests.
 * The stickers list is shared with StickerGridAdapter. The click listener handed to it builds an
 * intent for the detail activity that carries the sticker's fields and the coin count from the
 * arguments.
 */
package app.stickershop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.SestycShop.SestycStickerDetailActivity;
import com.daltetec.sestyc.Objects.SestycSticker;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import app.adapter.StickerGridAdapter;
import app.purchase.PurchasePrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First tab of the sticker shop ("All"): a three-column grid of stickers in the "all" category,
 * the sticker counterpart of the frame shop's RecommendedFrameFragment. Owned stickers are
 * flagged, and a tap opens the detail screen.
 */
public class CollectionDefaultFragment extends Fragment {

    private RecyclerView recyclerView;
    private StickerGridAdapter adapter;
    UserPrefs userSession;
    private ProgressBar progressBar;
    private PurchasePrefs purchaseStore;
    private int coinCount;
    /**
     * The adapter holds this same list. onSuccess appends to it rather than replacing it.
     */
    private ArrayList<SestycSticker> stickers = new ArrayList<>();

    public CollectionDefaultFragment() {
        // Required empty public constructor
    }

    private void loadStickers() {
        // Sends the user name, the stored purchase key and the category. The reply must contain
        // purchase_key, purchase_id, stickers_owned and stickers.
        JsonRequestBuilder.create(getContext())
                .setUrl("https://api.example/apis/global/shop/get_sticker_list_by_category.php")
                .addParam("user_name", userSession.getUserName())
                .addParam("purchase_key", purchaseStore.getPurchaseKey())
                .addParam("category", "all")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            // The spinner is swapped for the grid before parsing, so this happens
                            // even when the reply turns out malformed.
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            JSONObject jsonObject = new JSONObject(response);

                            // Key and id are replaced together, and only when the returned key is
                            // non-empty.
                            if (jsonObject.getString("purchase_key").length() > 0) {
                                purchaseStore.setPurchaseKey(jsonObject.getString("purchase_key"));
                                purchaseStore.setPurchaseId(jsonObject.getString("purchase_id"));
                            }

                            // Owned ids are gathered first so that each sticker can be checked
                            // against them. For example, with stickers_owned ["a","c"] and
                            // stickers a, b, c, only a and c are flagged as owned.
                            JSONArray ownedStickerListJson = jsonObject.getJSONArray("stickers_owned");
                            ArrayList<String> ownedStickerIds = new ArrayList<>();
                            for (int totalLoop = 0; totalLoop < ownedStickerListJson.length(); totalLoop++) {
                                ownedStickerIds.add(ownedStickerListJson.getString(totalLoop));
                            }

                            JSONArray stickerListJson = jsonObject.getJSONArray("stickers");
                            for (int totalLoop = 0; totalLoop < stickerListJson.length(); totalLoop++) {
                                JSONObject stickerObject = stickerListJson.getJSONObject(totalLoop);

                                SestycSticker sticker = new SestycSticker();
                                sticker.setStickerId(stickerObject.getString("sticker_id"));
                                sticker.setStickerThumbnail(stickerObject.getString("sticker_thumbnail"));
                                sticker.setStickerCreator(stickerObject.getString("sticker_creator"));
                                sticker.setStickerName(stickerObject.getString("sticker_name"));
                                // sticker_price must be numeric. Otherwise getInt throws, and the
                                // loop stops at that sticker with the earlier ones already added.
                                sticker.setStickerPrice(stickerObject.getInt("sticker_price"));
                                sticker.setStickerOwned(ownedStickerIds.contains(stickerObject.getString("sticker_id")));
                                stickers.add(sticker);
                            }
                            // One full notify covers all stickers appended in this reply.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Only a warning is shown. The progress bar and the grid keep the
                        // visibility they had.
                        CustomToast2.showConnectionWarning(getContext());
                    }
                }).send();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_shop_recommended, container, false);
        Context context = getContext();
        // Without a context, the layout is returned unwired and no request is sent.
        if (context == null) {
            return view;
        }

        purchaseStore = new PurchasePrefs(context);
        userSession = new UserPrefs(context);

        Bundle extras = getArguments();
        if (extras != null) {
            // Passed on to the detail screen as current_coin.
            coinCount = extras.getInt("COIN_COUNT", 0);
            // The fragment instance and this field outlive a recreated view, and onSuccess only
            // appends. Emptying the list here keeps a second load from duplicating items, but only
            // when arguments are present.
            stickers.clear();
        }

        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);

        // Three columns, one sticker per cell.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new StickerGridAdapter(context, stickers, new StickerGridAdapter.StickerGridClickListener() {
            @Override
            public void onStickerClick(SestycSticker sticker) {
                // The detail activity receives the price, the owned flag and current_coin, so it
                // can tell whether the sticker is owned and what coin count to show.
                Intent intent = new Intent(requireContext(), SestycStickerDetailActivity.class);
                intent.putExtra("sticker_id", sticker.getStickerId());
                intent.putExtra("sticker_thumbnail", sticker.getStickerThumbnail());
                intent.putExtra("sticker_name", sticker.getStickerName());
                intent.putExtra("sticker_creator", sticker.getStickerCreator());
                intent.putExtra("sticker_price", sticker.getStickerPrice());
                intent.putExtra("current_coin", coinCount);
                intent.putExtra("sticker_owned", sticker.isStickerOwned());
                // The result for request code 102 goes to the host activity.
                getActivity().startActivityForResult(intent, 102);
            }
        });
        recyclerView.setAdapter(adapter);
        loadStickers();

        return view;
    }
}
