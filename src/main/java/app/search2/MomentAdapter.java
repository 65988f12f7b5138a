/*
 * Binds a list of Moment items to a RecyclerView and picks the row layout from each item's feed
 * type. Entries with feed type 2002 carry a native ad, which is inflated into the row's parent
 * container. All other entries load a compressed-image URL into an ImageView, show a stamp for
 * type 102 posts and forward taps to the listener by position. The list is held by reference, so
 * the owning fragment adds to it and then calls the adapter's notify methods.
 */
package app.search2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.NativeAdLoader;
import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MomentAdapter extends RecyclerView.Adapter<MomentAdapter.MomentViewHolder> {

    /**
     * Receives the adapter position of a tapped non-ad row; the caller looks the item up in its
     * own list.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * The caller's list is kept, not a copy; getItemCount and getItemViewType read it on every
     * call.
     */
    private final ArrayList<Moment> moments;
    private final OnItemClickListener listener;

    public MomentAdapter(Context context, ArrayList<Moment> moments, OnItemClickListener listener) {
        this.context = context;
        this.moments = moments;
        this.listener = listener;
    }

    /**
     * Looks up the views of either row layout; ad rows use only parent, and image rows use image,
     * clickArea and videoStamp.
     */
    public static class MomentViewHolder extends RecyclerView.ViewHolder {

        final ImageView image;
        final View clickArea;
        final LinearLayout videoStamp;

        final RelativeLayout parent;


        public MomentViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.imageView);
            clickArea = itemView.findViewById(R.id.clickArea);
            videoStamp = itemView.findViewById(R.id.videoStamp);
            parent = itemView.findViewById(R.id.parent);
        }
    }

    /**
     * Builds the image URL from the moment's picture field. For example, a type 103 post whose
     * field is ["a.jpg","b.jpg"] gives the base URL plus a.jpg. If that field is not a JSON array,
     * the bare base URL is returned. Any other type appends the field as it is.
     */
    private String buildImageUrl(Moment moment){

        // post type 103 stores a JSON array of pictures; the first one is shown
        if (moment.getPostType() == 103){
            try {
                JSONArray jsonArray = new JSONArray(moment.getPostPicture());
                return "https://media.app-storage.example/media-main/compressed-image/" + jsonArray.getString(0);
            } catch (JSONException e){
                e.printStackTrace();
                return "https://media.app-storage.example/media-main/compressed-image/";
            }
        } else {
            return "https://media.app-storage.example/media-main/compressed-image/" + moment.getPostPicture();
        }
    }

    @NonNull
    @Override
    public MomentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        // The view type is the item's feed type (see getItemViewType), so 2002 rows get the ad
        // layout and every other value gets the photo layout.
        if (viewType == 2002){
           view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_search_photo_admob_ads, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_search_photo, parent, false);
        }

        return new MomentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MomentViewHolder holder, int position) {

        Moment moment = moments.get(position);

        if (moment.getFeedType() == 2002){
            NativeAd nativeAd = moment.getUnifiedNativeAd();
            // An ad without media content leaves the row as inflated. Otherwise the parent's
            // children are replaced by the filled ad view, so a recycled row holds one ad view at
            // a time.
            if (nativeAd.getMediaContent() != null){
                NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.native_ad_admob_search_photos, null);
                NativeAdLoader.populateNativeAdView(nativeAd, adView, context);
                holder.parent.removeAllViews();
                holder.parent.addView(adView);
            }
        } else {
            // Set Image
            ImageLoader.with(context)
                    .setUrl(buildImageUrl(moment))
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.image);

            // If video => show video stamp
            holder.videoStamp.setVisibility(moment.getPostType() == 102 ? View.VISIBLE : View.GONE);

            // Image click event
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was bound.
                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return moments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The feed type doubles as the view type, which lets onCreateViewHolder choose the layout.
        return moments.get(position).getFeedType();
    }
}
