/*
 * Stand-in for the 360 sign-in SDK (stubs/): its sign-in screen. The stand-in signs nobody in, so
 * the screen closes at once.
 */
package com.garvotor.insdk.activity;

import android.app.Activity;
import android.os.Bundle;

public class ContainerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        finish();
    }
}
