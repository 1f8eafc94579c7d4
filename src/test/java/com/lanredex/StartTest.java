package com.lanredex;

import static org.junit.Assert.assertEquals;

import com.lornevio.de.AppTestBase;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void configIsFetchedAtStart() {
        waitUntil(() -> AppConfig.init().getVersion().equals("3"));
        assertEquals("http://127.0.0.1:18080", AppConfig.init().getAPIDomain());
    }
}
