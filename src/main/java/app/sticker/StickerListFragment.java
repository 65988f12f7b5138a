/*
 * Shows the stickers of one sticker set in a four-column grid and reports the URL of a tapped
 * sticker to the host activity. onCreateView reads the set id from the "key" argument, creates an
 * empty list shared with the adapter, attaches the grid and starts loadStickers. The request's
 * success callback appends each sticker URL to that same list and refreshes the adapter on the UI
 * thread. The host activity must implement StickerSelectListener, which onAttach enforces.
 */
package app.sticker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StickerPickerAdapter;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerListFragment extends Fragment {

    /**
     * Set id read from the "key" argument and sent as the sticker_id parameter.
     */
    String stickerId;

    UserPrefs stickerStore;

    RecyclerView stickerRecycler;

    StickerPickerAdapter stickerAdapter;
    /**
     * Replaced in onCreateView before the adapter is built, so the adapter and the loader hold the
     * same list instance.
     */
    ArrayList<String> stickerUrls = new ArrayList<>();

    /**
     * Set in onAttach from the host activity.
     */
    StickerSelectListener listener;


    public interface StickerSelectListener {
        void onStickerSelected(String stickerUrl);
    }

    private void loadStickers() {
        // Returns without a request when the fragment is not attached to a context.
        if (getContext() == null) {
            return;
        }

        JsonRequestBuilder.create(getContext())
                .setUrl("https://api.example/apis/global/shop/get_sticker_item_script.php")
                .addParam("sticker_id", stickerId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONArray array = new JSONArray(response);

                            // An element without "sticker_url" throws and ends the loop. URLs
                            // added before it stay in the list, and the catch below still
                            // refreshes the adapter.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                // Appends to the existing list instead of replacing it, so results
                                // add to whatever the list already holds.
                                stickerUrls.add(jsonObject.getString("sticker_url"));
                            }

                            if (getActivity() != null) {
                                // The refresh is skipped when the fragment no longer has an
                                // activity.
                                getActivity().runOnUiThread(() -> notifyAdapter());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> notifyAdapter());
                            }
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                    }

                    private void notifyAdapter() {
                        stickerAdapter.notifyDataSetChanged();
                    }
                })
                .send();

    }
    private void selectSticker(String stickerUrl) {
        // Relies on onAttach having set listener; it is reached only from grid taps after attach.
        listener.onStickerSelected(stickerUrl);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity fails this cast with a plain ClassCastException before
        // the try is reached.
        Activity activity = (Activity) context;
        try {
            listener = (StickerSelectListener) activity;

        } catch (ClassCastException e) {
            // Rethrown with a message naming the callback the host must provide.
            throw new ClassCastException("should implement onStickerSelected");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.sticker_list_fragment, container, false);

        // Requires non-null arguments; without any, getArguments() returns null and this line
        // throws.
        stickerId = getArguments().getString("key");

        stickerRecycler = v.findViewById(R.id.recycler_view_sticker_item);

        stickerStore = new UserPrefs(getContext());

        // A fresh list each time the view is created, so stickers from an earlier view are not
        // kept; it must come before the adapter so both share it.
        stickerUrls = new ArrayList<>();

        stickerAdapter = new StickerPickerAdapter(getContext(), stickerUrls);

        // This manager is never attached; the grid layout manager below is the one used
        new LinearLayoutManager(getContext()).setOrientation(RecyclerView.VERTICAL);

        // Four stickers per row.
        stickerRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        stickerRecycler.setItemAnimator(new DefaultItemAnimator());
        stickerRecycler.setAdapter(stickerAdapter);
        stickerRecycler.addOnItemTouchListener(new StickerPickerAdapter.StickerPickerTouchListener(getContext(), stickerRecycler, new StickerPickerAdapter.StickerPickerItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the same list the adapter displays, so it maps straight to a
                // URL.
                selectSticker(stickerUrls.get(position));
            }

            @Override
            public void onItemLongPress(View view, int position) {

            }
        }));

        // Started only after the adapter is attached, because the callback calls
        // notifyDataSetChanged on it.
        loadStickers();

        return v;
    }

}
