/*
 * Checks the knowledge-library views against local HTTP portals: FAQ paging, image links in
 * answers, patches cached in the database, the upgrade card and its refresh, an expired session
 * and the forced-upgrade prompt. Each test points Config.PORTAL at a new server from portal or
 * serve, builds its view on the JavaFX thread with onFx, and polls with waitFor until the data
 * shows.
 */
package com.zaltalix.udt.knowledgelibrary;

import static com.zaltalix.udt.FxTest.labeled;
import static com.zaltalix.udt.FxTest.onFx;
import static com.zaltalix.udt.FxTest.waitFor;
import static com.zaltalix.udt.FxTest.windowWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltalix.udt.Config;
import com.zaltalix.udt.FxTest;
import com.zaltalix.udt.api.KnowledgeCase;
import com.zaltalix.udt.api.Patch;
import com.zaltalix.udt.database.DBManager;
import com.zaltalix.udt.main.MainView;
import com.zaltalix.udt.util.PictureUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class KnowledgeLibraryTest extends FxTest {

    /**
     * Start of every success reply; each use appends the data value and the final closing brace.
     */
    private static final String OK = "{\"errCode\":200,\"errMsg\":\"\",\"data\":";

    /**
     * Shows the view in a 700 by 500 stage and returns that same view as the lookup root.
     */
    private static Parent show(Parent view) throws Exception {
        return onFx(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(view, 700, 500));
            stage.show();
            return view;
        });
    }

    private static TableView<?> table(Parent root) {
        return (TableView<?>) root.lookup(".table-view");
    }

    @Test
    void faqPageFillsTheTableAndThePageCount() throws Exception {
        Config.PORTAL = "http://" + portal(Map.of("/Certification/GetUDTQAList/", OK
                + "{\"list\":[{\"Id\":201,\"Title\":\"无法登录桌面怎么办\"},{\"Id\":202,\"Title\":\"如何修改密码\"}],\"pages\":3,\"totalCount\":25}}")) + "/";
        Parent root = show(onFx(HistoryCaseView::new));

        waitFor(() -> table(root).getItems().size() == 2);
        assertEquals("如何修改密码", ((KnowledgeCase) table(root).getItems().get(1)).getTitle());
        // The label takes its count from pages, so 3 pages are shown even though totalCount is 25.
        assertTrue(onFx(() -> labeled(root, "共3页, 转到第") != null));
    }

    @Test
    void answerImagesGetThePortalAddressWithOrWithoutAPort() {
        // Both Config.PORTAL and the stored portal URL are set, so either source gives the same
        // base.
        Config.PORTAL = "http://portal.example.com/";
        DBManager.getInstance().setPortalUrl(Config.PORTAL);
        assertEquals("<img src=\"http://portal.example.com/a.png\"><img src=\"http://portal.example.com/b/a.png\">",
                PictureUtil.formatContent("<img src=\"/a.png\"><img src=\"/b/a.png\">"));

        Config.PORTAL = "http://portal.example.com:8080/";
        DBManager.getInstance().setPortalUrl(Config.PORTAL);
        assertEquals("<img src=\"http://portal.example.com:8080/a.png\">", PictureUtil.formatContent("<img src=\"/a.png\">"));
    }

    @Test
    void portalPatchesAreStoredAndShownFromTheStoreNextTime() throws Exception {
        Config.PORTAL = "http://" + portal(Map.of("/KnowledgeBase/getPatchsJava/", OK
                + "[{\"PatchId\":1,\"PatchName\":\"KB1\",\"Grade\":\"重要\"},{\"PatchId\":2,\"PatchName\":\"KB2\",\"Grade\":\"一般\"}]}")) + "/";
        Parent first = show(onFx(SystemPatchView::new));
        waitFor(() -> table(first).getItems().size() == 2);

        assertEquals(List.of("KB1", "KB2"), DBManager.getInstance().getSystemPatch().stream()
                .map(Patch::getPatchName).collect(Collectors.toList()));
        // Nothing is served on this port, yet a view built at once already has both rows, so they
        // come from the database without a request.
        Config.PORTAL = "http://127.0.0.1:9/";
        assertEquals(2, onFx(() -> table(new SystemPatchView()).getItems().size()));
    }

    @Test
    void upgradePaneTellsANewerVersionFromTheSameOne() throws Exception {
        Config.PORTAL = "http://" + portal(Map.of("/KnowledgeBase/UpgradeViewJava/", OK
                + "{\"UDTVersion\":\"1.1.0\",\"UpdateDetail\":\"修复问题\",\"DownloadUrl\":\"/files/UDT_WIN.exe\"}}")) + "/";
        // 1.1.0 is newer than the current 1.0.3, so the update button is enabled; a reply with the
        // same version switches the button text and disables it.
        Parent newer = show(onFx(AppUpgradeView::new));
        waitFor(() -> labeled(newer, "最新版本v1.1.0, 当前版本v1.0.3") != null);
        assertFalse(((Button) labeled(newer, "立即更新")).isDisabled());

        Config.PORTAL = "http://" + portal(Map.of("/KnowledgeBase/UpgradeViewJava/", OK
                + "{\"UDTVersion\":\"1.0.3\",\"DownloadUrl\":\"/files/UDT_WIN.exe\"}}")) + "/";
        Parent same = show(onFx(AppUpgradeView::new));
        waitFor(() -> labeled(same, "当前已是最新版本v1.0.3") != null);
        assertTrue(((Button) labeled(same, "已是最新版本")).isDisabled());
    }

    @Test
    void typedPageNumberLoadsThatPageOnceEvenPastTheVisibleIndicators() throws Exception {
        List<Integer> asked = new ArrayList<>();
        Config.PORTAL = "http://" + serve(exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Takes the digits after "Page": in the body; a body without that field stays
            // unchanged and parseInt throws.
            int page = Integer.parseInt(body.replaceAll(".*\"Page\":(\\d+).*", "$1"));
            asked.add(page);
            // One row titled by the asked page and always 12 pages, so the title shows which page
            // loaded.
            byte[] reply = (OK + "{\"list\":[{\"Id\":" + page + ",\"Title\":\"第" + page + "页\"}],\"pages\":12,\"totalCount\":120}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        }) + "/";
        Parent root = show(onFx(HistoryCaseView::new));
        waitFor(() -> labeled(root, "共12页, 转到第") != null);
        // The pause lets the first page load finish before counting, so only requests caused by
        // typing are compared.
        Thread.sleep(500);
        int before = asked.size();

        // 13 is past the 12 pages and must ask for nothing; 12 must ask exactly once, so the new
        // requests are just [12].
        for (String typed : new String[]{"13", "12"}) {
            onFx(() -> {
                TextField field = (TextField) root.lookup(".text-field");
                field.setText(typed);
                field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
                return null;
            });
        }
        waitFor(() -> ((KnowledgeCase) table(root).getItems().get(0)).getTitle().equals("第12页"));
        Thread.sleep(500);
        assertEquals(List.of(12), asked.subList(before, asked.size()));
    }

    @Test
    void expiredSessionOnTheFaqListAsksToLogInAgain() throws Exception {
        Config.PORTAL = "http://" + portal(Map.of("/Certification/GetUDTQAList/",
                "{\"errCode\":301,\"errMsg\":\"登录过期，请重新登录\"}")) + "/";
        show(onFx(HistoryCaseView::new));
        // errCode 301 opens a window with the portal's errMsg; hiding it keeps it out of later
        // windowWith lookups.
        waitFor(() -> windowWith("登录过期，请重新登录") != null);
        onFx(() -> { windowWith("登录过期，请重新登录").hide(); return null; });
    }

    @Test
    void updatingTheLibraryRefreshesTheUpgradeCardItShows() throws Exception {
        String upgrade = "/KnowledgeBase/UpgradeViewJava/";
        Config.PORTAL = "http://" + portal(Map.of(upgrade, OK + "{\"UDTVersion\":\"1.1.0\"}}")) + "/";
        KnowledgeLibraryView library = onFx(KnowledgeLibraryView::new);
        Parent root = show(library);
        waitFor(() -> labeled(root, "最新版本v1.1.0, 当前版本v1.0.3") != null);

        Config.PORTAL = "http://" + portal(Map.of(upgrade, OK + "{\"UDTVersion\":\"1.2.0\"}}")) + "/";
        // After the portal switches to one answering 1.2.0, refreshing the same library view must
        // request again and replace the card text.
        onFx(() -> { library.updateKnowledgeLibraryView(); return null; });
        waitFor(() -> labeled(root, "最新版本v1.2.0, 当前版本v1.0.3") != null);
    }

    @Test
    void forcedUpgradeIsOfferedForANewerVersionComparedNumberByNumber() throws Exception {
        Config.PORTAL = "http://" + portal(Map.of("/KnowledgeBase/UpgradeViewJava/", OK
                + "{\"UDTVersion\":\"1.0.10\",\"IsCoercion\":true,\"UpdateDetail\":\"修复问题\"}}")) + "/";
        onFx(() -> { MainView.getInstance().start(new Stage()); return null; });
        // Versions are compared part by part as numbers: 1.0.10 beats 1.0.3 because 10 > 3, though
        // as strings it would sort lower. IsCoercion true makes the main window show the version
        // and UpdateDetail.
        waitFor(() -> windowWith("新版本: 1.0.10\n版本说明: 修复问题") != null);
    }
}
