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
import androidx.recyclerview.widget.LinearLayoutManager;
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
 * Three-column grid of stickers in the "premium" category. Owned stickers are flagged, and a tap
 * opens the detail screen.
 */
public class PremiumStickerFragment extends Fragment {

    private RecyclerView recyclerView;
    private StickerGridAdapter adapter;
    UserPrefs userSession;
    private ProgressBar progressBar;
    private PurchasePrefs purchaseStore;
    private int coinCount;
    private ArrayList<SestycSticker> stickers = new ArrayList<>();

    public PremiumStickerFragment() {
        // Required empty public constructor
    }

    /**
     * Sends the stored purchase key with the request. The response may carry a new key and id.
     */
    private void loadStickers() {
        JsonRequestBuilder.create(getContext())
                .setUrl("https://api.example/apis/global/shop/get_sticker_list_by_category.php")
                .addParam("user_name", userSession.getUserName())
                .addParam("purchase_key", purchaseStore.getPurchaseKey())
                .addParam("category", "premium")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            // Switched before parsing, so a malformed response still removes the
                            // spinner.
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            JSONObject jsonObject = new JSONObject(response);

                            // Key and id are replaced together, and only when the returned key is
                            // non-empty. Otherwise the stored pair remains.
                            if (jsonObject.getString("purchase_key").length() > 0) {
                                purchaseStore.setPurchaseKey(jsonObject.getString("purchase_key"));
                                purchaseStore.setPurchaseId(jsonObject.getString("purchase_id"));
                            }

                            JSONArray ownedStickerListJson = jsonObject.getJSONArray("stickers_owned");
                            ArrayList<String> ownedStickerIds = new ArrayList<>();
                            // The owned ids are gathered first, so each sticker below can be
                            // checked against them.
                            for (int totalLoop = 0; totalLoop < ownedStickerListJson.length(); totalLoop++) {
                                String ownedStickerId = ownedStickerListJson.getString(totalLoop);
                                ownedStickerIds.add(ownedStickerId);
                            }

                            JSONArray stickerListJson = jsonObject.getJSONArray("stickers");
                            // A missing field throws JSONException and ends the loop. Stickers
                            // added before it stay in the list and the adapter is still
                            // notified.
                            for (int totalLoop = 0; totalLoop < stickerListJson.length(); totalLoop++) {
                                JSONObject stickerObject = stickerListJson.getJSONObject(totalLoop);

                                SestycSticker sticker = new SestycSticker();
                                sticker.setStickerId(stickerObject.getString("sticker_id"));
                                sticker.setStickerThumbnail(stickerObject.getString("sticker_thumbnail"));
                                sticker.setStickerCreator(stickerObject.getString("sticker_creator"));
                                sticker.setStickerName(stickerObject.getString("sticker_name"));
                                sticker.setStickerPrice(stickerObject.getInt("sticker_price"));

                                sticker.setStickerOwned(ownedStickerIds.contains(stickerObject.getString("sticker_id")));
                                // Appended, not replaced. The list is cleared only in
                                // onCreateView, and only when arguments are present.
                                stickers.add(sticker);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Only a warning is shown. The list and the progress bar are left as they
                        // are.
                        CustomToast2.showConnectionWarning(getContext());
                    }
                }).send();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_shop_premium, container, false);
        Context context = getContext();
        // Without a context, the bare layout is returned and no request is made.
        if (context == null) {
            return view;
        }

        purchaseStore = new PurchasePrefs(requireContext());

        Bundle extras = getArguments();
        if (extras != null) {
            // Defaults to 0 when absent. It is passed to the detail screen as current_coin.
            coinCount = extras.getInt("COIN_COUNT", 0);
            stickers.clear();
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        userSession = new UserPrefs(getContext());
        progressBar = view.findViewById(R.id.progressBar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new StickerGridAdapter(requireContext(), stickers, new StickerGridAdapter.StickerGridClickListener() {
            @Override
            public void onStickerClick(SestycSticker sticker) {
                Intent intent = new Intent(requireContext(), SestycStickerDetailActivity.class);
                intent.putExtra("sticker_id", sticker.getStickerId());
                intent.putExtra("sticker_thumbnail", sticker.getStickerThumbnail());
                intent.putExtra("sticker_name", sticker.getStickerName());
                intent.putExtra("sticker_creator", sticker.getStickerCreator());
                intent.putExtra("sticker_price", sticker.getStickerPrice());
                intent.putExtra("current_coin", coinCount);
                intent.putExtra("sticker_owned", sticker.isStickerOwned());
                // Started from the host activity, so the result for request code 102 reaches the
                // activity's onActivityResult, not this fragment.
                getActivity().startActivityForResult(intent, 102);
            }
        });
        recyclerView.setAdapter(adapter);
        loadStickers();

        return view;
    }
}
