/* Stand-in for the HMS SDK (not served here): only the members the project calls. */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
