/*
 * Integer request codes that tell photo capture results apart from gallery pick results.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.constants;

public interface ActivityRequestCodes {
  int CAPTURE_PHOTO = 1;
  int TAKE_GALLERY_PHOTO = 2;
}
