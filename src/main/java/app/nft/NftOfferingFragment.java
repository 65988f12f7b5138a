package app.nft;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.intents.NftIntents;
import app.nft.ui.NftGridAdapter;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;
import app.widgets.SpinnerDrawable;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This Fragment shows the list of offering NFTs
public class NftOfferingFragment extends Fragment {

    private final ArrayList<Nft> offeringNfts = new ArrayList<>();
    private NftGridAdapter adapter;
    private PullRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private LinearLayout blankMessageContainer;
    private UserPrefs apiClient;
    /**
     * Set from should_load_more on every response. While it is false, scrolling stops asking for
     * more pages.
     */
    private boolean shouldLoadMore = true;
    /**
     * True during a pull-to-refresh request, so the progress bar stays hidden. Both callbacks
     * reset it.
     */
    private boolean isRefreshing = false;
    /**
     * True while a load-more request is in flight. Both callbacks reset it.
     */
    private boolean isLoadingMore = false;

    /**
     * Loads the first page of offering NFTs and replaces the whole list.
     */
    private void loadOfferingNfts(){
        // kita cek apakah user terlihat sedang me-refresh
        // atau hanya membuka halaman pertama kali
        // jika user terlihat sedang me-refresh, maka progress bar tidak kita gunakan
        if (!isRefreshing) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // di awal kita cek apakah context fragment null atau tidak
        // kita perlu melakukan ini agar program kita tidak crash
        if (getContext() == null){
            return;
        }

        JsonRequestBuilder.create(getContext())
                .setUrl("https://app.example/apis/android/nft/get_offering_nft_list.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // kalau berhasil, sembunyikan progress bar
                        progressBar.setVisibility(View.GONE);

                        // lalu stop animasi refresh
                        refreshLayout.setRefreshing(false);
                        // Reset before parsing, so a malformed response still ends the refresh
                        // state.
                        isRefreshing = false;

                        try {
                            // lalu parse objek response
                            JSONObject jsonResponse = new JSONObject(response);

                            // Untuk berjaga-jaga, kita kosongkan dulu offeringNfts,
                            // lalu kita masukkan lagi semua dari awal
                            offeringNfts.clear();

                            // Read before the data array, so the flag updates even when the page
                            // holds no items.
                            shouldLoadMore = jsonResponse.getInt("should_load_more") == 1;

                            JSONArray data = jsonResponse.getJSONArray("data");

                            for (int i = 0; i < data.length(); i++){
                                // Setiap NFT yang kita dapat dari server
                                // Akan kita tambahkan ke array offeringNfts
                                offeringNfts.add(new Nft(getContext(), data.getJSONObject(i)));
                            }

                            // The blank message depends only on the first page. Appended pages
                            // never change it.
                            blankMessageContainer.setVisibility(offeringNfts.size() == 0?View.VISIBLE:View.GONE);

                            // lalu kita notify adapter kalau data sudah berubah
                            adapter.notifyDataSetChanged();

                        }catch (JSONException ex){
                            ex.printStackTrace();
                            blankMessageContainer.setVisibility(offeringNfts.size() == 0?View.VISIBLE:View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // kalau error, cukup sembunyikan progress bar
                        progressBar.setVisibility(View.GONE);

                        // dan stop animasi refresh
                        refreshLayout.setRefreshing(false);
                        isRefreshing = false;
                    }
                })
                .send();
    }

    private void refresh(){
        isRefreshing = true;
        loadOfferingNfts();
    }

    /**
     * Requests the page after the last loaded item. offeringNfts must not be empty here, because
     * its last item's id is the cursor.
     */
    private void loadMoreOfferingNfts(){
        progressBar.setVisibility(View.VISIBLE);

        // di awal kita cek apakah context fragment null atau tidak
        // kita perlu melakukan ini agar program kita tidak crash
        if (getContext() == null){
            return;
        }

        isLoadingMore = true;
        JsonRequestBuilder.create(getContext())
                .setUrl("https://app.example/apis/android/nft/get_offering_nft_list_extension.php")
                .addParam("last_loaded_id",
                        offeringNfts.get(offeringNfts.size() - 1).getNftId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        isLoadingMore = false;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // A response marking the final page stops further loads triggered by
                            // scrolling.
                            shouldLoadMore = jsonResponse.getInt("should_load_more") == 1;
                            JSONArray data = jsonResponse.getJSONArray("data");
                            // Counted before adding, so only the new rows are announced. With 30
                            // items held and 10 received, 10 rows are inserted starting at
                            // position 30.
                            int oldItemCount = offeringNfts.size();
                            for (int i = 0; i < data.length(); i++){
                                // Setiap NFT yang kita dapat dari server
                                // Akan kita tambahkan ke array offeringNfts
                                offeringNfts.add(new Nft(getContext(), data.getJSONObject(i)));
                            }

                            adapter.notifyItemRangeInserted(oldItemCount, offeringNfts.size() - oldItemCount);

                        }catch (JSONException ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Errors keep shouldLoadMore, so the next scroll near the end tries again.
                        progressBar.setVisibility(View.GONE);
                        isLoadingMore = false;
                    }
                })
                .send();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.nft_offering_fragment, container, false);

        apiClient = new UserPrefs(getContext());

        // Deklarasi child view milik this fragment
        blankMessageContainer = rootView.findViewById(R.id.blankMessageContainer);

        // Karena nanti kita akan ngeload data NFT secara dinamis,
        // kita tambahkan animasi Progress Bar agar user mengetahui
        // kalau aplikasi kita sedang berusaha mendownload data
        progressBar = rootView.findViewById(R.id.progressBar);

        // Recycler berguna untuk menampilkan data-data yang
        // diambil dari API Server kita
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        // layout manager adalah layout untuk recycler view,
        // dengan layout manager maka kita bisa mengatur layout,
        // apakah mau vertikal atau horizontal
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        // Setelah sudah diset lalu kita add aja adapter ke dalam recycler viewnya.
        // Adapter ini nantinya bakalan menggunakan array offeringNfts.
        adapter = new NftGridAdapter(getContext(), offeringNfts, new NftGridAdapter.OnNftClickListener() {
            @Override
            public void onNftClick(Nft nft) {
                Intent intent = NftIntents.createDetailIntent(getContext(), nft);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        // Paging trigger: when index 0 of the returned array reaches two positions from the end,
        // the next page is requested. With 30 items, 28 or more loads more.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (shouldLoadMore && !isLoadingMore) {
                    int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null);
                    if (lastVisibleItemPositions[0] >= offeringNfts.size() - 2) {
                        loadMoreOfferingNfts();
                    }
                }
            }
        });

        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        // Set drawable default milik refresh layout
        refreshLayout.setRefreshDrawable(new SpinnerDrawable(getContext(), refreshLayout));

        // Set action refreshnya
        refreshLayout.setOnRefreshListener(this::refresh);

        // load offering nfts
        loadOfferingNfts();

        return rootView;
    }
}
