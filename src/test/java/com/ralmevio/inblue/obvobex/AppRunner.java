/*
 * Reads the calls file line by line, skipping blank lines and lines that start with #, and sends
 * each call through one Bridge. After each call it waits, then drains every callback id sent so
 * far. That way, results that a plugin sends late, for an earlier call, are still printed under
 * that call's id.
 */
package com.ralmevio.inblue.obvobex;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric, its host here: starts MainActivity through Cordova, sends the
 * calls of the file named by -Dcalls (one "service action argsJSON" a line) and prints each
 * result as JS would receive it. Without -Dcalls it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null) {
            return;
        }
        Bridge bridge = new Bridge();
        List<String> callbackIds = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(calls))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // Splits into at most three parts, so the arguments JSON may contain spaces; a line
            // with no arguments sends an empty array.
            String[] call = line.split(" ", 3);
            callbackIds.add(bridge.exec(call[0], call[1], call.length > 2 ? call[2] : "[]"));
            System.out.println("> " + callbackIds.get(callbackIds.size() - 1) + ": " + line);
            // Gives plugins that answer from other threads time to queue their results before the
            // drain.
            Thread.sleep(200);
            for (String callbackId : callbackIds) {
                for (String result : bridge.drain(callbackId)) {
                    System.out.println("< " + callbackId + ": " + result);
                }
            }
        }
    }
}
