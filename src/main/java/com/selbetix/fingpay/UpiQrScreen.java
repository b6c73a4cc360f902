/*
 * Shows a UPI collect QR code and the amount to pay, then hands a result back to the caller when
 * the user taps home. onCreate reads the AMOUNT string extra for the label and takes the QR
 * payload from the static Globals.upiResponseQr response, rendering it through getQRCodeAsBitmap.
 * The home button runs goHome, which calls close to build the result intent from the same amount
 * and shared response before finishing. Back presses are ignored, so the home button is the path
 * in this class that sets a result.
 */
package com.selbetix.fingpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.selbetix.fingpay.data.UPICollectQrPayResponseData;
import com.selbetix.fingpay.utils.Globals;
import com.selbetix.fingpay.utils.Utils;

import java.util.Map;

public class UpiQrScreen extends Activity {

    private Context context;
    private ImageView qrIv;
    private Button homeBtn;
    private TextView amountTv;
    private String amount;
    /**
     * Requested edge length in pixels, used for both width and height of the encoded QR code.
     */
    int QRCODE_IMAGE_SIZE = 650;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upi_qr_screen);
        this.context = this;
        qrIv = findViewById(R.id.iv_qr);
        amountTv = findViewById(R.id.tv_amount);
        homeBtn = findViewById(R.id.btn_home);
        Intent intent = getIntent();
        if (intent != null) {
            amount = intent.getStringExtra("AMOUNT");
            if (Utils.isValidString(amount)) {
                amountTv.setText(getString(R.string.amount) + " : " + Utils.getFormattedPrice(Double.valueOf(amount)));
            }
        }

        // The payload comes from the shared static response, not the intent; if the response, its
        // data or its QR string is missing, the image view stays empty but the screen still shows.
        if (Globals.upiResponseQr != null) {
            UPICollectQrPayResponseData data = Globals.upiResponseQr.getData();
            if (data != null) {
                String qrString = data.getQrString();
                if (Utils.isValidString(qrString)) {
                    Bitmap bitmap = null;
                    try {
                        //create the qr code
                        bitmap = getQRCodeAsBitmap(qrString);
                        if (bitmap != null) {
                            qrIv.setImageBitmap(bitmap); //show the qr code
                        }
                    } catch (WriterException e) {
                        // A failed encoding is only logged, leaving the image blank.
                        e.printStackTrace();
                    }
                }
            }
        }
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    /**
     * Returns null for null input or when the writer throws IllegalArgumentException;
     * WriterException is passed on to the caller.
     */
    public Bitmap getQRCodeAsBitmap(String qrCodeData) throws WriterException {
        //if no data return null
        if (qrCodeData == null) {
            return null;
        }
        Bitmap bitmap;
        // No hints are given, so the writer's defaults for character set, error correction and
        // margin apply.
        Map<EncodeHintType, Object> hintMap = null;
        BitMatrix result;
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            result = writer.encode(qrCodeData, BarcodeFormat.QR_CODE, QRCODE_IMAGE_SIZE, QRCODE_IMAGE_SIZE, hintMap);
        } catch (IllegalArgumentException iea) {
            return null;
        }
        // Dimensions are read back from the matrix rather than assumed to be QRCODE_IMAGE_SIZE,
        // and they size both the pixel buffer and the bitmap.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are stored row by row: with width 650, module (3, 2) lands at index 2*650+3 =
            // 1303, matching the stride w passed to setPixels.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // Light modules are transparent rather than white, so the view's background shows
                // through.
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.TRANSPARENT;
            }
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private void goHome() {
        close();
    }

    /**
     * The result carries transaction type 9, the amount as a double (0 when AMOUNT was missing or
     * invalid), and the status and message from Globals.upiResponseQr, defaulting to false and an
     * empty string when no response is held.
     */
    private void close() {
        String message = "";
        boolean status = false;
        double amt = 0;
        if (Utils.isValidString(amount)) {
            amt = Double.valueOf(amount);
        }
        Intent intent = new Intent();
        if (Globals.upiResponseQr != null) {
            status = Globals.upiResponseQr.isStatus();
            message = Globals.upiResponseQr.getMessage();
        }
        intent.putExtra("TRANS_TYPE", 9);
        intent.putExtra("TRANS_AMOUNT", amt);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("TRANS_STATUS", status);

        // The result code depends only on the message, not the status flag: a valid message gives
        // RESULT_OK even when TRANS_STATUS is false.
        if (Utils.isValidString(message)) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }


    /**
     * Left empty so the back key does nothing; leaving through the home button makes close run and
     * set the result.
     */
    @Override
    public void onBackPressed() {

    }
}
