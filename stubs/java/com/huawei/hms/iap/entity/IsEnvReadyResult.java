/* Stand-in for the HMS SDK (not served here): only the members the project calls. */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
