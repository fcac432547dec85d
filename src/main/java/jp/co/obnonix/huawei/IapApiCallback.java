/*
 * Generic callback receiving either a typed success result or the failure exception.
 */
package jp.co.obnonix.huawei;

public interface IapApiCallback<T> {
    void onSuccess(T result);

    void onFail(Exception e);
}
