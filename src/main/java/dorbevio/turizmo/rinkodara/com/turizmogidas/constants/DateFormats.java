/*
 * Date patterns in SimpleDateFormat syntax, one with hour and minute and one without.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.constants;

public interface DateFormats {

  String YEAR_MONTH_DAY_HOUR_MINUTE = "yyyy-MM-dd HH:mm";
  String YEAR_MONTH_DAY = "yyyy-MM-dd";

}
