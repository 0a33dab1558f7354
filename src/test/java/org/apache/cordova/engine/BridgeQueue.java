/*
 * Lives in the engine's package to reach its non-public queue, where plugin results wait.
 */
package org.apache.cordova.engine;

import org.apache.cordova.NativeToJsMessageQueue;

/** Test access to the queue that carries the plugins' results to JS. */
public final class BridgeQueue {
    public static NativeToJsMessageQueue of(SystemWebViewEngine engine) {
        return engine.nativeToJsMessageQueue;
    }
}
