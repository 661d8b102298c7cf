/*
 * Declares a callback receiving the successful Retrofit response.
 */
package com.lantenix.smartmeet.webservices;

import retrofit2.Response;

public interface MyCallback<T> {
    void success(Response<T> response);
}
