package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class ImageMultipartDataCreator {

    /**
     * Sends the file as a JPEG under the form field name ("encoded_picture" unless given), keeping its own file name.
     */
    fun create(file: File, name: String = "encoded_picture"): MultipartBody.Part {
        val requestBody = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData(name, file.name, requestBody)
    }
}
