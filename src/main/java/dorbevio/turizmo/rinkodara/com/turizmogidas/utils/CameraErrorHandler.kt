/*
 * Turns camera failures into short toasts: handle looks up the exception's reason code in a fixed
 * map of message resources and shows the matching text.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import android.content.Context
import android.widget.Toast

import com.otaliastudios.cameraview.CameraException

import dorbevio.turizmo.rinkodara.com.turizmogidas.R

class CameraErrorHandler(
    private val context: Context
) {

    private val errorCodeToStringIdMap =
        mutableMapOf<Int, Int>().apply {
            put(CameraException.REASON_UNKNOWN, R.string.unknown_error_while_capturing)
            put(CameraException.REASON_DISCONNECTED, R.string.camera_was_forced_to_disconnect)
            put(CameraException.REASON_FAILED_TO_START_PREVIEW, R.string.failed_to_start_camera_preview)
            put(CameraException.REASON_PICTURE_FAILED, R.string.failed_to_capture_picture)
            put(CameraException.REASON_VIDEO_FAILED, R.string.failed_to_capture_video)
        }

    fun handle(cameraException: CameraException) {
        // Reasons missing from the map show nothing. Inside run, this is the string resource id,
        // so the resource overload of makeText is used.
        errorCodeToStringIdMap[cameraException.reason]?.run {
            Toast.makeText(context, this, Toast.LENGTH_SHORT).show()
        }
    }
}
