/*
 * Builds multipart upload forms for bitmaps and files. Image content goes through this body, which
 * scales the bitmap and encodes it as JPEG only when OkHttp writes the request.
 * createMultipartBody chooses the body, and multipart wraps it with the fileType field and the
 * file part.
 */
package cn.renvalor.study.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * An image sent as JPEG, scaled so its longer side is at most MAX_SIDE pixels.
 */
public class ImageCompressRequestBody extends RequestBody {

    /**
     * The cap on the longer side. QUALITY is the JPEG quality passed to compress, on its 0 to 100
     * scale.
     */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private final Bitmap bitmap;

    public ImageCompressRequestBody(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public MediaType contentType() {
        return MediaType.get("image/jpeg");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Bitmap image = bitmap;
        // Both sides shrink by the same ratio. For 4000x3000, side is 4000, giving
        // 4000*1280/4000=1280 and 3000*1280/4000=960.
        int side = Math.max(image.getWidth(), image.getHeight());
        // Images within the cap keep their size. Multiplying before dividing keeps the integer
        // result from rounding down to 0.
        if (side > MAX_SIDE) {
            image = Bitmap.createScaledBitmap(image, image.getWidth() * MAX_SIDE / side,
                    image.getHeight() * MAX_SIDE / side, true);
        }
        // Scaling and encoding run each time the body is written, and the body's length is not
        // known before the write.
        image.compress(Bitmap.CompressFormat.JPEG, QUALITY, sink.outputStream());
    }

    /**
     * The upload form: the file part "file-0-4" and the "fileType" field (an UploadFileType value).
     */
    public static MultipartBody createMultipartBody(Bitmap bitmap, String name) {
        return multipart(name, "image.jpg", new ImageCompressRequestBody(bitmap));
    }

    /**
     * Image files are compressed; other files (e.g. voice recordings) are sent as they are.
     */
    public static MultipartBody createMultipartBody(File file, String name) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // Only names guessed as image types are decoded, for example "a.png". If the decode gives
        // null, the file goes raw through the path below.
        Bitmap bitmap = type != null && type.startsWith("image/") ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap != null) {
            return multipart(name, file.getName(), new ImageCompressRequestBody(bitmap));
        }
        // Names with no guessed type are sent as application/octet-stream.
        MediaType media = MediaType.parse(type != null ? type : "application/octet-stream");
        return multipart(name, file.getName(), RequestBody.create(media, file));
    }

    private static MultipartBody multipart(String fileType, String fileName, RequestBody body) {
        // A FORM multipart with the fileType field first, then the file part under the name the
        // server reads.
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileType", fileType)
                .addFormDataPart("file-0-4", fileName, body)
                .build();
    }
}
