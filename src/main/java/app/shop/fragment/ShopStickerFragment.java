package app.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.SestycShop.SestycShopStickerExpandActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycStickerDetailActivity;
import com.daltetec.sestyc.Objects.SestycSticker;
import com.daltetec.sestyc.Objects.SestycStickerMain;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import app.adapter.StickerCategoryAdapter;
import app.purchase.PurchasePrefs;

/**
 * Fragment for the shop's sticker tab. It lists sticker categories from a list and a coin balance
 * passed in its arguments. Taps are sent to other screens: choosing a sticker opens its detail
 * screen, and "see all" opens the expand screen at the chosen tab. Both are started through the
 * host activity with request codes, so results go to that activity.
 */
public class ShopStickerFragment extends Fragment {

    /**
     * Replaced by the "STICKER_DATA" argument list when arguments exist; the same list is passed
     * on to the expand screen.
     */
    private ArrayList<SestycStickerMain> stickers = new ArrayList<>();
    private StickerCategoryAdapter stickerAdapter;
    private RecyclerView recyclerView;
    PurchasePrefs dataStore;
    UserPrefs coinManager;
    private int coinCount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sestyc_shop_main_sticker, container, false);
        // Both preference helpers are rebuilt from the context each time the view is created.
        coinManager = new UserPrefs(requireContext());
        dataStore = new PurchasePrefs(requireContext());

        if (getArguments() != null) {
            // The balance defaults to 0 when the "COIN_COUNT" key is missing.
            coinCount = getArguments().getInt("COIN_COUNT", 0);
            // clear empties only the list object created at field setup, before the field is
            // pointed at the argument list.
            stickers.clear();
            stickers = (ArrayList<SestycStickerMain>) getArguments().getSerializable("STICKER_DATA");
        }

        recyclerView = view.findViewById(R.id.recyclerView);

        // Stops before the adapter is set up if the fragment has no context; the view then has no
        // layout manager or adapter.
        if (getContext() == null) return view;
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        stickerAdapter = new StickerCategoryAdapter(getContext(), stickers, new StickerCategoryAdapter.StickerCategoryListener() {
            @Override
            public void onStickerSelected(SestycSticker sticker) {
                // The detail screen gets each sticker field as its own lowercase-keyed extra, with
                // the balance under "current_coin" and not "COIN_COUNT".
                Intent intent = new Intent(requireActivity(), SestycStickerDetailActivity.class);

                intent.putExtra("sticker_id", sticker.getStickerId());
                intent.putExtra("sticker_thumbnail", sticker.getStickerThumbnail());
                intent.putExtra("sticker_name", sticker.getStickerName());
                intent.putExtra("sticker_creator", sticker.getStickerCreator());
                intent.putExtra("sticker_price", sticker.getStickerPrice());
                intent.putExtra("current_coin", coinCount);
                intent.putExtra("sticker_owned", sticker.isStickerOwned());

                // Started on the host activity, so request code 102 is delivered to that
                // activity's onActivityResult, apart from the expand code 201.
                getActivity().startActivityForResult(intent, 102); // Shop Sticker Detail Request Code
            }

            @Override
            public void onSeeAllClicked(int currentTab) {
                // Passes the whole sticker list and the tapped tab index, so the expand screen can
                // open on that category.
                getActivity().startActivityForResult(new Intent(requireContext(), SestycShopStickerExpandActivity.class)
                        .putExtra("current_coin", coinCount)
                        .putExtra("SELECT_TAB", currentTab)
                        .putExtra("STICKER_DATA", stickers), 201); // Shop Sticker Expand Request Code
            }
        });

        recyclerView.setAdapter(stickerAdapter);
        // Asks the list to draw every row from the stickers list now held by the adapter.
        stickerAdapter.notifyDataSetChanged();

        return view;
    }
}
