/*
 * Holds the question being played and uploads the player's answer to it. setCurrentQuestion stamps
 * the start time and clears the cached duration, so pushAnswer reports the seconds elapsed since
 * that question appeared. pushAnswer builds a PushAnswerDataModel, fills in user and player fields
 * on the IO dispatcher, then sends it through RetrofitGameSingleton by answer type.
 * pushAnswerUploading is true from just before a request until its callback returns, and a
 * non-live game sends nothing.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dorbevio.turizmo.rinkodara.com.turizmogidas.App
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitGameSingleton
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.PushAnswerResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.toast

class GameViewModel : ViewModel() {

    /**
     * When false, pushAnswer calls the listener right away without uploading.
     */
    var isLiveGame = false

    private var timestampWhenQuestionStarted = 0L // millis
    /**
     * 0 means not yet computed, so getAnswerDurationInSec fills it from the timestamp.
     */
    private var answerDuration = 0 // in sec.

    private val currentQuestion = MutableLiveData<GameQuestionModel>()
    fun getCurrentQuestion(): LiveData<GameQuestionModel> {
        Timber.d("getCurrentQuestion()")
        return currentQuestion
    }
    fun setCurrentQuestion(question: GameQuestionModel) {
        Timber.d("setCurrentQuestion: ${getModelString(question)}")
        timestampWhenQuestionStarted = System.currentTimeMillis()
        // Without this, getAnswerDurationInSec would return the previous question's cached
        // duration.
        clearAnswerDuration() // it will be calculated from timestamp
        // Uses setValue, so this must run on the main thread.
        currentQuestion.value = question
    }

    private val pushAnswerUploading = MutableLiveData<Boolean>()
    fun getPushAnswerUploading(): LiveData<Boolean> {
        return pushAnswerUploading
    }
    internal fun setPushAnswerUploading(setUploading: Boolean) {
        pushAnswerUploading.value = setUploading
    }

    interface onPushCallback {
        /**
         * Called only after an HTTP-successful upload or when the game is not live.
         */
        fun onPushed() // success push(uploading)
    }

    /**
     * These three values are copied into every upload.
     */
    var gameSession: String = ""
    var playerName = ""
    var unlockCode = ""


    fun pushAnswer(type: PushAnswerType,
                   questionAnswered: Boolean,
                   answerMessage: String? = null,
                   listener: onPushCallback? = null) {

        if (!isLiveGame) {
            listener?.onPushed()
            return
        }

        val model = currentQuestion.value
        // No question is set, so the method returns without touching the upload flag or calling
        // the listener.
        if (model == null) {
            Timber.d("pushAnswerTakePhoto. GameQuestionModel = null")
            return
        } else
            Timber.d("pushAnswer. model: ${getModelString(model)}")

        // Set before launching so observers see the upload as in progress at once.
        setPushAnswerUploading(true)

        viewModelScope.launch {
            // The duration is taken and cached here, when the coroutine starts on viewModelScope.
            val pushAnswerData = PushAnswerDataModel(
                type,
                model.gameID,
                model.questionId,
                questionAnswered,
                getAnswerDurationInSec()
            )

            val job1 = launch(Dispatchers.IO) {
                pushAnswerData.userId = App.user.userId
                pushAnswerData.sessionID = App.user.sessionId

                pushAnswerData.playerName = playerName
                pushAnswerData.unlockCode = unlockCode
                pushAnswerData.gameSession = gameSession
            }

            // Waits so that every field is set before the request is built.
            job1.join()

            val onPushAnswerResponse = object: Callback<PushAnswerResponse> {
                override fun onResponse(
                    call: Call<PushAnswerResponse>,
                    response: Response<PushAnswerResponse>
                ) {
                    // On success, the log shows the body's error code and description.
                    if (response.isSuccessful)
                        Timber.d("pushAnswer. onResponse. isSuccessfull: %s, code: %s, error: %s",
                                            response.isSuccessful,
                                            response.body()!!.errorCode,
                                            response.body()!!.errorDescription
                        )
                    else
                        Timber.d("pushAnswer. onResponse. isSuccessfull: false. message = ${response.message()}")

                    // Success is judged by HTTP status alone: the listener is called, otherwise an
                    // error toast is shown, and the flag is cleared either way.
                    if (response.isSuccessful)
                        listener?.onPushed()
                    else
                        toast(R.string.error_uploading_game_answer)
                    setPushAnswerUploading(false)

                }

                // A transport failure clears the flag and shows a connection toast, but the
                // listener is not called.
                override fun onFailure(call: Call<PushAnswerResponse>, t: Throwable) {
                    Timber.d("pushAnswerTakePhoto. onFailure: %s", t.message)
                    setPushAnswerUploading(false)
                    toast(R.string.app_check_connection)
                }
            }

            Timber.d("Pushing answer type %s, value %s", type, answerMessage)
            // PHOTO and VIDEO each have their own endpoint, while the other three types share
            // pushAnswerOther and differ only in which field holds answerMessage.
            when (type) {
                PushAnswerType.PHOTO ->
                    RetrofitGameSingleton.pushAnswerPhoto(onPushAnswerResponse, pushAnswerData)

                PushAnswerType.VIDEO ->
                    RetrofitGameSingleton.pushAnswerVideo(onPushAnswerResponse, pushAnswerData)

                PushAnswerType.ABCD ->
                    RetrofitGameSingleton.pushAnswerOther(
                        onPushAnswerResponse,
                        pushAnswerData.apply { pressedLetters = answerMessage }
                    )

                PushAnswerType.TEXT_INPUT, PushAnswerType.QR ->
                    RetrofitGameSingleton.pushAnswerOther(
                        onPushAnswerResponse,
                        pushAnswerData.apply { answer_text = answerMessage }
                    )
            }

        } // launch viewmodelscope
    } // pushAnswer

    /**
     * Returns the builder itself, turned into text by string interpolation, for example "12, A ->
     * B".
     */
    private fun getModelString(model: GameQuestionModel) = StringBuilder().apply {
        append(model.questionId).append(", ")
        append(model.questionType).append(" -> ")
        append(model.answerType)
    }

    fun clearAnswerDuration() {
        answerDuration = 0
    }
    /**
     * Start 10000 ms and now 13500 ms gives 3500 / 1000 = 3, which is then cached. If less than a
     * second has passed, the result is 0 and is computed again on the next call.
     */
    internal fun getAnswerDurationInSec(): Int {
        if (answerDuration == 0)
            answerDuration = (System.currentTimeMillis() - timestampWhenQuestionStarted).toInt() / 1000
        Timber.d("getAnswerDurationInSec: %s", answerDuration)
        return answerDuration
    }

}
