/*
 * Gson model that holds the app description text read from the "app_description" JSON field.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

import com.google.gson.annotations.SerializedName

data class AppDescriptionData(
    @SerializedName("app_description") val appDescription: String
)
