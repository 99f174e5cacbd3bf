// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.services.route;

public class BusRouteResult {
}
