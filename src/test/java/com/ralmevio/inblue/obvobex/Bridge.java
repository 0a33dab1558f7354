/*
 * Starts MainActivity under Robolectric and keeps its Cordova web view and outgoing message queue,
 * so tests can call plugins and read their answers without a page. exec numbers each call's
 * callback id. drain runs pending main-thread work, splits the queue into messages and returns
 * only those for one id, keeping the rest for later calls. next polls drain until a message for
 * its id appears.
 */
package com.ralmevio.inblue.obvobex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.AppView;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.engine.BridgeQueue;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;

/**
 * The app started as a person starts it, reached as its JS would be: cordova.exec goes to
 * PluginManager.exec, and what JS would receive is read from the bridge's queue. A result reads
 * as "S01 payload": S success or F failure, keepCallback 1/0, the status ordinal, then Cordova's
 * encoded payload (s text, t/f boolean, N null, or JSON).
 */
public final class Bridge {
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final CordovaWebView webView = AppView.of(activity);
    private final NativeToJsMessageQueue queue = BridgeQueue.of((SystemWebViewEngine) webView.getEngine());
    /**
     * Parsed messages, as status, callback id and payload, that no drain call has claimed yet;
     * they are kept in arrival order.
     */
    private final List<String[]> received = new ArrayList<>();
    private int lastId;

    public Bridge() {
        // Mode 0 is the first bridge mode the engine registered, which does nothing on new
        // messages, so results stay queued for popAndEncode.
        queue.setBridgeMode(0);
    }

    /** Sends what cordova.exec would send and returns its callback id. */
    public String exec(String service, String action, String argsJson) {
        // One counter serves all services, so ids are unique per Bridge: a first call gives
        // DatePickerPlugin1, and a second call, to Geolocation, gives Geolocation2.
        String callbackId = service + (++lastId);
        webView.getPluginManager().exec(service, action, callbackId, argsJson);
        return callbackId;
    }

    /** The next result for this callback, waiting a few seconds for one sent from a thread. */
    public String next(String callbackId) throws InterruptedException {
        // Makes 500 tries 10 ms apart, about five seconds in all, before the test fails.
        for (int i = 0; i < 500; i++) {
            List<String> results = drain(callbackId, 1);
            if (!results.isEmpty()) {
                return results.get(0);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("No result for " + callbackId);
    }

    /** The results for this callback that have arrived by now, in order. */
    public List<String> drain(String callbackId) {
        return drain(callbackId, Integer.MAX_VALUE);
    }

    private List<String> drain(String callbackId, int most) {
        // Runs what plugins posted to the main thread first, so dialogs and answers sent through
        // it reach the queue.
        shadowOf(Looper.getMainLooper()).idle();
        // popAndEncode returns null once the queue is empty; one pop may pack several messages.
        for (String packed = queue.popAndEncode(false); packed != null; packed = queue.popAndEncode(false)) {
            // Each message is its length, a space, then the text; a '*' means more remain for the
            // next pop. For example, "20 S01 Geolocation1 sok" gives space 2 and end 23, and
            // splits into S01, Geolocation1 and sok.
            for (int at = 0; at < packed.length() && packed.charAt(at) != '*'; ) {
                int space = packed.indexOf(' ', at);
                int end = space + 1 + Integer.parseInt(packed.substring(at, space));
                received.add(packed.substring(space + 1, end).split(" ", 3));
                at = end;
            }
        }
        List<String> results = new ArrayList<>();
        // Stops after `most` matches and removes each message it takes, so a later call returns
        // the next one.
        for (Iterator<String[]> it = received.iterator(); it.hasNext() && results.size() < most; ) {
            String[] message = it.next();
            if (message[1].equals(callbackId)) {
                results.add(message[0] + " " + message[2]);
                it.remove();
            }
        }
        return results;
    }
}
