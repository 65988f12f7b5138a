package gif;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * Grid of the GIFs of one category. A tap hands the GIF URL to the GifSelectListener: the parent
 * fragment when it is one (a comment sheet), otherwise the host activity.
 */
public class GifPickerFragment extends Fragment {

    public interface GifSelectListener {
        void onGifSelected(String gifUrl);
    }

    private ArrayList<String> gifUrls = new ArrayList<>();
    private GifSelectListener listener;

    public static GifPickerFragment newInstance(ArrayList<String> gifUrls) {
        GifPickerFragment fragment = new GifPickerFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("gif_urls", gifUrls);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof GifSelectListener) {
            listener = (GifSelectListener) getParentFragment();
        } else {
            // The host activity must implement GifSelectListener, or attaching fails.
            try {
                listener = (GifSelectListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException("should implement onGifSelected");
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gif_list_fragment, container, false);

        if (getArguments() != null && getArguments().getStringArrayList("gif_urls") != null) {
            gifUrls = getArguments().getStringArrayList("gif_urls");
        }

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_gif);
        // Three GIFs per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(new GifAdapter());
        return view;
    }

    private void selectGif(String gifUrl) {
        listener.onGifSelected(gifUrl);
    }

    class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {

        @NonNull
        @Override
        public GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_list_item, parent, false);
            return new GifViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull GifViewHolder holder, int position) {
            final String gifUrl = gifUrls.get(position);
            ImageLoader.with(holder.itemView.getContext())
                    .setUrl(gifUrl)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.gifView);
            holder.itemView.setOnClickListener(v -> selectGif(gifUrl));
        }

        @Override
        public int getItemCount() {
            return gifUrls.size();
        }

        class GifViewHolder extends RecyclerView.ViewHolder {
            final ImageView gifView;

            GifViewHolder(View itemView) {
                super(itemView);
                gifView = itemView.findViewById(R.id.gif_image);
            }
        }
    }
}
