package com.sollera.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sollera.app.AppTest;
import com.sollera.app.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoginActivityTest extends AppTest {

    @Test
    public void startShowsSignIn() throws Exception {
        Activity login = start();
        assertEquals(View.VISIBLE, login.findViewById(R.id.signup_btn).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.terms_of_use_layout).getVisibility());
    }

    @Test
    public void registeredUserSignsInToMain() throws Exception {
        final Activity login = start();
        login.findViewById(R.id.signup_btn).performClick();
        facebookSignsIn(login);
        final Intent[] started = new Intent[1];
        until(() -> (started[0] = next(login)) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
    }
}
