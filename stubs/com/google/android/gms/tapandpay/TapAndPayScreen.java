/*
 * Stand-in for the Google Pay screens that TapAndPayClient opens for a result (create wallet, add
 * a card by push tokenization). OK does what the screen is for and answers RESULT_OK; Cancel
 * answers RESULT_CANCELED.
 */
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class TapAndPayScreen extends Activity {

    static final String CREATE_WALLET = "CREATE_WALLET";
    static final String PUSH_TOKENIZE = "PUSH_TOKENIZE";
    private static final int TOKEN_STATE_ACTIVE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TextView text = new TextView(this);
        text.setText(CREATE_WALLET.equals(intent.getAction()) ? "Create a Google Pay wallet"
                : "Add " + intent.getStringExtra("displayName") + " ending in " + intent.getStringExtra("lastDigits"));
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> answer(true));
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> answer(false));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(ok);
        layout.addView(cancel);
        setContentView(layout);
    }

    private void answer(boolean ok) {
        if (!ok) {
            setResult(RESULT_CANCELED);
        } else if (CREATE_WALLET.equals(getIntent().getAction())) {
            TapAndPayClient.store(this).edit().putString("walletId", UUID.randomUUID().toString()).apply();
            setResult(RESULT_OK, new Intent());
        } else {
            String tokenId = UUID.randomUUID().toString();
            int tokenServiceProvider = getIntent().getIntExtra("tokenServiceProvider", 0);
            // Every token added here is active and selected at once, whereas with Google Pay a new
            // token can instead need identity verification or stay pending.
            TapAndPayClient.store(this).edit()
                    .putInt(TapAndPayClient.tokenKey(tokenServiceProvider, tokenId), TOKEN_STATE_ACTIVE)
                    .putString("selected", tokenId)
                    .apply();
            setResult(RESULT_OK, new Intent().putExtra("extra_issuer_token_id", tokenId));
        }
        finish();
    }
}
