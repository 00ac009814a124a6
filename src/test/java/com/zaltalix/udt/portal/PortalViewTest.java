/*
 * Builds a PortalView and checks that the process-wide HTTPS socket factory and hostname verifier
 * are the same objects afterwards, then checks that the ICA download dialog opens a failure window
 * when the server answers 404.
 */
package com.zaltalix.udt.portal;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.zaltalix.udt.FxTest;
import com.zaltalix.udt.database.DBManager;

import java.util.Map;

import javafx.application.Platform;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.Test;

class PortalViewTest extends FxTest {

    @Test
    void webPortalLeavesTheProcessCertificateAndHostChecksAsTheyWere() throws Exception {
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        DBManager.getInstance().setPortalUrl("http://" + portal(Map.of()) + "/");
        onFx(PortalView::new);

        // This is an identity check, so swapping in any other factory, even an equal one, fails.
        assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
        assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
    }

    @Test
    void icaDownloadThePortalRefusesShowsTheFailure() throws Exception {
        String base = "http://" + serve(exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }) + "/";
        // The dialog is built and shown on the JavaFX application thread.
        Platform.runLater(() -> new DownloadIcaDialog().show(base, base + "desktop.ica?getFile=true", "s=1"));

        waitFor(() -> windowWith("应用打开失败") != null);
    }
}
