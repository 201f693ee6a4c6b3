/*
 * Runs the app under Robolectric as an interactive console driven from standard input. main passes
 * its name=value arguments on through a system property and tries to start MotifBackend on its
 * default port and data folder. It then runs console() through JUnitCore, so RobolectricTestRunner
 * builds the Android environment first. console() launches the app through AppHost with those
 * settings and loops: it prints new toasts and newly loaded URLs, waits briefly for an input line,
 * and hands each command to run(). run() either answers a dialog, a permission prompt or a screen
 * result, or passes SERVICE ACTION [json-args] on to AppHost.exec.
 */
package it.talreria.smartbpercard;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Toast;

import com.fenlenix.de.assetmanager.DEAssetManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import motifbackend.MotifBackend;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: launches the app under Robolectric and acts as its web page, reading commands from
 * standard input (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Put on the queue by the reader thread once standard input ends or cannot be read.
     */
    private static final String EOF = "\0";

    /**
     * @param args settings that replace config.xml's, as name=value[,name=value...]
     */
    public static void main(String[] args) {
        // console() runs in Robolectric's class loader, which loads this class again: system properties reach it
        System.setProperty("start.settings", String.join(",", args));
        // A backend that fails to start is only reported, and the app is launched anyway.
        try {
            MotifBackend.start(MotifBackend.DEFAULT_PORT, Paths.get(MotifBackend.DEFAULT_DATA));
            System.out.println("motif backend stand-in on port " + MotifBackend.DEFAULT_PORT);
        } catch (Exception e) {
            System.out.println("motif backend stand-in not started: " + e);
        }
        // Runs console() as a JUnit test, so the runner named in @RunWith sets up the Android
        // environment around it; any failure is printed with its stack trace.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        // The exit status is 0 only when console() finished without a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void console() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Input is read on its own thread, so the loop below keeps polling and idling the app
        // while no line has arrived.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; )
                    lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(EOF);
        });
        // As a daemon, a reader still blocked in readLine does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();

        Map<String, String> settings = new HashMap<>();
        // Each comma-separated piece is split at its first '=' and both sides are trimmed; pieces
        // without '=' are dropped, and a repeated name keeps its last value. Example: "a=1,
        // b=x=y,c" gives a=1 and b=x=y, and no arguments at all give an empty map.
        for (String setting : System.getProperty("start.settings", "").split(","))
            if (setting.contains("="))
                settings.put(setting.substring(0, setting.indexOf('=')).trim(), setting.substring(setting.indexOf('=') + 1).trim());
        AppHost host = AppHost.launch(settings);
        String shown = null;
        // Counts the toasts already printed, so that each pass prints only the new ones.
        int toasts = 0;
        host.onResult(r -> System.out.println("result: " + r));

        while (true) {
            // With 3 toasts printed and 5 shown, indexes 3 and 4 are printed and toasts ends at 5;
            // the text is read by reflection from the shadow's field named text.
            for (List<Toast> shownToasts = shadowOf(host.activity.getApplication()).getShownToasts(); toasts < shownToasts.size(); toasts++)
                System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(shownToasts.get(toasts)), "text"));
            // A URL is printed once, when it first differs from the last one printed, together
            // with the asset version current at that moment.
            if (host.loadedUrl() != null && !host.loadedUrl().equals(shown)) {
                shown = host.loadedUrl();
                System.out.println("loaded: " + shown);
                System.out.println("assets version: " + DEAssetManager.getAssetManager().getCurrentVersion().asString());
            }
            // Waits at most 10 ms; with no line, the host is idled and the next pass checks toasts
            // and loads again.
            String line = lines.poll(10, TimeUnit.MILLISECONDS);
            if (line == null) {
                host.idle(0);
                continue;
            }
            line = line.trim();
            if (line.equals(EOF) || line.equals("quit")) {
                // answers still on their way are printed first
                host.waitFor(() -> false, 1000);
                break;
            }
            // Lets input piped from a script hold blank lines and # notes without producing
            // errors.
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            // A failing command is printed, and the console goes on to the next line.
            try {
                run(host, line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            host.idle(50);
        }
    }

    private static void run(AppHost host, String line) throws Exception {
        // At most three pieces, so the JSON arguments stay whole even when they hold spaces: "Pay
        // start [1, 2]" gives Pay, start and "[1, 2]".
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "dialog":
                printDialog();
                break;
            case "click":
                // Takes everything after the word click, so button text may hold spaces: "click
                // Ok now" gives "Ok now".
                System.out.println(host.click(line.substring(5).trim()) ? "clicked" : "no such button");
                break;
            case "permissions":
                // Only the exact word allow passes true; deny, any other word or no word passes
                // false.
                System.out.println(host.answerPermissions("allow".equals(words.length > 1 ? words[1] : "")) ? "answered" : "no permission prompt");
                break;
            case "result":
                // Only the exact word ok passes true; cancel, any other word or no word passes
                // false.
                String screen = host.answerScreen("ok".equals(words.length > 1 ? words[1] : ""));
                System.out.println(screen == null ? "no activity waits for a result" : "answered " + screen);
                break;
            default:
                // A single word that is not a known command prints the usage.
                if (words.length < 2) {
                    System.out.println("usage: SERVICE ACTION [json-args] | dialog | click TEXT | result ok|cancel | permissions allow|deny | quit");
                } else {
                    // The arguments default to an empty JSON array when only SERVICE ACTION is
                    // given.
                    host.exec(words[0], words[1], words.length > 2 ? words[2] : "[]");
                }
        }
    }

    /**
     * Prints the dialog's title and message, then its list items with their check state, then each
     * of the three standard buttons that is visible.
     */
    private static void printDialog() {
        AlertDialog dialog = AppHost.dialog();
        if (dialog == null) {
            System.out.println("no dialog");
            return;
        }
        ShadowAlertDialog shadow = shadowOf(dialog);
        System.out.println("dialog: " + shadow.getTitle() + " | " + shadow.getMessage());
        android.widget.ListView list = dialog.getListView();
        // The null check skips the item lines when the dialog has no list view.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
            System.out.println("  item: " + list.getAdapter().getItem(i) + (list.isItemChecked(i) ? " [x]" : " [ ]"));
        // A button that is absent or not VISIBLE is not printed.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            android.widget.Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == android.view.View.VISIBLE)
                System.out.println("  button: " + button.getText());
        }
    }
}
