/** Stand-in for the AMap search SDK's GeocodeResult (not available here): a forward geocode answer; the app only names the type. */
package com.amap.api.services.geocoder;

/**
 * Empty here; the SDK's class also carries the query and the geocoded addresses.
 */
public class GeocodeResult {
}
