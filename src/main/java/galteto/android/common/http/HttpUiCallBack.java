/*
 * A single callback that takes a request's parsed result of type T.
 */
package galteto.android.common.http;

/**
 * Receives a request's result on the UI thread.
 */
public interface HttpUiCallBack<T> {
    void onSuccess(T data);
}
