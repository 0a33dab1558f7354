/*
 * Stand-in for the vehicle-key SDK (com.obvobex.sdk), which no registry serves and which can not
 * be had. Only the members that the app calls; see README, "Stand-ins".
 */
package com.obvobex.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote log service's queue: one JSON line per entry in the app's files dir, which is what
 * would be pushed to the log server (a server that is not part of this stand-in).
 */
public final class MIBRemoteLogServicePushLog {
    static final String FILE_NAME = "mib_remote_log.jsonl";

    public static void add(Context context, MIBLog.Level level, String title, String message, Exception e) {
        try (Writer writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true)) {
            JSONObject entry = new JSONObject();
            entry.put("level", level.name());
            entry.put("title", title);
            entry.put("message", message);
            entry.put("exception", e == null ? JSONObject.NULL : e.toString());
            writer.write(entry + "\n");
        } catch (IOException | JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
