package com.dallemex.citymanager.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dallemex.citymanager.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void rightPasswordOpensMainScreen() {
        Intent next = AppTestSupport.login(AppTestSupport.SN, AppTestSupport.PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
