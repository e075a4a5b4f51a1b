/*
 * Lets the user draw a signature and returns it to the caller as PNG bytes under
 * EXTRA_DATA_SIGNATURE. Both the validate button and the back key go through validSignature.
 */
package fr.zalritia.commons.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.commons.graphics.view.SignatureView;

import java.io.ByteArrayOutputStream;

/**
 * Interface pour la signature.
 */
public class SignatureActivity extends RCActivity {

    public static final String EXTRA_DATA_SIGNATURE = "SIGNATURE";
    /**
     * These result codes are local constants passed to setResult, so the caller must compare
     * against them rather than the platform's codes.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_OK = 2;

    SignatureView signView;
    Button validate;
    Button clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);


        signView = findViewById(R.id.signature);
        validate = findViewById(R.id.validate);
        clear = findViewById(R.id.clear);

        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validSignature();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signView.ClearCanvas();
            }
        });
    }

    @Override
    protected boolean executeOnBackPressed() {
        // Back does not cancel: it validates whatever is drawn and reports the press as handled.
        validSignature();
        return true;
    }

    public void validSignature() {
        signView.getBitmap(new SignatureView.OnBitmapCreatedListener() {
            @Override
            public void onBitmapCreated(Bitmap bitmapSign) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 0 does not change the output.
                bitmapSign.compress(Bitmap.CompressFormat.PNG, 0, stream);

                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                intent.putExtra(EXTRA_DATA_SIGNATURE, stream.toByteArray());
                finish();
            }
        });
    }
}
