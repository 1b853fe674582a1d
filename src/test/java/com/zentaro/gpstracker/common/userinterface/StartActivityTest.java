/*
 * Checks the start screen: Login and Register open their screens, and once a user is logged in,
 * starting it again goes straight to the tracker list and finishes itself.
 */
package com.zentaro.gpstracker.common.userinterface;

import com.zentaro.gpstracker.common.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartActivityTest extends AppTest {

    @Test
    public void startOffersLoginAndRegisterThenGoesOnToTheListOnceLoggedIn() {
        StartActivity start = start(StartActivity.class);
        click(start, R.id.mainButtonLogin);
        follow(start, LoginActivity.class);
        click(start, R.id.mainButtonRegister);
        follow(start, RegisterActivity.class);

        loggedInUser();
        StartActivity again = start(StartActivity.class);
        follow(again, MainActivity.class);
        assertTrue(again.isFinishing());
    }
}
