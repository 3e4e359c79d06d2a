/*
 * Wraps UserInfo under the "user_info" key of a server reply.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

import com.google.gson.annotations.SerializedName

data class UserInfoReference(
    @SerializedName("user_info") val userInfo: UserInfo
)
