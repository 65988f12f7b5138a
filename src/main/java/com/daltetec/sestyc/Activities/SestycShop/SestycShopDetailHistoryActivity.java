/*
 * Shows the date and coin amount of one shop history entry, passed in as intent string extras. The
 * action button returns to the shop screen instead of simply closing this one.
 */
package com.daltetec.sestyc.Activities.SestycShop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DateFormatter;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

public class SestycShopDetailHistoryActivity extends androidx.appcompat.app.AppCompatActivity {

    private String historyId;
    private String historyTag ;
    private String historyCoin ;
    private String historyTimestamp ;
    private TextView paymentDate, coinAmount;
    private RelativeLayout buttonContainer;
    private ImageView actionBarBack;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing shop screen in the task to the front and closes
     * the screens above it; this screen then finishes itself as well.
     */
    private void onHistoryClicked(View view) {
        Intent gotoTransaction = new Intent(SestycShopDetailHistoryActivity.this, SestycShopActivity.class);
        gotoTransaction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(gotoTransaction);
        finish();
    }

    /**
     * The timestamp string is formatted by DateFormatter.formatFullDate, and the coin amount is
     * shown as received.
     */
    private void bindDetails() {
        DateFormatter dateFormatter = new DateFormatter(getApplicationContext());
        paymentDate.setText(dateFormatter.formatFullDate(historyTimestamp));
        coinAmount.setText(historyCoin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sestyc_shop_detail_history);

        historyId = getIntent().getStringExtra("HISTORY_ID");
        historyTag  = getIntent().getStringExtra("HISTORY_TAG");
        historyCoin = getIntent().getStringExtra("HISTORY_COIN");
        historyTimestamp = getIntent().getStringExtra("HISTORY_TIMESTAMP");

        paymentDate = findViewById(R.id.paymentDate);
        coinAmount = findViewById(R.id.coinAmount);

        buttonContainer = findViewById(R.id.buttonContainer);

        actionBarBack = findViewById(R.id.actionBarBack);

        actionBarBack.setOnClickListener(this::onBackClicked);
        buttonContainer.setOnClickListener(this::onHistoryClicked);

        // bindDetails runs only after the extras are read and both text views are found, since it
        // uses all of them.
        bindDetails();
    }
}
