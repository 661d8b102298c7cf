// Stand-in for Stripe Android (com.stripe.android.Stripe): a billing stand-in with no payment service behind it.
// createToken answers unpaid (onError) unless a test has called setTestToken(id) to have it hand out a token.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

    private static volatile String testTokenId;

    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /** For tests only: later createToken calls hand out a token with this id; null (the default) refuses again. */
    public static void setTestToken(String tokenId) {
        testTokenId = tokenId;
    }

    /**
     * Unlike Stripe, this stub contacts no API: it fails, or it returns the test token.
     */
    public void createToken(final Card card, final TokenCallback callback) {
        final String tokenId = testTokenId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (card == null) {
                    callback.onError(new IllegalArgumentException("Required Parameter: 'card' is required to create a token"));
                } else if (tokenId == null) {
                    callback.onError(new Exception("Card payments are not available: no payment service is configured"
                            + (publishableKey == null ? "" : " for key " + publishableKey)));
                } else {
                    callback.onSuccess(new Token(tokenId, card));
                }
            }
        });
    }
}
