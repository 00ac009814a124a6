package com.zaltalix.udt;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Labeled;
import javafx.stage.Window;

/**
 * Starts JavaFX once per test JVM (surefire forks one per class), runs code on its thread, and
 * gives every class a fresh database file and a freshly seeded Windows host stand-in.
 */
public class FxTest {

    static {
        new File(System.getProperty("user.dir") + "\\udt.db").delete();
        new File(System.getenv("UDT_HOST"), "registry.json").delete();
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
    }

    public static <T> T onFx(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        return future.get();
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (onFx(condition::getAsBoolean)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * A portal on 127.0.0.1 answering each POSTed path from replies (JSON); other paths get an
     * empty success. Returns its address as typed in 对接地址.
     */
    public static String portal(Map<String, String> replies) throws Exception {
        return serve(exchange -> {
            byte[] body = replies.getOrDefault(exchange.getRequestURI().getPath(), "{\"errCode\":200,\"errMsg\":\"\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** A server on 127.0.0.1 answering every request with handler; returns its host:port. */
    public static String serve(HttpHandler handler) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The first node under root, depth first, that is a Labeled with this text. */
    public static <T extends Labeled> T labeled(Parent root, String text) {
        for (Node node : root.lookupAll("*")) {
            if (node instanceof Labeled && text.equals(((Labeled) node).getText())) {
                return (T) node;
            }
        }
        return null;
    }

    /** The showing window whose scene holds a Labeled with this text. */
    public static Window windowWith(String text) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window.getScene() != null && labeled(window.getScene().getRoot(), text) != null) {
                return window;
            }
        }
        return null;
    }
}
