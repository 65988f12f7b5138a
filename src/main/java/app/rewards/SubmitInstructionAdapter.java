/*
 * Lists numbered submission steps. Each step shows an instruction text, a reference image, and
 * either an upload button or the user's uploaded image. onBindViewHolder chooses between those two
 * by whether the step's uploaded image URL is empty. Taps on the upload button and on the uploaded
 * image go to OnItemActionListener with the position, while taps on the reference image open it
 * full screen directly. The list is kept by reference, so a row changes only after the caller
 * updates the item and notifies the adapter.
 */
package app.rewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Activities.ImageViewerActivity;
import com.daltetec.sestyc.Activities.SelveTec.Model.SubmitInstruction;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class SubmitInstructionAdapter extends RecyclerView.Adapter<SubmitInstructionAdapter.SubmitViewHolder> {
    private final Activity activity;
    /**
     * May be null, in which case taps on the upload button and on the uploaded image are ignored.
     */
    private final OnItemActionListener listener;

    private final ArrayList<SubmitInstruction> instructions;

    public SubmitInstructionAdapter(Activity activity, ArrayList<SubmitInstruction> instructions, OnItemActionListener listener){
        this.activity = activity;
        this.instructions = instructions;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return instructions.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(SubmitViewHolder holder, int position) {
        SubmitInstruction submitInstruction = instructions.get(position);
        // Steps are numbered from 1, so the item at position 0 shows "1".
        holder.number.setText(String.valueOf(position + 1));
        holder.text.setText(submitInstruction.getText());

        ImageLoader.with(activity)
                .setUrl(submitInstruction.getImageUrl())
                .setPlaceholder(R.drawable.loading_image)
                .into(holder.image);

        // The reference image opens in ImageViewerActivity without involving the listener.
        holder.image.setOnClickListener(view -> onImageClicked(submitInstruction, view));

        // bind button upload status
        if(submitInstruction.getUploadedImageUrl().length() > 0){
            // gambar uploaded
            holder.uploadButtonContainer.setVisibility(View.GONE);
            // A non-empty uploaded URL means the step is done: the upload button is hidden and a
            // thumbnail of the uploaded image is loaded.
            holder.uploadedContainer.setVisibility(View.VISIBLE);

            ImageLoader.with(activity)
                    .setUrl(submitInstruction.getUploadedImageUrl())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.uploadedImage);
        } else {
            // belum upload image
            holder.uploadButtonContainer.setVisibility(View.VISIBLE);
            // An empty URL means the step still needs an image, so only the upload button is
            // shown.
            holder.uploadedContainer.setVisibility(View.GONE);
        }

        // Both listeners report the same position whether or not an image was uploaded, so the
        // listener must check the item itself to decide what to do.
        holder.uploadButton.setOnClickListener(view-> onUploadClicked(position, view));
        holder.uploadedImage.setOnClickListener(view -> onUploadedImageClicked(position, view));
    }

    @Override
    public SubmitViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_rewarded_task_submit_item, viewGroup, false);
        return new SubmitViewHolder(v);
    }

    private void onImageClicked(SubmitInstruction submitInstruction, View view){
        openImage(submitInstruction.getImageUrl());
    }

    private void onUploadClicked(int position, View view){
        if(listener != null){
            listener.onItemClicked(position);
        }
    }

    private void onUploadedImageClicked(int position, View view){
        if(listener != null){
            listener.onItemClicked(position);
        }
    }

    private void openImage(String imageUrl){
        ImageViewerActivity.open(activity, imageUrl);
    }

    /**
     * Called with the position of the step whose upload button or uploaded image was tapped.
     */
    public interface OnItemActionListener{
        void onItemClicked(int position);
    }

    /**
     * Finds each row view by id once; which of the two containers is visible is decided per bind.
     */
    public static class SubmitViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;
        public final TextView number;
        public final ImageView image;
        public final CardView uploadedContainer;
        public final ImageView uploadedImage;
        public final CardView uploadButtonContainer;
        public final LinearLayout uploadButton;

        public SubmitViewHolder(View v) {
            super(v);
            text = v.findViewById(R.id.textView);
            number = v.findViewById(R.id.numberView);
            image = v.findViewById(R.id.imageView);
            uploadedContainer = v.findViewById(R.id.imageViewUploadedContainer);
            uploadedImage = v.findViewById(R.id.imageViewUploaded);
            uploadButtonContainer = v.findViewById(R.id.uploadButtonContainer);
            uploadButton = v.findViewById(R.id.uploadButton);
        }
    }
}
