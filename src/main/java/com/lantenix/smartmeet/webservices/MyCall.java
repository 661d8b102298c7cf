/*
 * Declares a cancellable, cloneable call whose result arrives through a MyCallback.
 */
package com.lantenix.smartmeet.webservices;

public interface MyCall<T> {
    MyCall<T> clone();
    void cancel();
    void enqueue(MyCallback<T> callback);
}
