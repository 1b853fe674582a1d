/*
 * Checks that the model the screens saved is restored by a new ApplicationEx built on the same
 * base context, and that it encodes to the same bytes. The model holds a synced cloud tracker plus
 * one added through the add screen.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.content.Context;
import android.content.ContextWrapper;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.model.Model;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class RestartTest extends AppTest {

    /**
     * Encodes a model into a byte array so two models can be compared byte for byte.
     */
    private static byte[] saved(Model model) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            model.encode(out);
        }
        return bytes.toByteArray();
    }

    @Test
    public void whatTheScreensSavedComesBackInANewApplication() throws Exception {
        loggedInUser();
        cloudTracker("Home", imei());
        start(MainActivity.class);
        waitFor(() -> model().getGpstrackers().size() == 1 && model().getGpstrackers().get(0).getDateRangeTo() > 0);
        AddActivity add = addScreen("Car", "+4179", imei());
        pickApn(add, 1, 0);
        pressNext(add);
        waitFor(() -> model().getGpstrackers().size() == 2);
        Model before = model();

        ApplicationEx app = new ApplicationEx();
        // attachBaseContext is protected, so reflection gives the new application the test's base
        // context before onCreate runs.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();
        // A different instance shows that the model was reloaded and not shared.
        assertNotSame(before, model());
        assertEquals("Car", model().getGpstrackers().get(1).getName());
        assertArrayEquals(saved(before), saved(model()));
    }
}
