/*
 * Tests the registration screen. A successful registration stores the credentials in the model,
 * creates the cloud account, confirms and moves on to the list, even when the answer arrives after
 * the screen is left. A taken name shows a translated error and clears the form, and the OK button
 * follows field validation and password strength.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.zentaro.gpstracker.common.Branding;
import com.zentaro.gpstracker.common.R;
import com.zentaro.megracloud.jni.Cloud;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTest {

    /**
     * Types the username, password, confirmation and mail; the tests then read the OK button's
     * enabled state.
     */
    private static void fill(RegisterActivity a, String user, String password, String confirm, String mail) {
        type(a, R.id.textAuthUsername, user);
        type(a, R.id.textAuthPassword, password);
        type(a, R.id.textAuthPasswordConfirm, confirm);
        type(a, R.id.textAuthMail, mail);
    }

    private static boolean ok(RegisterActivity a) {
        return a.findViewById(R.id.imageRegisterOK).isEnabled();
    }

    @Test
    public void registersTheAccountConfirmsAndGoesOnToTheList() {
        RegisterActivity register = start(RegisterActivity.class);
        String user = unique("reg");
        fill(register, user, PASSWORD, PASSWORD, user + "@example.com");
        click(register, R.id.imageRegisterOK);
        waitFor(() -> user.equals(model().getUsername()));
        assertEquals(PASSWORD, model().getPassword());
        // A fresh cloud session logs in with the new credentials, so the account exists in the
        // cloud and not only in the model.
        assertTrue(Cloud.login(Cloud.init(true), user, PASSWORD));

        assertEquals(Branding.getString(R.string.Register_Confirmation_Info),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirmDialog();
        follow(register, MainActivity.class);
        assertTrue(register.isFinishing());
    }

    @Test
    public void anAnswerThatComesWhileTheScreenIsLeftStillStoresTheAccountAndConfirms() {
        RegisterActivity register = start(RegisterActivity.class);
        String user = unique("reg");
        fill(register, user, PASSWORD, PASSWORD, user + "@example.com");
        // The OK click runs as the action and the stored username is the condition; the dialog and
        // the move to the list must still follow.
        leaveWhileTheCloudAnswers(register, register.findViewById(R.id.imageRegisterOK)::performClick, () -> user.equals(model().getUsername()));
        confirmDialog();
        follow(register, MainActivity.class);
    }

    @Test
    public void aTakenUsernameReportsTheTranslatedErrorAndClearsTheFields() {
        String taken = cloudUser();
        RegisterActivity register = start(RegisterActivity.class);
        fill(register, taken, PASSWORD, PASSWORD, "new" + taken + "@example.com");
        click(register, R.id.imageRegisterOK);
        // Waits for the username to be cleared as the sign that the failure was handled; the
        // password fields must be cleared as well.
        waitFor(() -> ((TextView) register.findViewById(R.id.textAuthUsername)).length() == 0);
        assertEquals(0, ((TextView) register.findViewById(R.id.textAuthPassword)).length());
        assertEquals(0, ((TextView) register.findViewById(R.id.textAuthPasswordConfirm)).length());
        // The cloud's error is shown as its translated text after a fixed prefix.
        assertEquals("Registration failed: " + Branding.getString(R.string.Error_McMas004),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(ok(register));
        assertNull(model().getUsername());
    }

    @Test
    public void okNeedsAValidUsernameEqualPasswordsAndAValidMail() {
        RegisterActivity a = start(RegisterActivity.class);
        // A username may contain an underscore, digit, plus, dot and hyphen but not a space, and
        // the mail u@example, which has no dot after the @, is refused.
        fill(a, "user_1+x.y-z", PASSWORD, PASSWORD, "u@example.com");
        assertTrue(ok(a));
        type(a, R.id.textAuthUsername, "user 1");
        assertFalse(ok(a));
        type(a, R.id.textAuthUsername, "user");
        type(a, R.id.textAuthPasswordConfirm, PASSWORD + "x");
        assertFalse(ok(a));
        type(a, R.id.textAuthPasswordConfirm, PASSWORD);
        type(a, R.id.textAuthMail, "u@example");
        assertFalse(ok(a));
        type(a, R.id.textAuthMail, "u@example.com");
        assertTrue(ok(a));
    }

    @Test
    public void strengthBarShowsTheLevelAndOnlyMidOrHighAllowOk() {
        RegisterActivity a = start(RegisterActivity.class);
        // Password and confirmation start empty, so all three bars are grey and OK is off.
        fill(a, "user", "", "", "u@example.com");
        int n = R.color.common_passwordStrength_grey, r = R.color.common_passwordStrength_Red;
        int y = R.color.common_passwordStrength_Yellow, g = R.color.common_passwordStrength_Green;
        assertStrength(a, "", false, n, n, n);
        // In these samples, 7 characters with upper case, digit and symbol, or 9 without an
        // upper-case letter, give one red bar. 11 characters of all kinds give two yellow bars and
        // enable OK, and 12 give three green bars.
        assertStrength(a, "Abcde1!", false, r, n, n);
        assertStrength(a, "abcdefg1!", false, r, n, n);
        assertStrength(a, "Abcdefgh12!", true, y, y, n);
        assertStrength(a, "Abcdefgh123!", true, g, g, g);
    }

    /**
     * Types the password into both fields so a mismatch never disables OK, then compares each
     * bar's background with the expected colour resource, using the password as the failure
     * message.
     */
    private static void assertStrength(RegisterActivity a, String password, boolean ok, int... colours) {
        type(a, R.id.textAuthPassword, password);
        type(a, R.id.textAuthPasswordConfirm, password);
        int[] bars = {R.id.registerPasswordStrengthOne, R.id.registerPasswordStrengthTwo, R.id.registerPasswordStrengthThree};
        for (int i = 0; i < 3; i++)
            assertEquals(password, a.getColor(colours[i]), ((ColorDrawable) a.findViewById(bars[i]).getBackground()).getColor());
        assertEquals(password, ok, ok(a));
    }
}
