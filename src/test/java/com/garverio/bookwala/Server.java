package com.garverio.bookwala;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** Waits for the app's background work against the server from stubs/, which bash stubs/with-server starts. */
final class Server {
    private Server() {
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** What the server printed: one line for each request it handled. */
    static String log() throws Exception {
        return new String(Files.readAllBytes(Paths.get("target/books-server.log")), "UTF-8");
    }
}
