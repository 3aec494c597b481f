/*
 * Base callback that the network helpers notify around a request: onBefore first, then success or
 * error hooks with the parsed result or raw text, then onAfter. Subclasses must supply onError and
 * onSuccess; every other hook does nothing unless overridden. The type argument a direct subclass
 * names decides what the JSON is parsed into.
 */
package com.app.ral.room.tesla;

//自定义抽象类，设置方法封装接口回调
public abstract class AbstractNetWorkCallback<T> {
    public AbstractNetWorkCallback() {
    }
    /**
     * 在网络请求或者服务端返回错误的时候调用
     * @param e
     */
    public abstract void onError(String e);

    public void onErrorString(String e) {

    }
    public void onError400Toast(String e) {

    }

    /**
     * 在网络请求前的时候调用
     */
    public void onBefore() {

    }

    /**
     * 在请求结束的时候调用
     *
     */
    public void onAfter() {
    }

    /**
     * 在成功请求的时候调用
     * @param result
     */
    public abstract void onSuccess(T result);
    public  void onSuccessString(String result) {

    }
    public  void onCarSuccessString(String result) {

    }
    public void onErrorThrow() {
    }
    public void onProgress(float progress) {
    }

    public void onFinish() {
    }

    public void deleteSuccess(){}

    public void onBindError() {
    }
}
