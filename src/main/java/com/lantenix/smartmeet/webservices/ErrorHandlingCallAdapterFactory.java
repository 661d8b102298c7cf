/*
 * Plugs into Retrofit as a call-adapter factory. get() accepts only return types whose raw type is
 * MyCall and builds an adapter that wraps each Retrofit Call in MyCallAdapter. That wrapper
 * forwards enqueue, cancel and clone to the wrapped call, and hands each response to the
 * MyCallback through deliver().
 */
package com.lantenix.smartmeet.webservices;

import com.lantenix.smartmeet.Utils.Logger;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Adapts service methods that return MyCall: the callback gets every answer the server gives,
 * successful or not, on Retrofit's callback executor (the main thread on Android); a failure
 * that brings no answer (no network, unreadable body) is only logged.
 */
public class ErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so the next
        // registered factory is asked.
        if (getRawType(returnType) != MyCall.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("MyCall must have a generic type (e.g., MyCall<ResponseBody>)");
        }
        // For a method returning MyCall<GetPrescription> this yields GetPrescription, the type the
        // converter parses the body into.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        final Executor callbackExecutor = retrofit.callbackExecutor();
        return new CallAdapter<Object, MyCall<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public MyCall<Object> adapt(Call<Object> call) {
                return new MyCallAdapter<>(call, callbackExecutor);
            }
        };
    }

    static class MyCallAdapter<T> implements MyCall<T> {
        private final Call<T> call;
        /**
         * Read once from the Retrofit instance in get(); it may be null, which deliver() handles.
         */
        private final Executor callbackExecutor;

        MyCallAdapter(Call<T> call, Executor callbackExecutor) {
            this.call = call;
            this.callbackExecutor = callbackExecutor;
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public void enqueue(final MyCallback<T> callback) {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, final Response<T> response) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(response);
                        }
                    });
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    Logger.e("MyCall", (t instanceof IOException ? "Network error: " : "Error: ") + t.getMessage());
                }
            });
        }

        private void deliver(Runnable runnable) {
            // Without a callback executor, the callback runs on whatever thread the wrapped call
            // reported from.
            if (callbackExecutor != null) {
                callbackExecutor.execute(runnable);
            } else {
                runnable.run();
            }
        }

        @Override
        public MyCall<T> clone() {
            // A Retrofit Call can be executed only once, so the copy wraps a fresh clone of the
            // call with the same executor, which allows a retry.
            return new MyCallAdapter<>(call.clone(), callbackExecutor);
        }
    }
}
