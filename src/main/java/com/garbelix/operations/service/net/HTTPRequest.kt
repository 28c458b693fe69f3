/*
 * Sends GET requests on a shared connection client and hands the body or an error to a listener
 * before returning. It also offers a helper that shrinks an image to a size limit for upload. get
 * merges the caller's headers with an optional user agent, runs the request on the calling thread,
 * and routes a non-success status or an HTTPException to onFailure. compressImage reads the bytes
 * through readBytes, turns the bitmap upright by its EXIF data and loops over JPEG encodings.
 * CompressImageResult holds the chosen bytes and reports their size and a stream over them.
 */
package com.garbelix.operations.service.net

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import com.garbelix.operations.migrate.service.network.http.HTTPException
import com.garbelix.operations.utils.LogUtils
import com.garbelix.photoselector.util.PhotoSelectorHelper
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import com.garbelix.operations.migrate.service.network.http.HTTPClient as ConnectionClient
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest as ConnectionRequest

/**
 * One blocking request on the SDK's HTTP client; the answer goes to the listener before the call
 * returns.
 */
class HTTPRequest(private val client: ConnectionClient) {

    /**
     * Applies only to get calls made after it is set. Null means no User-Agent header is added.
     */
    private var userAgent: String? = null

    fun setUserAgent(userAgent: String?) {
        this.userAgent = userAgent
    }

    fun get(url: String, params: HashMap<String, String>?, headers: Map<String, String>?, listener: HTTPResponseListener) {
        val allHeaders = HashMap<String, String>()
        headers?.let { allHeaders.putAll(it) }
        // Written after putAll, so this value replaces any User-Agent passed in headers.
        userAgent?.let { allHeaders["User-Agent"] = it }
        val request = ConnectionRequest.Builder().url(url, params).method(ConnectionRequest.GET).headers(allHeaders).build()
        try {
            val response = client.request(request).execute()
            // A missing body reaches onResponse as null. A failure message carries the status
            // code, for example "HTTP 404".
            if (response.isSuccess) {
                listener.onResponse(response.body?.string)
            } else {
                listener.onFailure(Exception("HTTP " + response.code))
            }
        } catch (e: HTTPException) {
            listener.onFailure(Exception(e.error.toString(), e.throwable))
        }
    }

    companion object {
        private const val TAG = "HTTPRequest"

        /**
         * Decodes the image (content URI first, then the path), turns it upright by its EXIF
         * orientation and re-encodes it as JPEG, lowering the quality from 90 in steps of 10 and
         * then halving its size until it fits in maxSizeKB. An image that cannot be decoded is
         * sent as it is.
         */
        fun compressImage(context: Context, absolutePath: String?, uri: String?, maxSizeKB: Int): CompressImageResult {
            val original = readBytes(context, absolutePath, uri)
            // decodeByteArray returns null for data it cannot decode, which leads to the early
            // return below.
            var bitmap = BitmapFactory.decodeByteArray(original, 0, original.size)
            if (bitmap == null) {
                LogUtils.w(TAG, "image not decoded, sent as it is")
                return CompressImageResult(original)
            }
            // The URI is preferred. If uri is null, absolutePath must not be null or the !!
            // throws.
            val degree = PhotoSelectorHelper.getExifDegree(context, if (uri != null) Uri.parse(uri) else Uri.fromFile(File(absolutePath!!)))
            if (degree != 0) {
                // The rotated copy replaces the original bitmap, which is recycled to free its
                // memory at once.
                val upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degree.toFloat()) }, true)
                bitmap.recycle()
                bitmap = upright
            }
            var quality = 90
            while (true) {
                val out = ByteArrayOutputStream()
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, quality, out)
                // The loop stops when the encoding fits or when quality is 10 and the width has
                // reached 1. The limit is a Long, so a large maxSizeKB cannot overflow. Example: a
                // 1000x800 image with a 200 KB limit is encoded at 90, 80 and so on down to 10. If
                // it is still too big, it is halved to 500x400 at quality 10, then 250x200, until
                // it fits.
                if (out.size() <= maxSizeKB * 1024L || (quality <= 10 && bitmap.width <= 1)) {
                    bitmap.recycle()
                    return CompressImageResult(out.toByteArray())
                }
                if (quality > 10) {
                    quality -= 10
                } else {
                    // max(1, …) keeps both sides valid. Quality stays at 10 from here on, and
                    // halving both sides keeps roughly the same aspect ratio.
                    val smaller = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.width / 2), Math.max(1, bitmap.height / 2), true)
                    bitmap.recycle()
                    bitmap = smaller
                }
            }
        }

        private fun readBytes(context: Context, absolutePath: String?, uri: String?): ByteArray {
            try {
                if (uri != null) {
                    // use closes the stream. A null stream or any exception falls through to
                    // reading the path.
                    context.contentResolver.openInputStream(Uri.parse(uri))?.use { return it.readBytes() }
                }
            } catch (e: Exception) {
                LogUtils.i(TAG, "open uri failed: " + e.message)
            }
            // Reached when uri is null, fails or gives no stream. A null absolutePath throws here,
            // and file read errors go to the caller.
            return File(absolutePath!!).readBytes()
        }

        /**
         * The image to send; its size is in KB, rounded up.
         */
        class CompressImageResult(private var bytes: ByteArray?) {
            /**
             * Rounds up: 1025 bytes gives 2 KB and 1024 gives 1. Null bytes give 0.
             */
            fun getFileSize(): Long = ((bytes?.size ?: 0) + 1023L) / 1024L

            /**
             * Each call returns a new stream from the start of the bytes. After destroy it is
             * empty.
             */
            fun getStream(): InputStream = ByteArrayInputStream(bytes ?: ByteArray(0))

            fun destroy() {
                // Drops the bytes, so later calls report size 0 and return an empty stream.
                bytes = null
            }
        }
    }
}
