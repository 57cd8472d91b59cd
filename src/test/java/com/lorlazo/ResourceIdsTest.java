/*
 * Under Robolectric, compares each public int field in each public nested class of com.lorlazo.R
 * with the same-named field in the matching nested class of mobi.quadelia.R, and checks that
 * app_name resolves to the same text through either class.
 */
package com.lorlazo;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The R that aapt makes and the SDK's own mobi.quadelia.R must name each resource by one id. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyDefinedResourceHasTheSdkId() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            // A nested class or field missing on the mobi.quadelia side makes Class.forName or
            // getField throw, which fails the test.
            Class<?> sdkType = Class.forName("mobi.quadelia.R$" + type.getSimpleName());
            for (Field field : type.getFields()) {
                if (field.getType() != int.class) continue;
                assertEquals(type.getSimpleName() + "." + field.getName(),
                        sdkType.getField(field.getName()).getInt(null), field.getInt(null));
            }
        }
    }

    @Test
    public void sdkIdsResolveInTheApp() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                RuntimeEnvironment.getApplication().getString(mobi.quadelia.R.string.app_name));
    }
}
