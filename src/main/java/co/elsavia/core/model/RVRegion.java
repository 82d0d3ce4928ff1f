/*
 * Empty RVObject subtype; RVGeofence extends it and RVTouchpoint.hasRegion accepts it.
 */
package co.elsavia.core.model;

public class RVRegion  extends RVObject {

}
