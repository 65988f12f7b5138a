/*
 * Bottom sheet offering three choices, "all", "male" and "female", drawn as cards, and returning
 * the chosen value through FilterListener. The caller must set a value with setGender before
 * showing, because setupDialog closes the sheet at once when gender is null. Tapping a card stores
 * its value and redraws all three cards. The apply button hands the stored value to the listener
 * and closes the sheet.
 */
package app.sheets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class GenderFilterSheet extends BottomSheetDialogFragment {
    private TextView allText, maleText, femaleText;
    private CardView allCard, maleCard, femaleCard;
    private String gender;
    /**
     * Chooses the dark or light background for unselected cards. Only the one-argument constructor
     * sets it, so the no-argument one leaves it false.
     */
    private boolean isDark;
    private FilterListener listener;

    /**
     * A public no-argument constructor lets the framework re-create the fragment; a sheet built
     * this way uses the light colours.
     */
    public GenderFilterSheet() {}

    public GenderFilterSheet(boolean isDark) {
        this.isDark = isDark;
    }

    public static GenderFilterSheet newInstance(boolean isDark) {
        return new GenderFilterSheet(isDark);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onAllClicked(View v) {
        gender = "all";
        updateSelection();
    }

    private void onMaleClicked(View v) {
        gender = "male";
        updateSelection();
    }

    private void onFemaleClicked(View v) {
        gender = "female";
        updateSelection();
    }

    private void onApplyClicked(View v) {
        if (listener != null)
            listener.onGenderSelected(gender);
        dismiss();
    }

    /**
     * Paints every card in the unselected style first, then highlights the one whose value matches
     * gender with a primary blue card and white text. Resetting all three first is what clears the
     * previous highlight. A value other than the three known strings leaves no card highlighted.
     * gender must be non-null here, which the early return in setupDialog ensures.
     */
    private void updateSelection() {

        // default
        allCard.setCardBackgroundColor(getResources().getColor(isDark ? R.color.nft_message_not_sale_dark : R.color.ui_wallet_card_menu_color_light));
        allText.setTextColor(getResources().getColor(R.color.primary_blue));
        maleCard.setCardBackgroundColor(getResources().getColor(isDark ? R.color.nft_message_not_sale_dark : R.color.ui_wallet_card_menu_color_light));
        maleText.setTextColor(getResources().getColor(R.color.primary_blue));
        femaleCard.setCardBackgroundColor(getResources().getColor(isDark ? R.color.nft_message_not_sale_dark : R.color.ui_wallet_card_menu_color_light));
        femaleText.setTextColor(getResources().getColor(R.color.primary_blue));

        // selected
        if (gender.equals("all")) {
            allCard.setCardBackgroundColor(getResources().getColor(R.color.primary_blue));
            allText.setTextColor(getResources().getColor(R.color.color_white));
        } else if (gender.equals("male")) {
            maleCard.setCardBackgroundColor(getResources().getColor(R.color.primary_blue));
            maleText.setTextColor(getResources().getColor(R.color.color_white));
        } else if (gender.equals("female")) {
            femaleCard.setCardBackgroundColor(getResources().getColor(R.color.primary_blue));
            femaleText.setTextColor(getResources().getColor(R.color.color_white));
        }

    }

    /**
     * Accepts any string; only the three known values get a highlight, but apply passes the stored
     * value through unchanged.
     */
    public GenderFilterSheet setGender(String g) {
        this.gender = g;
        return this;
    }

    public GenderFilterSheet setListener(FilterListener listener) {
        this.listener = listener;
        return this;
    }

    public void showSheet(FragmentManager fm) {
        show(fm, getTag());
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The check runs before inflation, so a sheet without a gender builds no views and closes.
        if (gender == null) { dismiss(); return; }
        @SuppressLint("InflateParams") View contentView = View.inflate(getContext(), R.layout.bs_call_me_filter_gender, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));


        if (getContext() == null) {
            dismiss();
        }

        ImageView closeBtn = contentView.findViewById(R.id.closeButton);
        closeBtn.setOnClickListener(v -> onCloseClicked(v));

        allCard = contentView.findViewById(R.id.buttonAll);
        allText = contentView.findViewById(R.id.textAll);
        maleCard = contentView.findViewById(R.id.buttonMale);
        maleText = contentView.findViewById(R.id.textMale);
        femaleCard = contentView.findViewById(R.id.buttonFemale);
        femaleText = contentView.findViewById(R.id.textFemale);
        // The card and text views must be looked up before this call, because updateSelection
        // paints them directly.
        updateSelection();

        allCard.setOnClickListener(v -> onAllClicked(v));
        maleCard.setOnClickListener(v -> onMaleClicked(v));
        femaleCard.setOnClickListener(v -> onFemaleClicked(v));
        TextView selectButton = contentView.findViewById(R.id.selectButton);
        selectButton.setOnClickListener(v -> onApplyClicked(v));

    }



}
