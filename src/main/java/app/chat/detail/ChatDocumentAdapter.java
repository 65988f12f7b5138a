/*
 * Shows a chat's shared documents as a list of rows, each with an icon chosen from the file's
 * type, its name, size, type label and time. onBindViewHolder reads one ChatDocument from the list
 * the caller passed in and picks the icon through setFileIcon. It forwards taps to the caller's
 * OnDocumentClickListener with the row's position. The list is kept by reference, so after
 * changing it the caller must notify the adapter.
 */
package app.chat.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Activities.Messaging.Model.Media.ChatDocument;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.Locale;

public class ChatDocumentAdapter extends RecyclerView.Adapter<ChatDocumentAdapter.DocumentViewHolder> {

    private final Context context;
    private final ArrayList<ChatDocument> documents;
    private final OnDocumentClickListener listener;

    public ChatDocumentAdapter(Context context, ArrayList<ChatDocument> documents, OnDocumentClickListener listener) {
        this.context = context;
        this.documents = documents;
        this.listener = listener;
    }

    /**
     * The tapped view is ignored; only the bound position reaches the listener, which is expected
     * to look the document up in the same list.
     */
    private void onItemClicked(int position, View v) {
        listener.onItemClick(position);
    }

    /**
     * Compares exact lowercase extensions, so the caller lowercases first; any type not matched
     * below, including an empty string, falls through to the default icon. For example "MOV"
     * becomes "mov" and gets the movie icon, while "webm" gets the default one.
     */
    private void setFileIcon(ImageView v, String fileType) {

        if (fileType.equals("jpg") || fileType.equals("png") || fileType.equals("jpeg") || fileType.equals("svg")) {
            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document_img));
        } else if ( fileType.equals("pdf")) {
            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document_pdf));
        } else if ( fileType.equals("xlsx") || fileType.equals("xls") || fileType.equals("xml") || fileType.equals("xlt")) {
            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document_excel));
        } else if ( fileType.equals("doc") || fileType.equals("docx")) {
            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document_docs));
        } else if ( fileType.equals("zip")) {
            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document_zip));
        } else if ( fileType.equals("rar")) {
            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document_rar));
        } else if ( fileType.equals("txt")) {
            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document_txt));
        } else if ( fileType.equals("3gp")) {
            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document_trigp));
        } else if ( fileType.equals("ppt") || fileType.equals("pptx")) {
            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document_ppt));
        } else if ( fileType.equals("mp4") || fileType.equals("mkv") || fileType.equals("mov")) {
            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document_mov));
        } else {
            v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document_default));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ChatDocumentAdapter.DocumentViewHolder holder, int position) {
        ChatDocument singleDocument = documents.get(position);

        // icon
        String path = singleDocument.getFileTypeName().toLowerCase(Locale.ROOT);
        setFileIcon(holder.iconView, path);

        // title
        holder.nameView.setText(singleDocument.getFileName());

        // size
        holder.sizeView.setText(singleDocument.getFileSize());

        // type
        holder.typeView.setText(singleDocument.getFileTypeName().toUpperCase());

        // time
        holder.timeView.setText(singleDocument.getTimeStamp());

        // item
        holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
    }

    @NonNull
    @Override
    public ChatDocumentAdapter.DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_detail_chat_file, parent ,false);
        return new DocumentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * Looks up the five views once per inflated row, so binding only sets their content.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, sizeView, timeView, typeView;
        private ImageView iconView;
        public DocumentViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.timeStamp);
            typeView = itemView.findViewById(R.id.displayTypeFile);
            sizeView = itemView.findViewById(R.id.displaySizeFile);
            nameView = itemView.findViewById(R.id.displayNameFile);
            iconView = itemView.findViewById(R.id.iconFile);
        }
    }

    /**
     * Implemented by the screen that owns the list; receives the adapter position of the tapped
     * row.
     */
    public  interface OnDocumentClickListener {
        void onItemClick(int position);
    }
}
