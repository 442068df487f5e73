// Stand-in for code-scanner's CodeScanner: decodes its view's frame (CodeScannerView.setFrame) with zxing core while previewing.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CodeScanner {

    private final CodeScannerView mView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private DecodeCallback mDecodeCallback;
    private boolean mPreviewActive;

    public CodeScanner(@NonNull Context context, @NonNull CodeScannerView view) {
        mView = view;
        view.mCodeScanner = this;
    }

    public void setDecodeCallback(@Nullable DecodeCallback decodeCallback) {
        mDecodeCallback = decodeCallback;
    }

    public void startPreview() {
        mPreviewActive = true;
        decodeFrame();
    }

    public void releaseResources() {
        mPreviewActive = false;
    }

    /** Posted to the main thread. As in single scan mode, a found code stops the preview. */
    void decodeFrame() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = mView.mFrame;
                if (!mPreviewActive || frame == null) return;
                int width = frame.getWidth();
                int height = frame.getHeight();
                int[] pixels = new int[width * height];
                frame.getPixels(pixels, 0, width, 0, 0, width, height);
                Result result;
                try {
                    result = new MultiFormatReader().decode(
                            new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
                } catch (NotFoundException e) {
                    // No code in this frame: the preview goes on.
                    return;
                }
                mPreviewActive = false;
                // onDecoded runs on the main thread here, whereas the library calls it from its
                // own decoding thread, so a callback that posts its work to the UI thread behaves
                // the same either way.
                if (mDecodeCallback != null) mDecodeCallback.onDecoded(result);
            }
        });
    }
}
