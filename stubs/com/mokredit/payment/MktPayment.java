/*
 * Stand-in for the MO9 pay-later plugin (stubs/): a payment service that refuses. Its screen
 * closes at once with RESULT_CANCELED, never with the success code 10.
 */
package com.mokredit.payment;

import android.app.Activity;
import android.os.Bundle;

public class MktPayment extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
