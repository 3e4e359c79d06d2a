package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.home.countrySelection

/** The routes of one country, for one card of the country list. */
data class RoutesGroup(val countryName: String, val countryImageUrl: String, val routesIds: ArrayList<Int>)
