/*
 * Carries one answer upload: constructor fields identify the question, its result and its
 * duration, and the mutable fields are set afterwards by pushAnswer.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games

data class PushAnswerDataModel(
    val type: PushAnswerType,
    val gameID: Int,
    val questionID: Int,
    val isQuestionAnswered: Boolean,
    val duration: Int    // in sec.
) {
    /**
     * Stays -1 until pushAnswer copies in the user's id.
     */
    var userId: Int = -1
    var sessionID: String? = null

    var pressedLetters: String? = null  // like ABC
    /**
     * Set for TEXT_INPUT and QR answers, while ABCD answers use pressedLetters.
     */
    var answer_text: String? = null

    var playerName = ""
    var gameSession = ""
    var unlockCode = ""
}
