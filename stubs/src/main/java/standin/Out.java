// Stand-in server (not the real server): collects what the console prints, log lines formatted as a server's.
package standin;

import java.io.*;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public final class Out {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final List<String> lines = new ArrayList<>();

    private Out() {}

    public static synchronized void line(String line) { lines.add(line); }

    /** {@code [HH:mm:ss LEVEL]: text}, with the stack trace of {@code error} (if any) below it. */
    public static void log(String level, String text, Throwable error) {
        line("[" + LocalTime.now().format(TIME) + " " + level + "]: " + text);
        if (error != null) {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            for (String l : trace.toString().split("\\R")) line(l);
        }
    }

    /** Everything printed since the last call. */
    public static synchronized List<String> drain() {
        List<String> out = new ArrayList<>(lines);
        lines.clear();
        return out;
    }
}
