/*
 * Helpers shared by the Robolectric tests. useStubServer launches the Python stub server and
 * routes AsyncTasks to a paused executor. settle alternates between that executor and the main
 * looper. rows, texts and click read and drive adapter views without a real layout. useStubServer
 * must run first, or settle finds executor null.
 */
package com.zennovo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Starts the stub backend once per test JVM and runs the app's AsyncTasks to completion. */
class TestSupport {
    static PausedExecutorService executor;

    /** Points JSONRPCAPI at the stub server and holds AsyncTasks until settle() runs them. */
    static String useStubServer() throws Exception {
        // The URL is cached in a system property, so later calls in the same JVM reuse the server
        // that is already running.
        String url = System.getProperty("zennovo.stubUrl");
        if (url == null) {
            // The argument 0 is passed as the port, and the first line the server prints is taken
            // as its base URL.
            final Process server = new ProcessBuilder("python3", "stubs/api_server.py", "0")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            System.setProperty("zennovo.stubUrl", url);
        }
        JSONRPCAPI.API_URL = url;
        // A new executor on each call, so work queued by an earlier test never runs.
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        return url;
    }

    /** Runs queued background work and the main looper until neither has anything left. */
    static void settle() {
        // The looper goes first, delivering posted callbacks that may queue tasks. The loop
        // repeats until runAll finds nothing, since each onPostExecute can start further fetches.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    /** The texts of every row of a list or spinner, each row's visible texts joined by spaces. */
    static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            rows.add(texts(adapter.getView(i, null, list)).trim());
        return rows;
    }

    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText() + " ";
        String text = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            text += texts(((ViewGroup) view).getChildAt(i));
        return text;
    }

    static void click(AdapterView<?> list, int position) {
        // Calls the item click listener directly with a freshly built row view and id 0, so the
        // list need not be laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }
}
