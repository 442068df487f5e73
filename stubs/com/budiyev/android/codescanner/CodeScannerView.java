// Stand-in for code-scanner's CodeScannerView: the scanner's view; with no camera here, setFrame(Bitmap) is its camera input.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class CodeScannerView extends View {

    Bitmap mFrame;
    CodeScanner mCodeScanner;

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in's camera input: the image the camera sees from now on (a QR code, say). A previewing scanner decodes it. */
    public void setFrame(Bitmap frame) {
        mFrame = frame;
        if (mCodeScanner != null) mCodeScanner.decodeFrame();
    }
}
