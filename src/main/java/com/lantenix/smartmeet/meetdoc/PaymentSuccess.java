package com.lantenix.smartmeet.meetdoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Confirmation shown by StripeActivityTemp once the appointment is booked and paid (extras "type",
 * "slot_type" = "videovisit" / "directvisit"). StripeActivityTemp starts it in a new task, so
 * "Done" and Back both open the patient's home screen as a fresh task.
 */
public class PaymentSuccess extends BaseActivity implements View.OnClickListener {

    TextView successTitle, successMessage, done;
    String type = "", slotType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_success);
        successTitle = findViewById(R.id.successTitle);
        successMessage = findViewById(R.id.successMessage);
        done = findViewById(R.id.done);

        // Missing extras leave "", which makes the text below read "appointment".
        if (getIntent().getStringExtra("type") != null) {
            type = getIntent().getStringExtra("type");
        }
        if (getIntent().getStringExtra("slot_type") != null) {
            slotType = getIntent().getStringExtra("slot_type");
        }

        successTitle.setText("Payment successful");
        // Only "videovisit" (in any case) reads "video visit". "directvisit" and any other value
        // read "appointment".
        String visit = slotType.equalsIgnoreCase("videovisit") ? "video visit" : "appointment";
        successMessage.setText("Your " + visit + " is booked. You can follow it under Bookings.");
        done.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done) {
            goHome();
        }
    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    private void goHome() {
        Intent intent = new Intent(PaymentSuccess.this, UserMainActivity.class);
        // Clearing the task removes this screen and everything beneath it, so Back from home
        // leaves the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
