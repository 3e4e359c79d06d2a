package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class ImageMultipartDataCreator {

    /**
     * Sends the file as a JPEG under the form field "encoded_picture", keeping its own file name.
     */
    fun create(file: File): MultipartBody.Part {
        val requestBody = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData("encoded_picture", file.name, requestBody)
    }
}
