/*
 * Tests the login screen. A wrong password must bring a branded error dialog and store nothing,
 * and the right one must store the user and password in the model, even when the answer comes
 * after the screen was left. The forgotten-password and forgotten-username links must open the
 * website's recovery pages. OK must be enabled only for an allowed username together with a
 * password.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.content.Intent;
import android.widget.TextView;

import com.zentaro.gpstracker.common.Branding;
import com.zentaro.gpstracker.common.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    /**
     * Typing fires the fields' TextWatchers, which decide whether OK is enabled.
     */
    private static void enter(LoginActivity login, String user, String password) {
        type(login, R.id.textAuthUsername, user);
        type(login, R.id.textAuthPassword, password);
    }

    @Test
    public void wrongCredentialsReportAnErrorAndRightOnesAreStored() {
        String user = cloudUser();
        LoginActivity login = start(LoginActivity.class);
        enter(login, user, PASSWORD + "x");
        click(login, R.id.imageLoginOK);
        // A failed login empties the username field, so an empty field shows the cloud's answer
        // has come in.
        waitFor(() -> ((TextView) login.findViewById(R.id.textAuthUsername)).length() == 0);
        // The dialog prefixes the translated error for this failure with "Login failed: ".
        assertEquals("Login failed: " + Branding.getString(R.string.Error_McMas002),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(model().getUsername());

        enter(login, user, PASSWORD);
        click(login, R.id.imageLoginOK);
        waitFor(login::isFinishing);
        assertEquals(user, model().getUsername());
        assertEquals(PASSWORD, model().getPassword());
    }

    @Test
    public void aLoginAnsweredWhileTheScreenIsLeftIsStored() {
        String user = cloudUser();
        LoginActivity login = start(LoginActivity.class);
        enter(login, user, PASSWORD);
        // The click runs before the pause, so the login completes only while the screen is left,
        // yet the user must still be stored.
        leaveWhileTheCloudAnswers(login, login.findViewById(R.id.imageLoginOK)::performClick, login::isFinishing);
        assertEquals(user, model().getUsername());
    }

    @Test
    public void forgottenPasswordAndUsernameOpenTheWebsitesRecoveryPages() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.literalPasswordForgotten);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.example.com/Recover/LostPassword", intent.getDataString());
        click(login, R.id.literalUsernameForgotten);
        assertEquals("http://www.example.com/Recover/LostUsername", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void okNeedsAnAllowedUsernameAndAPassword() {
        LoginActivity login = start(LoginActivity.class);
        // Each case gives a username, a password and whether OK is enabled. Underscores, digits,
        // plus, dot and hyphen are accepted, but an empty name, a space, an accented letter or an
        // empty password disable it.
        String[][] cases = {{"user_1+x.y-z", "p", "true"}, {"", "p", "false"}, {"user 1", "p", "false"},
                {"usér", "p", "false"}, {"user", "", "false"}};
        for (String[] c : cases) {
            enter(login, c[0], c[1]);
            assertEquals(c[0] + "/" + c[1], Boolean.parseBoolean(c[2]), login.findViewById(R.id.imageLoginOK).isEnabled());
        }
    }
}
