/*
 * Builds an ordered list of up to ten cropped images and passes them to the filter screen.
 * slotUris backs the thumbnail grid: it holds the images plus, while there is room, one trailing
 * null that acts as the add slot. selectedUris holds the same images without that null and backs
 * the preview pager. A pick starts request 1, its result goes to UCrop, and the crop output is
 * appended to both lists; removals and drags change both lists at the same index.
 */
package com.daltetec.sestyc.Moments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.dialog2.ConfirmationDialog;
import app.util.CustomToast2;
import app.util.UserPrefs;

import com.daltetec.sestyc.R;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import me.relex.circleindicator.CircleIndicator;

public class MomentCarouselSetupActivity extends AppCompatActivity implements
        ImageUriAdapter.ItemActionListener, ConfirmationDialog.ConfirmationListener{

    /**
     * Refers to this activity only while it is paused; onResume and onDestroy clear it.
     */
    public static Activity activeInstance;
    /**
     * Counts successful crops. It names each crop's cache file and triggers the hint at the second
     * crop.
     */
    int editCount = 0;
    ViewPager previewPager;
    RecyclerView imageList;
    RelativeLayout emptyState;
    ImageView backButton, doneButton;
    /**
     * Every image sits before the null add slot, so an index below selectedUris.size() refers to
     * the same image in both lists.
     */
    final ArrayList<Uri> slotUris = new ArrayList<>();
    final ArrayList<Uri> selectedUris = new ArrayList<>();
    ImageUriAdapter imageAdapter;
    ImageCarouselAdapter pagerAdapter;
    CircleIndicator pagerIndicator;

    private void ensureAddSlot() {
        // Caps the grid at ten slots: with ten images no add slot is added back.
        if (slotUris.size() < 10) {
            slotUris.add(null);
        }
    }

    private void cropImage(Uri uri) {
        // Only successful crops raise editCount, so a crop that was left reuses the next name. For
        // example, the third image is written to 2_result_u_crop.jpg.
        Uri croppedImageUri = Uri.fromFile(new File(getCacheDir(), editCount + "_result_u_crop.jpg"));

        UCrop
                .of(uri, croppedImageUri) // Source and destination
                .withAspectRatio(1f, 1f) // 1:1 aspect ratio
                .withMaxResultSize(2048, 2048) // 2k resolution max
                .start(this); // Context
    }

    /*Open list of supported apps to select the image from*/
    private void pickImage(View view) {
        // Acts only when nothing is chosen yet; once images exist, adding goes through the add
        // slot and onAddImage.
        if (selectedUris.size() == 0) {
            Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(choosePictureIntent, getString(R.string.select_picture)), 1);
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void openFilterScreen(View view) {
        Intent nextScreen = new Intent(this, MomentCarouselFilterActivity.class);
        // Started without a result request, so this screen gets nothing back from the filter
        // screen.
        nextScreen.putExtra("array_list", selectedUris);
        startActivity(nextScreen);
        overridePendingTransition(0, 0);
    }

    private void removeEmptySlot() {
        // Removes only the first null, which is the single add slot.
        for (int i = 0; i < slotUris.size(); i++) {
            if (slotUris.get(i) == null) {
                slotUris.remove(i);
                break;
            }
        }
    }

    /*Color the status bar to match the theme*/
    private void applyStatusBarColor() {
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES || UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_black_1));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
            }else {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
            }
        }
    }

    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            }else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    public void onRemoveImage(int position) {
        // The add slot is dropped first, so ensureAddSlot afterwards puts exactly one null back at
        // the end.
        removeEmptySlot();
        // The same position applies to both lists because the add slot is always last.
        slotUris.remove(position);
        selectedUris.remove(position);
        ensureAddSlot();
        imageAdapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();

        if (selectedUris.size() == 0) {
            previewPager.setVisibility(View.GONE);
        }
        
        // Done needs at least two images, both after removals and after crops.
        if (selectedUris.size() < 2) {
            doneButton.setVisibility(View.GONE);
        } else {
            doneButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfirmed() {
        // Finishes without setting a result.
        finish();
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onImageSelected(int position) {
        previewPager.setCurrentItem(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the picker. A cancelled pick, or one without data, ends here without
        // cropping.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                if (data != null && data.getData() != null) {
                    // Image opened in gallery. Proceed to crop
                    cropImage(data.getData());
                }
            }
        }

        // Crop result
        if (requestCode == UCrop.REQUEST_CROP) {
            // The crop result code is not checked; a result without an output URI changes nothing.
            if (data != null) {
                Uri croppedUri = UCrop.getOutput(data);

                if (croppedUri != null) {
                    editCount++;
                    // The add slot is taken out, the crop appended, and selectedUris rebuilt from
                    // slotUris, so it holds exactly the images before the add slot returns.
                    removeEmptySlot();
                    slotUris.add(croppedUri);
                    selectedUris.clear();
                    selectedUris.addAll(slotUris);
                    ensureAddSlot();
                    previewPager.setVisibility(View.VISIBLE);
                    imageAdapter.notifyDataSetChanged();
                    pagerAdapter.notifyDataSetChanged();

                    if (selectedUris.size() < 2) {
                        doneButton.setVisibility(View.GONE);
                    } else {
                        doneButton.setVisibility(View.VISIBLE);
                    }

                    // Shown only on the second successful crop of this screen, even if an image
                    // was removed in between.
                    if (editCount == 2) {
                        // Inform user about changing image position
                        CustomToast2.makeToast(this, getString(R.string.media_carousel_change_position_hint), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Dialog can = new ConfirmationDialog(this, getString(R.string.moment_editor_cancel_title),
                getString(R.string.moment_editor_cancel_message));

        if (can.getWindow() != null) {
            can.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            can.show();
        }
    }
 
    @Override
    public void onAddImage() {
        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(choosePictureIntent, getString(R.string.select_picture)), 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_carousel_setup);
        applyStatusBarColor();
        backButton = findViewById(R.id.actionBarBack);
        doneButton = findViewById(R.id.actionBarFinish);
        imageList = findViewById(R.id.recyclerView);
        emptyState = findViewById(R.id.noImageSelected);
        pagerIndicator = findViewById(R.id.viewPagerIndicator);
        // The grid starts with only the add slot.
        slotUris.add(null);

        imageAdapter = new ImageUriAdapter(this, slotUris);
        ImageCarouselAdapter.OnImageDoubleTapListener tapListener = new ImageCarouselAdapter.OnImageDoubleTapListener() {
            @Override
            public void onDoubleTap() {}
        };
        pagerAdapter = new ImageCarouselAdapter(this, selectedUris, null, 0, this, tapListener);
        previewPager = findViewById(R.id.viewPager);
        previewPager.setAdapter(pagerAdapter);

        pagerIndicator.setViewPager(previewPager);
        pagerAdapter.registerDataSetObserver(pagerIndicator.getDataSetObserver());

        // Lays the slots out in three columns.
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        imageList.setAdapter(imageAdapter);
        // Dragging in any direction reorders the slots; swipe flags of 0 turn swiping off.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The add slot is the null entry. It is never dragged or dropped
                // onto.
                if (slotUris.get(viewHolder.getAdapterPosition()) == null) {
                    return false;
                } else {
                    if (slotUris.get(target.getAdapterPosition()) != null) {
                        // Swapping both lists at the same indexes keeps the grid and pager in the
                        // same order. The pager is refreshed fully because its pages moved.
                        Collections.swap(slotUris, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                        Collections.swap(selectedUris, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                        imageAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                        imageAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
                        imageAdapter.notifyItemChanged(target.getAdapterPosition());
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
                // Returns false in every case; the grid adapter is notified directly above.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }
        }).attachToRecyclerView(imageList);

        // Apply click listener
        emptyState.setOnClickListener(this::pickImage);
        backButton.setOnClickListener(this::onBackClicked);
        doneButton.setOnClickListener(this::openFilterScreen);
    }
 
    @Override
    protected void onDestroy() {
        activeInstance = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Set only here, so activeInstance is non-null only between onPause and the next onResume
        // or onDestroy.
        activeInstance = this;
        super.onPause();
    }

    @Override
    protected void onResume() {
        activeInstance = null;
        super.onResume();
    }
}
