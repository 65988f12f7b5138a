/*
 * Shows a vertical list of home page sections, each with a title, a "see all" button and a
 * two-column grid of that section's NFTs. NFT taps in every section go to one shared grid
 * listener. "See all" taps report the section together with its position.
 */
package app.nft.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.daltetec.sestyc.Objects.NftHomePage;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class NftHomePageAdapter extends RecyclerView.Adapter<NftHomePageAdapter.NftHomePageViewHolder> {
    private final Context context;
    private final ArrayList<NftHomePage> homePages;
    private final OnSeeAllClickListener seeAllListener;
    private final NftGridAdapter.OnNftClickListener nftClickListener;

    /**
     * Told which home page section's "see all" was chosen, with its position.
     */
    public interface OnSeeAllClickListener {
        void onSeeAllClick(NftHomePage currentNftHomePage, int currentNftHomePagePosition);
    }

    /**
     * Both listeners are shared by every section row.
     */
    public NftHomePageAdapter(Context context, ArrayList<NftHomePage> homePages, NftGridAdapter.OnNftClickListener nftClickListener, OnSeeAllClickListener seeAllListener) {
        this.context = context;
        this.homePages = homePages;
        this.nftClickListener = nftClickListener;
        this.seeAllListener = seeAllListener;
    }

    @Override
    public void onBindViewHolder(@NonNull NftHomePageViewHolder holder, int position) {
        NftHomePage homePage = homePages.get(position);

        // Two-column grid of the section's NFTs
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        holder.recyclerView.setLayoutManager(manager);

        // A new grid adapter is built on every bind over the section's own list, without removable
        // mode, so unliking never drops cards here.
        NftGridAdapter adapter = new NftGridAdapter(context, homePage.getNftArrayList(), nftClickListener);
        holder.recyclerView.setAdapter(adapter);
        holder.title.setText(homePage.getPageTitle());
        // The position is the one at bind time, so it matches the section only as long as the list
        // is not changed without a rebind.
        holder.seeAllButton.setOnClickListener(view -> seeAllListener.onSeeAllClick(homePage, position));
    }

    @NonNull
    @Override
    public NftHomePageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_nft_home_page, parent, false);
        return new NftHomePageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return homePages.size();
    }

    public static class NftHomePageViewHolder extends RecyclerView.ViewHolder {
        final TextView title, seeAllButton;
        final RecyclerView recyclerView;

        public NftHomePageViewHolder(@NonNull View itemView) {
            super(itemView);
            // The title is looked up through an id from a library R class rather than the app's
            // own R, so the row layout must use that id.
            title = itemView.findViewById(com.applovin.sdk.R.id.title);
            seeAllButton = itemView.findViewById(R.id.seeAllButton);
            recyclerView = itemView.findViewById(R.id.recyclerView);
        }
    }
}
