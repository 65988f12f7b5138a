package app.nft;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.intents.NftIntents;
import app.nft.ui.NftHomePageAdapter;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;
import app.widgets.SpinnerDrawable;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.Objects.NftHomePage;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This Fragment serves as an NFT Page location where user can explore all NFTs
public class NftExploreFragment extends Fragment {

    /**
     * The adapter holds this same list, so the list is only changed in place and each change is
     * followed by a notify call.
     */
    private final ArrayList<NftHomePage> nftHomePages = new ArrayList<>();
    private NftHomePageAdapter adapter;
    private ProgressBar progressBar;
    private PullRefreshLayout refreshLayout;
    private UserPrefs apiClient;
    /**
     * True while a pull-to-refresh request is running. It keeps the progress bar hidden and is
     * reset in both callbacks.
     */
    private boolean isRefreshing = false;

    /**
     * Fetches the home page sections and replaces the whole list with them.
     */
    private void loadNftMainPage(){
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
                .setUrl("https://app.example/apis/android/nft/nft_main_page.php")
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
                            JSONArray data = new JSONObject(response)
                                    .getJSONArray("data");

                            // Untuk jaga-jaga, kita kosongkan dulu nftHomePage,
                            // lalu kita masukkan lagi semua dari awal
                            nftHomePages.clear();

                            for (int i = 0; i < data.length(); i++){
                                // Rows are skipped if the fragment is detached while the loop
                                // runs, because NftHomePage needs a context.
                                if (getContext() != null){
                                    // Setiap NFT yang kita dapat dari server
                                    // Akan kita tambahkan ke array nftHomePages
                                    nftHomePages.add(new NftHomePage(getContext(), data.getJSONObject(i)));
                                }
                            }

                            // lalu kita notify adapter kalau data sudah berubah
                            adapter.notifyDataSetChanged();

                        }catch (JSONException ex){
                            ex.printStackTrace();
                            // the list may have been cleared or partly refilled, so sync the adapter
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // kalau error, cukup sembunyikan progress bar
                        progressBar.setVisibility(View.GONE);

                        // lalu stop animasi refresh
                        refreshLayout.setRefreshing(false);
                        // On error the list keeps what it already shows.
                        isRefreshing = false;
                    }
                })
                .send();
    }

    private void openNftDetail(Nft nft){
        Intent intent = NftIntents.createDetailIntent(getContext(), nft);
        startActivity(intent);
    }

    /**
     * Marks the load as user-started, so only the refresh spinner shows.
     */
    private void refresh(){
        isRefreshing = true;
        loadNftMainPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.nft_explore_fragment, container, false);

        apiClient = new UserPrefs(getContext());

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
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        // Setelah sudah diset lalu kita add aja adapter ke dalam recycler viewnya.
        // Adapter ini nantinya bakalan menggunakan array nftHomePages.
        // Item clicks open the detail screen for the tapped NFT. The see-all handler gets this
        // fragment.
        adapter = new NftHomePageAdapter(getContext(), nftHomePages,
                nft -> openNftDetail(nft), new NftExploreClickListener(this));
        recyclerView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        // Set drawable default milik refresh layout
        refreshLayout.setRefreshDrawable(new SpinnerDrawable(getContext(), refreshLayout));

        // Set action refreshnya
        refreshLayout.setOnRefreshListener(this::refresh);

        // load nft main page
        loadNftMainPage();

        return rootView;
    }
}
