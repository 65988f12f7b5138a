/*
 * Lists numbered task instructions whose text may contain links, with an optional image and an
 * optional copy button per step. onBindViewHolder linkifies the text and picks a light or dark
 * text colour from the flag given at construction. It shows the image and copy containers only
 * when the matching field is non-empty. Tapping the image opens it in ImageViewerActivity, and
 * tapping copy puts the step's copy text on the clipboard and confirms with a toast.
 */
package app.rewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.LinkifyHelper;

import com.daltetec.sestyc.Activities.ImageViewerActivity;
import com.daltetec.sestyc.Activities.SelveTec.Model.TaskInstruction;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class TaskInstructionAdapter extends RecyclerView.Adapter<TaskInstructionAdapter.InstructionViewHolder> {
    private final Activity activity;
    private final ArrayList<TaskInstruction> instructions;
    /**
     * When true, rows use the light font colour, otherwise the dark one; it is applied to every
     * row at bind time.
     */
    private boolean useLightFont;

    public TaskInstructionAdapter(Activity activity, ArrayList<TaskInstruction> instructions, boolean useLightFont){
        this.activity = activity;
        this.instructions = instructions;
        this.useLightFont = useLightFont;
    }

    @Override
    public int getItemCount() {
        return instructions.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(InstructionViewHolder holder, int position) {
        TaskInstruction instruction = instructions.get(position);
        // Steps are numbered from 1, so position 0 shows "1".
        holder.number.setText(String.valueOf(position + 1));
        // The text is run through LinkifyHelper before display; the movement method on the next
        // line is what lets its link spans receive taps.
        holder.text.setText(LinkifyHelper.linkify(activity, instruction.getText(), false));
        holder.text.setMovementMethod(LinkMovementMethod.getInstance()); // agar clickable
        // Resolved on each bind, so every row uses the colour chosen when the adapter was built.
        holder.text.setTextColor(activity.getResources().getColor(useLightFont ? R.color.font_primary_light : R.color.font_primary_dark));

        // An empty URL hides the whole image container, so rows without an image take no space.
        // The click listener is only attached in this branch, where the image is shown.
        if(instruction.getImageUrl().length() > 0) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            ImageLoader.with(activity)
                    .setUrl(instruction.getImageUrl())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.image);

            holder.image.setOnClickListener(view -> onImageClicked(instruction, view));
        } else {
            holder.imageContainer.setVisibility(View.GONE);
        }

        // The copy button appears only when there is text to copy, and its listener captures this
        // row's instruction.
        if(instruction.getTextToCopy().length() > 0){
            holder.copyButtonContainer.setVisibility(View.VISIBLE);
            holder.copyButton.setOnClickListener(view -> onCopyClicked(instruction, view));
        } else {
            holder.copyButtonContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public InstructionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_rewarded_task_instruction_item, viewGroup, false);
        return new InstructionViewHolder(v);
    }

    private void onImageClicked(TaskInstruction instruction, View view){
        openImage(instruction.getImageUrl());
    }

    private void onCopyClicked(TaskInstruction instruction, View view){
        String textToCopy = instruction.getTextToCopy();

        copyText(textToCopy);
    }

    /**
     * Puts the text on the system clipboard as a plain-text clip under a fixed label, replacing
     * the current clip. It then shows a long toast confirming the copy.
     */
    private void copyText(String text){
        ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Text From App", text);
        clipboard.setPrimaryClip(clip);

        CustomToast2.makeToast(activity, activity.getString(R.string.rewarded_task_instruction_copy_text_toast) , Toast.LENGTH_LONG).show();
    }

    private void openImage(String imageUrl){
        ImageViewerActivity.open(activity, imageUrl);
    }
    
    /**
     * Finds each row view by id once; the image and copy containers are shown or hidden per bind.
     */
    public static class InstructionViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;
        public final TextView number;
        public final TextView copyButton;
        public final ImageView image;

        public final LinearLayout imageContainer;
        public final LinearLayout copyButtonContainer;

        public InstructionViewHolder(View v) {
            super(v);
            text = v.findViewById(R.id.textView);
            number = v.findViewById(R.id.numberView);
            copyButton = v.findViewById(R.id.copyButton);
            image = v.findViewById(R.id.imageView);

            imageContainer = v.findViewById(R.id.imageViewContainer);
            copyButtonContainer = v.findViewById(R.id.copyButtonContainer);
        }
    }
}
