/*
 * Shows the notices menu under a button with four notices from a local portal and checks which
 * three it lists, in which order, and that all four are stored in the database with their fields.
 */
package com.zaltalix.udt.main;

import static com.zaltalix.udt.FxTest.onFx;
import static com.zaltalix.udt.FxTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaltalix.udt.Config;
import com.zaltalix.udt.FxTest;
import com.zaltalix.udt.api.Notice;
import com.zaltalix.udt.database.DBManager;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.geometry.Side;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.PopupWindow;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class NoticesDialogTest extends FxTest {

    /**
     * Texts of every #notice_title label in the popup windows now showing.
     */
    private static List<String> menuTitles() {
        return Window.getWindows().stream().filter(w -> w instanceof PopupWindow && w.isShowing())
                .flatMap(w -> w.getScene().getRoot().lookupAll("#notice_title").stream())
                .map(n -> ((Label) n).getText()).collect(Collectors.toList());
    }

    @Test
    void menuShowsThreeNoticesPinnedFirstThenNewestAndStoresThemAll() throws Exception {
        Config.PORTAL = "http://" + portal(Map.of("/KnowledgeBase/getNoticeListJava/", "{\"errCode\":200,\"errMsg\":\"\",\"data\":["
                + "{\"Id\":1,\"Title\":\"A\",\"ShowDateStr\":\"2026-12-01 09:00:00\",\"IsTop\":0},"
                + "{\"Id\":2,\"Title\":\"B\",\"ShowDateStr\":\"2026-12-10 09:00:00\",\"IsTop\":0},"
                + "{\"Id\":3,\"Title\":\"C\",\"ShowDateStr\":\"2026-11-01 18:30:05\",\"IsTop\":1},"
                + "{\"Id\":4,\"Title\":\"D\",\"ShowDateStr\":\"2026-12-05 09:00:00\",\"IsTop\":0}]}")) + "/";
        onFx(() -> {
            Button bell = new Button("bell");
            Stage stage = new Stage();
            stage.setScene(new Scene(bell, 300, 200));
            stage.show();
            // The bell button in its own stage is the anchor; the menu opens below it.
            new NoticesDialog().show(bell, Side.BOTTOM, 0, 0);
            return null;
        });

        waitFor(() -> menuTitles().size() == 3);
        // C is listed first as the only one with IsTop 1, although its show date is the oldest;
        // then B and D by newest show date, and A, the oldest, is left out.
        assertEquals(List.of("C", "B", "D"), onFx(NoticesDialogTest::menuTitles));
        // toMap throws on a repeated Id, so this also requires one stored row per notice.
        Map<Long, Notice> stored = DBManager.getInstance().getNoticeList().stream()
                .collect(Collectors.toMap(Notice::getId, n -> n));
        assertEquals(4, stored.size());
        assertEquals("C", stored.get(3L).getTitle());
        // The show-date string is kept exactly, seconds included, and IsTop is stored as sent.
        assertEquals("2026-11-01 18:30:05", stored.get(3L).getShowDateStr());
        assertEquals(1, stored.get(3L).getIsTop());
        assertEquals(0, stored.get(1L).getIsTop());
    }
}
