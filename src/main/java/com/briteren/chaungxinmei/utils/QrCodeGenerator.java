package com.briteren.chaungxinmei.utils;

import android.widget.ImageView;

/**
 * Shows a QR code in an ImageView, sized to the view once it is laid out.
 */
public class QrCodeGenerator {
    private static final int DEFAULT_SIZE = 400;
    private final ImageView imageView;

    public QrCodeGenerator(ImageView imageView) {
        this.imageView = imageView;
    }

    public void showQrCode(final String text) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                int size = Math.min(imageView.getWidth(), imageView.getHeight());
                imageView.setImageBitmap(QrCodeBitmapUtils.createQrBitmapWithSize(text, size > 0 ? size : DEFAULT_SIZE));
            }
        });
    }
}
