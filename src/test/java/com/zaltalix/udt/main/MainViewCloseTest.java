/*
 * Checks the close control of the main window: it asks until the user remembers a choice, then
 * follows the stored choice without asking, and asks again once that choice is deleted. The
 * remembered choice lives in the database's system-tray row.
 */
package com.zaltalix.udt.main;

import static com.zaltalix.udt.FxTest.labeled;
import static com.zaltalix.udt.FxTest.onFx;
import static com.zaltalix.udt.FxTest.waitFor;
import static com.zaltalix.udt.FxTest.windowWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltalix.udt.Config;
import com.zaltalix.udt.FxTest;
import com.zaltalix.udt.bean.SystemTrayTable;
import com.zaltalix.udt.database.DBManager;

import java.util.Map;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.Parent;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class MainViewCloseTest extends FxTest {

    /**
     * Posts a primary MOUSE_PRESSED on #close with runLater and does not wait, so the test thread
     * is not held by whatever the handler opens.
     */
    private static void pressClose(Stage stage) {
        Node close = stage.getScene().getRoot().lookup("#close");
        Platform.runLater(() -> Event.fireEvent(close, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null)));
    }

    @Test
    void closeAsksUntilAChoiceIsRememberedThenHidesWithoutAsking() throws Exception {
        Config.PORTAL = "http://" + portal(Map.of()) + "/";
        Stage stage = onFx(() -> {
            Stage main = new Stage();
            MainView.getInstance().start(main);
            return main;
        });

        pressClose(stage);
        waitFor(() -> windowWith("记住用户选择") != null);
        onFx(() -> {
            Parent dialog = windowWith("记住用户选择").getScene().getRoot();
            ((RadioButton) labeled(dialog, "最小化到托盘")).setSelected(true);
            ((CheckBox) labeled(dialog, "记住用户选择")).setSelected(true);
            ((Button) labeled(dialog, "确定")).fire();
            return null;
        });
        waitFor(() -> !stage.isShowing());
        // Minimize to tray with remember checked is stored as userChoice 1 and rememberChoice 1;
        // adding that same row back must also succeed.
        SystemTrayTable stored = DBManager.getInstance().getSystemTray();
        assertEquals(1, stored.getUserChoice());
        assertEquals(1, stored.getRememberChoice());
        assertTrue(DBManager.getInstance().addSystemTray(stored));

        onFx(() -> { stage.show(); return null; });
        pressClose(stage);
        waitFor(() -> !stage.isShowing());
        // With the choice remembered, closing hides the stage and no question window appears.
        assertNull(onFx(() -> windowWith("记住用户选择")));

        // Deleting the stored row brings the question back on the next close.
        assertTrue(DBManager.getInstance().deleteSystemTray());
        onFx(() -> { stage.show(); return null; });
        pressClose(stage);
        waitFor(() -> windowWith("记住用户选择") != null);
    }
}
