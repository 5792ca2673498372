package cn.renvalor.study.event;

import com.google.zxing.Result;

/**
 * A QR code was decoded by the scanner.
 */
public class QrCodeScanEvent {
    public final Result result;

    public QrCodeScanEvent(Result result) {
        this.result = result;
    }
}
