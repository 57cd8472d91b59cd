/*
 * Stand-in for the 360 sign-in SDK (stubs/): the callback type through which its screens hand
 * their result (a JSON text) back to the caller.
 */
package com.garvotor.sdk.protocols;

public interface IDispatcherCallback
{
    void onFinished(String data);
}
