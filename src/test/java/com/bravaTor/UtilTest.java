/*
 * Checks Util's MD5 formatting and its asynchronous HTTP GET against a local AppConfigServer, both
 * with a response and after the server has stopped.
 */
package com.bravaTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import example.config.AppConfigServer;

import org.junit.Test;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class UtilTest {
    @Test
    public void md5GivesUppercaseHex() throws Exception {
        // MD5 of "abc" as 32 uppercase hex digits, two per digest byte.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Util.md5("abc"));
    }

    @Test
    public void httpGetHandsTheBodyOrOnFailureNullToTheCallbackOnItsWorkerThread() throws Exception {
        HttpServer server = AppConfigServer.start(AppConfigServer.DATA_FILE);
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(2);
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/bravaTor/appConfig";
        try {
            // The callback records its thread's name: it must not be the test thread, and an error
            // JSON body is still handed over as the body.
            Util.httpGet(address + "?appid=1&zt=ios", body -> answers.add(Thread.currentThread().getName() + " " + body));
            String answer = answers.poll(5, TimeUnit.SECONDS);
            assertFalse(answer.startsWith(Thread.currentThread().getName() + " "));
            assertTrue(answer.endsWith(" {\"code\":-1,\"msg\":\"no config for this appid and zt\"}"));
        } finally {
            server.stop(0);
        }

        // With the server stopped the request fails, and the null body becomes "null" through
        // String.valueOf.
        Util.httpGet(address, body -> answers.add(String.valueOf(body)));
        assertEquals("null", answers.poll(5, TimeUnit.SECONDS));
    }
}
