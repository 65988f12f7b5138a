/*
 * Backs a profile's post grid. getItemViewType sorts items into four layouts: regular posts, ad
 * tiles, an empty-loading tile and a loading tile. Every row is then bound by its post type code.
 * Taps go to a GalleryListener with the item's position: image, video and 105-type posts also pass
 * the tile's ImageView, while carousels and text posts pass only the position.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.ProfileGallery;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ProfileGalleryAdapter extends RecyclerView.Adapter<ProfileGalleryAdapter.GalleryViewHolder> {
    private final Context context;
    private final ArrayList<ProfileGallery> items;
    final GalleryListener callback;
    final GalleryTapListener tapListener;

    public ProfileGalleryAdapter(Context context, ArrayList<ProfileGallery> galleries, GalleryListener callback, GalleryTapListener tapListener){
        this.context = context;
        this.items = galleries;
        this.callback = callback;
        this.tapListener = tapListener;
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps the view types from getItemViewType to layouts: 1 post tile, 2 ad tile, 3
        // empty-loading, 4 loading; any other value gets an empty layout.
        View item;
        if(viewType == 1)
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_gallery_list_item, parent, false);
        else if(viewType == 2)
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_item_explore, parent, false);
        else if(viewType == 3)
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_loading_empty, parent, false);
        else if(viewType == 4)
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_loading, parent, false);
        else
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false);
        return new GalleryViewHolder(item);
    }

    @Override
    public int getItemViewType(int position){
        // Order matters. A non-ad item with a post id is a post even if its owner field is set.
        // After that the owner markers "loading_empty" and "loading" are checked, and anything
        // left, such as an ad, becomes type 2.
        ProfileGallery data = items.get(position);
        if(!data.isAds() && data.getPostId() != null)
            return 1;
        else if(data.getOwner() != null && data.getOwner().equals("loading_empty"))
            return 3;
        else if(data.getOwner() != null && data.getOwner().equals("loading"))
            return 4;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        final ProfileGallery gallery = items.get(position);
        final int index = position;

        // Post type codes: 101 plain image tile, 102 image with a play overlay, 103 first carousel
        // image with a carousel overlay, 104 fixed text icon, 105 image whose tap goes through
        // onAdsClick. Any other value binds nothing.
        if(gallery.getPostType() == 101) {
            ImageLoader.with(context).setUrl("https://media.example/storage/compressed-image/" + gallery.getPostPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.image);
            // The overlay is set on every bind because holders are recycled. INVISIBLE hides it
            // while keeping its space in the layout.
            holder.videoStamp.setVisibility(View.INVISIBLE);
            holder.image.setOnClickListener(view -> {
                onImageClick(index, holder, view);
            });
        } else if(gallery.getPostType() == 102) {
            ImageLoader.with(context).setUrl("https://media.example/storage/compressed-image/" + gallery.getPostPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.image);
            holder.videoStamp.setVisibility(View.VISIBLE);
            holder.videoStamp.setImageResource(R.drawable.play_button);
            holder.image.setOnClickListener(view -> {
                onVideoClick(index, holder, view);
            });
        } else if(gallery.getPostType() == 103){
            // For carousels the picture field holds a JSON array of image names, and only the
            // first is shown: ["a.jpg","b.jpg"] shows a.jpg.
            ArrayList<String> carousel = parseJsonArray(gallery.getPostPicture());
            ImageLoader.with(context).setUrl("https://media.example/storage/compressed-image/" + carousel.get(0))
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.image);
            holder.videoStamp.setVisibility(View.VISIBLE);
            holder.videoStamp.setImageResource(R.drawable.carousel_icon_light);
            holder.image.setOnClickListener(view -> {
                onCarouselClick(index, view);
            });
        } else if(gallery.getPostType() == 104){
            holder.videoStamp.setVisibility(View.INVISIBLE);
            holder.image.setImageResource(R.drawable.text_icon);
            holder.image.setOnClickListener(view -> {
                onTextClick(index, view);
            });
        } else if(gallery.getPostType() == 105){
            ImageLoader.with(context).setUrl("https://media.example/storage/compressed-image/" + gallery.getPostPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.image);
            holder.videoStamp.setVisibility(View.INVISIBLE);
            holder.image.setOnClickListener(view -> {
                onAdsClick(index, holder, view);
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Fields are found by id in whichever layout was inflated, so a field is null when that layout
     * lacks the id.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final ImageView videoStamp;
        public final ImageView adsImage;
        public GalleryViewHolder(View v){
            super(v);
            image = v.findViewById(R.id.postImage);
            videoStamp = v.findViewById(R.id.video_stamp);
            adsImage = v.findViewById(R.id.adsContent);
        }
    }

    /**
     * Implemented by the owner of the grid; positions are the adapter positions captured when the
     * tile was bound.
     */
    public interface GalleryListener{
        void onTextPostRequested(int index);
        void onCarouselRequested(int index);
        void onMediaClicked(int index, ImageView imageView);
    }

    public interface GalleryTapListener{

    }

    /**
     * Copies each element as a string, in order. On malformed JSON the stack trace is printed and
     * the elements read so far are returned, which is an empty list if the text is not an array at
     * all.
     */
    private ArrayList<String> parseJsonArray(String jsonArrayString){
        ArrayList<String> arrayList = new ArrayList<>();
        try{
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            for(int i = 0; i < jsonArray.length(); i++){
                arrayList.add(jsonArray.getString(i));
            }
        } catch(JSONException e){
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Image, video and 105-type taps all call onMediaClicked with the tile's image view, so the
     * receiver can work with the exact view that was tapped.
     */
    private void onImageClick(int position, GalleryViewHolder holder, View v){
        callback.onMediaClicked(position, holder.image);
    }

    private void onVideoClick(int position, GalleryViewHolder holder, View v){
        callback.onMediaClicked(position, holder.image);
    }

    private void onCarouselClick(int position, View v){
        callback.onCarouselRequested(position);
    }

    private void onTextClick(int position, View v){
        callback.onTextPostRequested(position);
    }

    private void onAdsClick(int position, GalleryViewHolder holder, View v){
        callback.onMediaClicked(position, holder.image);
    }
}
