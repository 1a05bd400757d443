/*
 * Boots a fresh install through the launcher, waits until RegisterActivity is showing, and checks
 * that its window's texts include the login_continue string.
 */
package com.belremex.bdood;

import static org.junit.Assert.assertTrue;

import com.belremex.bdood.activities.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Backend {

    @Test
    public void freshInstallFromLauncherLandsOnRegister() {
        App app = App.launch();
        RegisterActivity register = app.waitFor(RegisterActivity.class);
        assertTrue(App.texts(register.getWindow().getDecorView()).contains(register.getString(com.com.pakcharkh.bdood.R.string.login_continue)));
    }
}
