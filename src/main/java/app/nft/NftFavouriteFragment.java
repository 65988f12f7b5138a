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

// This Fragment shows the list of favourite NFTs
public class NftFavouriteFragment extends Fragment {

    private final ArrayList<Nft> favouriteNfts = new ArrayList<>();
    private NftGridAdapter adapter;
    private PullRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private LinearLayout blankMessageContainer;
    private UserPrefs apiClient;
    /**
     * Set from should_load_more on every response. While it is false, scrolling requests no more
     * pages.
     */
    private boolean shouldLoadMore = true;
    /**
     * True while a pull-to-refresh request is running. It keeps the progress bar hidden and is
     * reset in both callbacks.
     */
    private boolean isRefreshing = false;
    /**
     * True while a load-more request is running, so scrolling does not send it again.
     */
    private boolean isLoadingMore = false;

    /**
     * Loads the first page, replaces the whole list and updates the blank message.
     */
    private void loadFavouriteNfts(){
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
                .setUrl("https://app.example/apis/android/nft/get_favourite_nft_list.php")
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

                            // Untuk berjaga-jaga, kita kosongkan dulu favouriteNfts,
                            // lalu kita masukkan lagi semua dari awal
                            favouriteNfts.clear();

                            // Read before the data array, so the flag updates even when no items
                            // arrive.
                            shouldLoadMore = jsonResponse.getInt("should_load_more") == 1;

                            JSONArray data = jsonResponse.getJSONArray("data");

                            for (int i = 0; i < data.length(); i++){
                                // Setiap NFT yang kita dapat dari server
                                // Akan kita tambahkan ke array favouriteNfts
                                favouriteNfts.add(new Nft(getContext(), data.getJSONObject(i)));
                            }

                            // The blank message shows only when the first page is empty. Later
                            // pages never change it.
                            blankMessageContainer.setVisibility(favouriteNfts.size() == 0?View.VISIBLE:View.GONE);

                            // lalu kita notify adapter kalau data sudah berubah
                            adapter.notifyDataSetChanged();

                        }catch (JSONException ex){
                            ex.printStackTrace();
                            blankMessageContainer.setVisibility(favouriteNfts.size() == 0?View.VISIBLE:View.GONE);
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
        loadFavouriteNfts();
    }

    /**
     * Appends the page after the last loaded item. favouriteNfts must not be empty here, because
     * its last item's id is the cursor.
     */
    private void loadMoreFavouriteNfts(){
        progressBar.setVisibility(View.VISIBLE);

        // di awal kita cek apakah context fragment null atau tidak
        // kita perlu melakukan ini agar program kita tidak crash
        if (getContext() == null){
            return;
        }

        isLoadingMore = true;
        JsonRequestBuilder.create(getContext())
                .setUrl("https://app.example/apis/android/nft/get_favourite_nft_list_extension.php")
                .addParam("last_loaded_id",
                        favouriteNfts.get(favouriteNfts.size() - 1).getNftId())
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
                            // The count is taken before adding, so only the new rows are
                            // announced. With 20 items held and 10 received, 10 rows are inserted
                            // starting at position 20.
                            int oldItemCount = favouriteNfts.size();
                            for (int i = 0; i < data.length(); i++){
                                // Setiap NFT yang kita dapat dari server
                                // Akan kita tambahkan ke array favouriteNfts
                                favouriteNfts.add(new Nft(getContext(), data.getJSONObject(i)));
                            }

                            adapter.notifyItemRangeInserted(oldItemCount, favouriteNfts.size() - oldItemCount);

                        }catch (JSONException ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Errors leave shouldLoadMore unchanged, so the next scroll near the end
                        // asks again.
                        progressBar.setVisibility(View.GONE);
                        isLoadingMore = false;
                    }
                })
                .send();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.nft_favourite_fragment, container, false);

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
        // Adapter ini nantinya bakalan menggunakan array favouriteNfts.
        adapter = new NftGridAdapter(getContext(), favouriteNfts, new NftGridAdapter.OnNftClickListener() {
            @Override
            public void onNftClick(Nft nft) {
                Intent intent = NftIntents.createDetailIntent(getContext(), nft);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        // Paging trigger: within two positions of the list end, the next page is requested. With
        // 20 items, a first entry of 18 or more loads more.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (shouldLoadMore && !isLoadingMore){
                    // Only index 0 of the returned array is compared.
                    int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null);
                    if (lastVisibleItemPositions[0] >= favouriteNfts.size() - 2){
                        loadMoreFavouriteNfts();
                    }
                }
            }
        });

        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        // Set drawable default milik refresh layout
        refreshLayout.setRefreshDrawable(new SpinnerDrawable(getContext(), refreshLayout));

        // Set action refreshnya
        refreshLayout.setOnRefreshListener(this::refresh);

        // load nft favorit
        loadFavouriteNfts();

        return rootView;
    }
}
