/*
 * Runs the login form against local portals in @Order sequence: a rejected password first, while
 * the fresh database has no account, then a successful login that must open the main window and
 * store the account. The second test also opens the SQLite file through JDBC to check the stored
 * columns, then waits until this process holds no file handle on it.
 */
package com.zaltalix.udt.login;

import static com.zaltalix.udt.FxTest.labeled;
import static com.zaltalix.udt.FxTest.onFx;
import static com.zaltalix.udt.FxTest.waitFor;
import static com.zaltalix.udt.FxTest.windowWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zaltalix.udt.FxTest;
import com.zaltalix.udt.database.DBManager;
import com.zaltalix.udt.util.EncryptUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoginFlowTest extends FxTest {

    private static final String LOGIN = "/Certification/PortalLoginJava/";

    /**
     * Fills the three text fields in lookup order as user name, password and portal address, then
     * fires the login button, all in one JavaFX task.
     */
    private Parent login(String portal, String password) throws Exception {
        Parent root = onFx(() -> {
            Stage stage = new Stage();
            new LoginView().start(stage);
            return stage.getScene().getRoot();
        });
        onFx(() -> {
            List<TextField> fields = root.lookupAll(".text-field").stream().map(n -> (TextField) n).collect(Collectors.toList());
            fields.get(0).setText("alice");
            fields.get(1).setText(password);
            fields.get(2).setText(portal);
            ((Button) labeled(root, "登录")).fire();
            return null;
        });
        return root;
    }

    @Test
    @Order(1)
    void wrongPasswordShowsTheFailureAndStoresNoAccount() throws Exception {
        String portal = portal(Map.of(LOGIN, "{\"errCode\":201,\"errMsg\":\"账号或密码错误\"}"));
        Parent root = login(portal, "wrong");

        // The dialog shows its own wording, not the portal's errMsg; no account is stored and the
        // form stays enabled.
        waitFor(() -> windowWith("账号密码错误") != null);
        assertNull(DBManager.getInstance().getUserInfo());
        assertFalse(root.lookup(".text-field").isDisabled());
        onFx(() -> { ((Button) labeled(windowWith("账号密码错误").getScene().getRoot(), "确定")).fire(); return null; });
    }

    @Test
    @Order(2)
    void loginOpensTheMainWindowAndStoresTheAccountEncrypted() throws Exception {
        String portal = portal(Map.of(LOGIN, "{\"errCode\":200,\"errMsg\":\"\",\"data\":{\"Token\":\"t-1\"}}"));
        login(portal, "alice123");

        waitFor(() -> windowWith("电脑信息") != null);
        assertEquals("alice123", DBManager.getInstance().getUserInfo().getPassWord());
        assertEquals("t-1", DBManager.getInstance().getToken());
        assertEquals("http://" + portal + "/", DBManager.getInstance().getPortalUrl());
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("user.dir") + "\\udt.db");
             ResultSet set = connection.createStatement().executeQuery("SELECT userName, password FROM U_USER")) {
            set.next();
            // The user name is neither plain text nor equal to a fresh encryption of it, yet
            // decrypts back, so encrypting the same name twice gives different text.
            assertNotEquals("alice", set.getString(1));
            assertNotEquals(EncryptUtil.encrypt("alice"), set.getString(1));
            assertEquals("alice", EncryptUtil.decrypt(set.getString(1)));
            assertNotEquals("alice123", set.getString(2));
        }
        // The app must have closed its own database connections; the test's connection is already
        // closed by try-with-resources.
        waitFor(() -> openDatabaseFiles() == 0);
    }

    /** Files of this process that are the database. */
    private static long openDatabaseFiles() {
        // Counts entries of the Linux /proc/self/fd directory whose link target ends in udt.db; a
        // missing directory gives 0.
        File[] fds = new File("/proc/self/fd").listFiles();
        long count = 0;
        for (File fd : fds == null ? new File[0] : fds) {
            try {
                // A descriptor closed between listing and reading makes readSymbolicLink throw and
                // is not counted.
                count += Files.readSymbolicLink(fd.toPath()).toString().endsWith("udt.db") ? 1 : 0;
            } catch (Exception e) {
                // closed meanwhile
            }
        }
        return count;
    }
}
