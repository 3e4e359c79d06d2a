/*
 * Sends a player's game answers to the game API. Each public push method builds query parameters
 * with getQueryMap, may attach the photo or video file path stored on BaseCameraActivity as a
 * multipart part, and enqueues the call on the service that getService creates and caches. Every
 * request passes first through addAuthToken, which appends the token, and then through a logger
 * that prints bodies only in debug builds. Retrofit callbacks are posted to the main looper, so
 * the Callback passed in can touch UI directly.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseCameraActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.PushAnswerDataModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.PushAnswerType
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.PushAnswerResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ImageMultipartDataCreator

import android.os.Handler
import android.os.Looper

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

object RetrofitGameSingleton {

    private var service: ApiGameService? = null

    fun pushAnswerOther(callback: Callback<PushAnswerResponse>, data: PushAnswerDataModel) {
        Timber.d("pushAnswerOther() data: $data")
        // Sends only query parameters with no file part, keyed by the session ID.
        val call = getService().pushAnswerOther(data.sessionID, getQueryMap(data))
        call.enqueue(callback)
    }

    fun pushAnswerPhoto(callback: Callback<PushAnswerResponse>, data: PushAnswerDataModel) {
        // Reads whatever path the camera screen last stored, so that capture must finish before
        // this is called.
        val file = BaseCameraActivity.photoResultFilePath
        Timber.d("pushAnswerPhoto() data: $data")
        val part = ImageMultipartDataCreator().create(file)

        val call = getService().pushAnswerImageOrVideo(data.sessionID, getQueryMap(data), part)
        call.enqueue(callback)
    }

    fun pushAnswerVideo(callback: Callback<PushAnswerResponse>, data: PushAnswerDataModel) {
        val file = BaseCameraActivity.videoResultFilePath
        // The file is sent as-is under the form field encoded_video with type video/mp4, unlike
        // photos, which go through ImageMultipartDataCreator.
        val requestFile = RequestBody.create("video/mp4".toMediaTypeOrNull(), file)
        val part = MultipartBody.Part.createFormData("encoded_video", file.name, requestFile)

        val call = getService().pushAnswerImageOrVideo(data.sessionID, getQueryMap(data), part)
        call.enqueue(callback)
    }

    /**
     * Builds the shared parameter set for all three push methods, plus one answer field for ABCD
     * or TEXT_INPUT types. The count is only the initial capacity; the HashMap grows past it to
     * hold the ten or more entries.
     */
    private fun getQueryMap(data: PushAnswerDataModel): Map<String, Any> {
        var count = 7
        if (data.type == PushAnswerType.PHOTO || data.type == PushAnswerType.VIDEO)
            count++
        val map = HashMap<String, Any>(count)
        map["game_id"] = data.gameID
        map["question_id"] = data.questionID
        map["user_id"] = data.userId
        map["question_answered"] = if (data.isQuestionAnswered) 1 else 0
        // Always the inverse of question_answered: an answered question sends 1 and 0, an
        // unanswered one sends 0 and 1.
        map["question_skipped"] = if (data.isQuestionAnswered) 0 else 1
        // Computed fresh on each call, so the timestamp is when the request is built, not when the
        // answer was given.
        map["answer_datetime"] = dateTime
        map["player_name"] = data.playerName
        map["unlock_code"] = data.unlockCode
        map["game_session"] = data.gameSession
        map["duration"] = data.duration

        when (data.type) {
            // For ABCD answers, pressedLetters must be non-null or the !! throws before any
            // request is sent. The same holds for answer_text on TEXT_INPUT.
            PushAnswerType.ABCD -> data.pressedLetters!!.run {
                map["pressed_letters"] = this
            }
            PushAnswerType.TEXT_INPUT -> data.answer_text!!.run {
                map["answer_text"] = this
            }
            else -> {}
        }

        return map
    }

    private val dateTime: String
        get() {
            // The Z pattern writes a numeric UTC offset such as +0200, and the default locale
            // controls the digits used.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
            val dateTime = sdf.format(Date())
            Timber.d("getDateTime: %s", dateTime)
            return dateTime
        }

    /**
     * Built on first use and reused after that, so the base URL from FlavorConfig is read only
     * once per process.
     */
    private fun getService(): ApiGameService {
        if (null == service) {
            service = Retrofit.Builder()
                .baseUrl(FlavorConfig.getGameAPIUrl())
                .addConverterFactory(converter)
                .client(httpClient)
                .callbackExecutor(Handler(Looper.getMainLooper())::post) // as Retrofit does on Android: callbacks on the main thread
                .build()
                .create(ApiGameService::class.java)
        }
        return service as ApiGameService
    }

    private val converter: GsonConverterFactory
        get() {
            // Underscore naming maps a Kotlin field such as errorMessage to the JSON key
            // error_message. Lenient mode lets Gson accept loosely formed JSON.
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setLenient()
                .create()
            return GsonConverterFactory.create(gson)
        }

    private val httpClient: OkHttpClient
        get() = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain: Interceptor.Chain -> addAuthToken(chain) }
            .addInterceptor(HttpLoggingInterceptor().setLevel(if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE))
            .build()

    @Throws(IOException::class)
    private fun addAuthToken(chain: Interceptor.Chain): Response {
        // OkHttp requests are immutable, so the URL and the request are rebuilt with authToken
        // added to any query already present.
        var request = chain.request()
        val url = request.url
            .newBuilder()
            .addQueryParameter("authToken", FlavorConfig.getAPIToken())
            .build()
        request = request.newBuilder()
            .url(url)
            .build()
        return chain.proceed(request)
    }
}
