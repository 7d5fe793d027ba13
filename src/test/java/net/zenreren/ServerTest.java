package net.zenreren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/** Starts the stand-in server with the built plug-in in a fresh data folder; a player acts by console lines. */
public abstract class ServerTest {

    @TempDir
    protected Path data;
    protected ConsoleServer server;

    protected ConsoleServer start() {
        return start(1000, true, true);
    }

    protected ConsoleServer start(double balance, boolean economy, boolean citizens) {
        try {
            server = ConsoleServer.start(new File("target/classes"), data.toFile(), balance, economy, citizens);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected RepairShopPlugin plugin() {
        return (RepairShopPlugin) server.plugin();
    }

    /** Runs the lines and returns everything they printed. */
    protected List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(server.run(line));
        }
        return out;
    }

    /** Runs the lines; one printed line must contain {@code expected}. */
    protected List<String> expect(String expected, String... lines) {
        List<String> out = run(lines);
        assertTrue(has(out, expected), "no line contains '" + expected + "' in " + out);
        return out;
    }

    protected static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    /** The line of {@code show} for one slot, or null. */
    protected String slot(int slot) {
        return run("show").stream().filter(l -> l.startsWith(slot + ", ")).findFirst().orElse(null);
    }

    /** The title line of {@code show} ("== title ==") for the open inventory. */
    protected String title() {
        return run("show").get(0);
    }

    protected String read(String relative) {
        try {
            return Files.readString(data.resolve(relative));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected void write(String relative, String text) {
        try {
            Files.writeString(data.resolve(relative), text);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
