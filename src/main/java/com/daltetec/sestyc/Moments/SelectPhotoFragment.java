package com.daltetec.sestyc.Moments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.SelectImageAdapter;

import com.daltetec.sestyc.Objects.SelectMediaImage;

import java.io.File;
import java.util.ArrayList;

/**
 * Photo page of MediaPagerAdapter: a four-column grid of the device's images, newest first. Select
 * mode 1 keeps one pick, mode 2 up to ten for a carousel (an 11th tap is ignored, as on
 * SelectImagePostActivity). Every change goes to the host's CarouselListener.
 */
public class SelectPhotoFragment extends Fragment {

    private final ArrayList<SelectMediaImage> images = new ArrayList<>();
    /**
     * Picked positions in pick order; the adapter numbers its badges from it.
     */
    private final ArrayList<Integer> selectedPositions = new ArrayList<>();
    private SelectImageAdapter imageAdapter;
    private int selectMode = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        imageAdapter = new SelectImageAdapter(requireContext(), images, this::onImageClicked, selectMode, selectedPositions);
        recyclerView.setAdapter(imageAdapter);
        if (images.isEmpty()) loadImages();
        return recyclerView;
    }

    private void loadImages() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media._ID);
        if (cursor == null) return;
        // Rows come in ascending _ID order; walking them backwards puts the newest first.
        for (int i = cursor.getCount() - 1; i >= 0; i--) {
            cursor.moveToPosition(i);
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            if (path != null) {
                images.add(new SelectMediaImage(path, cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME))));
            }
        }
        cursor.close();
        imageAdapter.notifyDataSetChanged();
    }

    private void onImageClicked(int position) {
        int index = selectedPositions.indexOf(position);
        if (index >= 0) {
            selectedPositions.remove(index);
            images.get(position).setSelected(false);
        } else if (selectMode == 1) {
            for (int selected : selectedPositions) images.get(selected).setSelected(false);
            selectedPositions.clear();
            selectedPositions.add(position);
            images.get(position).setSelected(true);
        } else if (selectedPositions.size() < 10) {
            selectedPositions.add(position);
            images.get(position).setSelected(true);
        }
        imageAdapter.notifyDataSetChanged();
        reportSelection();
    }

    private void reportSelection() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int position : selectedPositions) {
            uris.add(Uri.fromFile(new File(images.get(position).getImagePath())));
        }
        if (getActivity() instanceof CarouselListener) {
            ((CarouselListener) getActivity()).onImagesSelected(uris, uris.size() > 0);
        }
    }

    /**
     * Going back to single mode keeps only the first pick.
     */
    public void setSelectMode(int mode) {
        selectMode = mode;
        if (mode == 1) {
            while (selectedPositions.size() > 1) {
                images.get(selectedPositions.remove(selectedPositions.size() - 1)).setSelected(false);
            }
        }
        if (imageAdapter != null) {
            imageAdapter.setSelectionMode(mode);
            imageAdapter.notifyDataSetChanged();
        }
        reportSelection();
    }

    public int getSelectMode() {
        return selectMode;
    }
}
