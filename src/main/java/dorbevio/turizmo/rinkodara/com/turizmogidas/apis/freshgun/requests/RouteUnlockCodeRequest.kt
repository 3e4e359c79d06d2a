/*
 * Runs a two-step unlock: execute sends the code, and when the response body reports success it
 * stores that body and sends a lock request with the same code. The stored unlock response reaches
 * externalCallback.onSuccess only after the lock request also succeeds. Route codes go through the
 * md5 extension as a path or query value, while game codes go raw in a multipart field named code.
 * Each failure at either step is turned into an ErrorModel and passed to
 * externalCallback.onFailure.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests

import android.util.Log

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.UnlockCodeInputDialogVM
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitSingleton
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.md5

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * @param unlockingRoute If true, unlocks a route, otherwise unlocks a game
 */
class RouteUnlockCodeRequest(
    private val unlockingRoute: Boolean,
    private val externalCallback: BaseRequest.onAPICallCallback<UnlockResponse>
) {
    /**
     * Holds the unlock-step body until the lock step succeeds. onSuccess receives this, not the
     * lock response.
     */
    private var lastSuccessfulUnlockResponse: UnlockResponse? = null
    /**
     * Set by execute and read by networkCallback to send the lock with the same code.
     */
    private var unlockCode: String = ""

    /**
     * Used when a response has no body; the raw HTTP line is kept for debugging.
     */
    private fun nullResponseError(response: Response<UnlockResponse>) =
        ErrorModel(ErrorModel.UNKNOWN_ERROR).apply {
            devMessage = "response.body() is NULL unexpectedly"
            rawResponse = response.raw().toString()
        }

    /**
     * Used when the server answers with a body whose success flag is false; the error code and
     * message come from that body.
     */
    private fun softErrorFromResponse(response: UnlockResponse, rawResp: String) =
        ErrorModel(response.error).apply {
            errorType = ErrorModel.SOFT_ERROR
            devMessage = response.errorMessage
            rawResponse = rawResp
        }

    private val networkCallback: Callback<UnlockResponse> = object : Callback<UnlockResponse> {
        override fun onResponse(call: Call<UnlockResponse>, response: Response<UnlockResponse>) {
            val rawResp = response.raw().toString()
            Log.d("RouteUnlockCodeRequest", rawResp)

            when (val body = response.body()) {
                // A missing body on a route unlock is always an unknown error. For a game, the
                // HTTP status picks the error: 404 means an invalid code, and either used-code
                // status becomes USED_CODE_ERROR.
                null -> if (unlockingRoute) {
                    externalCallback.onFailure(nullResponseError(response))
                } else {
                    when (response.code()) {
                        404 -> {
                            externalCallback.onFailure(
                                ErrorModel(UnlockCodeInputDialogVM.INVALID_CODE_ERROR).apply { errorType = ErrorModel.SOFT_ERROR }
                            )
                        }
                        UnlockCodeInputDialogVM.USED_CODE_ERROR, UnlockCodeInputDialogVM.USED_CODE_ERROR_2 -> {
                            externalCallback.onFailure(
                                ErrorModel(UnlockCodeInputDialogVM.USED_CODE_ERROR).apply { errorType = ErrorModel.SOFT_ERROR }
                            )
                        }
                        else -> {
                            externalCallback.onFailure(nullResponseError(response))
                        }
                    }
                }
                else -> when (body.isSuccessful) {
                    true -> {
                        lastSuccessfulUnlockResponse = body
                        executeLock(unlockCode)
                    }
                    false -> {
                        externalCallback.onFailure(softErrorFromResponse(body, rawResp))
                    }
                }
            }
        }

        override fun onFailure(call: Call<UnlockResponse>, t: Throwable) {
            Log.e("RouteUnlockCodeRequest", "onFailure: $t")
            // Transport failures and parse failures both become CONNECTIVITY_OR_PARSE_ERROR;
            // devMessage may be null if the throwable has no message.
            externalCallback.onFailure(
                ErrorModel(ErrorModel.CONNECTIVITY_OR_PARSE_ERROR).apply { devMessage = t.message }
            )
        }

    }

    fun execute(unlockCode: String) {
        // Stored before enqueuing, because the success path of networkCallback needs it to lock.
        this.unlockCode = unlockCode
        when (unlockingRoute) {
            true -> {
                RetrofitSingleton.getServiceInstance()
                    .routeUnlockRequest(unlockCode.md5())
                    .enqueue(networkCallback)
            }
            false -> {
                // A one-field form is built only to take its single part, which goes to unlockGame
                // as the code.
                RetrofitSingleton.getServiceInstance()
                    .unlockGame(
                        MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("code", unlockCode)
                            .build().part(0)
                    ).enqueue(networkCallback)
            }
        }
    }

    private fun executeLock(code: String) {
        when (unlockingRoute) {
            true -> {
                RetrofitSingleton.getServiceInstance()
                    .lockRouteCode(code.md5())
                    .enqueue(createLockCodeCallback())
            }
            false -> {
                RetrofitSingleton.getServiceInstance()
                    .lockGameCode(
                        MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("code", code)
                            .build().part(0)
                    ).enqueue(createLockCodeCallback())
            }
        }
    }

    /**
     * A new callback is made for each lock attempt and shares the outer state through the
     * enclosing instance.
     */
    private fun createLockCodeCallback() = object : Callback<UnlockResponse> {
        override fun onResponse(call: Call<UnlockResponse>, response: Response<UnlockResponse>) {
            val rawResp = response.raw().toString()
            when (val body = response.body()) {
                null -> if (unlockingRoute) {
                    externalCallback.onFailure(nullResponseError(response))
                } else {
                    when (response.code()) {
                        // Unlike the unlock step, a 404 here is reported as a soft UNKNOWN_ERROR
                        // rather than an invalid code.
                        404 -> {
                            externalCallback.onFailure(
                                ErrorModel(ErrorModel.UNKNOWN_ERROR).apply { errorType = ErrorModel.SOFT_ERROR }
                            )
                        }
                        else -> {
                            externalCallback.onFailure(nullResponseError(response))
                        }
                    }
                }
                else -> when (response.isSuccessful) {
                    true -> {
                        externalCallback.onSuccess(lastSuccessfulUnlockResponse)
                    }
                    false -> {
                        externalCallback.onFailure(softErrorFromResponse(body, rawResp))
                    }
                }
            }
        }

        override fun onFailure(call: Call<UnlockResponse>, t: Throwable) {
            // Transport failures at this step are reported as UNKNOWN_ERROR rather than
            // CONNECTIVITY_OR_PARSE_ERROR.
            externalCallback.onFailure(
                ErrorModel(ErrorModel.UNKNOWN_ERROR).apply { devMessage = t.message }
            )
        }
    }

}
