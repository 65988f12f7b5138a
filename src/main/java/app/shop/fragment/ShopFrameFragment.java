/*
 * Fragment for the shop's picture-frame tab. It lists frame categories from a list and a coin
 * balance passed in its arguments. Taps are sent to other screens: "see all" opens the expand
 * screen at the chosen tab, and a frame opens its detail screen. Both are started through the host
 * activity with request codes, so results go to that activity.
 */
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

import com.daltetec.sestyc.Activities.SestycShop.SestycPictureFrameDetailActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopFrameExpandActivity;
import com.daltetec.sestyc.Objects.SestycPictureFrame;
import com.daltetec.sestyc.Objects.SestycPictureFrameMain;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import app.adapter.PictureFrameCategoryAdapter;
import app.purchase.PurchasePrefs;

public class ShopFrameFragment extends Fragment {

    /**
     * Replaced by the "FRAME_DATA" argument list when arguments exist; the same list is passed on
     * to the expand screen.
     */
    private ArrayList<SestycPictureFrameMain> frames = new ArrayList<>();
    private PictureFrameCategoryAdapter frameAdapter;
    private RecyclerView recyclerView;
    PurchasePrefs dataStore;
    UserPrefs coinManager;
    private int coinCount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sestyc_shop_main_frame, container, false);
        // Both preference helpers are rebuilt from the context each time the view is created.
        coinManager = new UserPrefs(requireContext());
        dataStore = new PurchasePrefs(requireContext());

        if (getArguments() != null) {
            // The balance defaults to 0 when the "COIN_COUNT" key is missing.
            coinCount = getArguments().getInt("COIN_COUNT", 0);
            // clear empties only the list object created at field setup, before the field is
            // pointed at the argument list.
            frames.clear();
            frames = (ArrayList<SestycPictureFrameMain>) getArguments().getSerializable("FRAME_DATA");
        }

        recyclerView = view.findViewById(R.id.recyclerView);

        // Stops before the adapter is set up if the fragment has no context; the view then has no
        // layout manager or adapter.
        if (getContext() == null) return view;
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        frameAdapter = new PictureFrameCategoryAdapter(getContext(), frames, new PictureFrameCategoryAdapter.PictureFrameCategoryListener() {
            @Override
            public void onSeeAllClicked(int currentTab) {
                // Started on the host activity, so request code 202 is delivered to that
                // activity's onActivityResult and not to this fragment's.
                getActivity().startActivityForResult(new Intent(requireContext(), SestycShopFrameExpandActivity.class)
                        .putExtra("current_coin", coinCount)
                        .putExtra("SELECT_TAB", currentTab)
                        .putExtra("FRAME_DATA", frames), 202); // Shop Frame Expand Request Code
            }

            @Override
            public void onFrameSelected(SestycPictureFrame frame) {
                // Each field of the frame goes in as its own extra, along with the current
                // balance, so the detail screen does not need the frame object.
                Intent intent = new Intent(requireContext(), SestycPictureFrameDetailActivity.class);

                intent.putExtra("PICTURE_FRAME_ID", frame.getFrameId());
                intent.putExtra("PICTURE_FRAME_NAME", frame.getFrameName());
                intent.putExtra("PICTURE_FRAME_CREATOR", frame.getFrameCreator());
                intent.putExtra("PICTURE_FRAME_URL", frame.getFrameUrl());
                intent.putExtra("PICTURE_FRAME_PRICE", frame.getFramePrice());
                intent.putExtra("PICTURE_FRAME_PURCHASED", frame.isFrameOwned());
                intent.putExtra("COIN_COUNT", coinCount);

                // Request code 103 lets the host activity tell a frame-detail result apart from an
                // expand result (202).
                getActivity().startActivityForResult(intent, 103); // Shop Frame Detail Request Code
            }
        });

        recyclerView.setAdapter(frameAdapter);
        // Asks the list to draw every row from the frames list now held by the adapter.
        frameAdapter.notifyDataSetChanged();

        return view;
    }
}
