/*
 * Loads the example config from the working directory, starts a ServerStub on the port of its
 * YSDK_SERVER_URL, and runs ExampleGameRun through JUnit. It then stops the server, prints each
 * failure trace and exits with 0 on success or 1 otherwise.
 */
package com.tencent.ysdk.example;

import com.tencent.ysdk.stub.ServerStub;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Starts the server stand-in on the port that the example's config names, then runs the example
 * game under Robolectric.
 */
public final class ExampleGameLauncher {
    public static void main(String[] args) throws Exception {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/example/assets/ysdkconf.ini")) {
            config.load(in);
        }
        ServerStub server = new ServerStub(new File("stubs/server-data.json"));
        // The port is taken from the same URL the SDK reads, so the SDK's requests reach this
        // server.
        server.start(new URL(config.getProperty("YSDK_SERVER_URL")).getPort());
        System.out.println("ExampleGame: server stand-in on " + server.url());
        Result result = JUnitCore.runClasses(ExampleGameRun.class);
        server.stop();
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
