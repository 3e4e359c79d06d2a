/*
 * String values that identify a Google or a Facebook login type.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.constants;

public interface LoginTypes {

  String GOOGLE = "google";
  String FACEBOOK = "facebook";

}
