/*
 * Answer kinds that pushAnswer switches on to choose the upload endpoint and the field for the
 * answer.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games

enum class PushAnswerType {
    PHOTO, VIDEO, ABCD, TEXT_INPUT, QR
}
