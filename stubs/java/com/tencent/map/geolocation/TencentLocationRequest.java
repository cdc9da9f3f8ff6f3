// Stand-in for the Tencent Location SDK (not served): the options of a request (the stand-in uses none).
package com.tencent.map.geolocation;

public class TencentLocationRequest {
}
