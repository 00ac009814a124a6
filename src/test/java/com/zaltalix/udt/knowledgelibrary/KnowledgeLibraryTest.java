package com.zaltalix.udt.knowledgelibrary;

import static com.zaltalix.udt.FxTest.labeled;
import static com.zaltalix.udt.FxTest.onFx;
import static com.zaltalix.udt.FxTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltalix.udt.Config;
import com.zaltalix.udt.FxTest;
import com.zaltalix.udt.api.KnowledgeCase;
import com.zaltalix.udt.api.Patch;
import com.zaltalix.udt.database.DBManager;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class KnowledgeLibraryTest extends FxTest {

    private static final String OK = "{\"errCode\":200,\"errMsg\":\"\",\"data\":";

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
        assertTrue(onFx(() -> labeled(root, "共3页, 转到第") != null));
    }

    @Test
    void portalPatchesAreStoredAndShownFromTheStoreNextTime() throws Exception {
        Config.PORTAL = "http://" + portal(Map.of("/KnowledgeBase/getPatchsJava/", OK
                + "[{\"PatchId\":1,\"PatchName\":\"KB1\",\"Grade\":\"重要\"},{\"PatchId\":2,\"PatchName\":\"KB2\",\"Grade\":\"一般\"}]}")) + "/";
        Parent first = show(onFx(SystemPatchView::new));
        waitFor(() -> table(first).getItems().size() == 2);

        assertEquals(List.of("KB1", "KB2"), DBManager.getInstance().getSystemPatch().stream()
                .map(Patch::getPatchName).collect(Collectors.toList()));
        Config.PORTAL = "http://127.0.0.1:9/";
        assertEquals(2, onFx(() -> table(new SystemPatchView()).getItems().size()));
    }

    @Test
    void upgradePaneTellsANewerVersionFromTheSameOne() throws Exception {
        Config.PORTAL = "http://" + portal(Map.of("/KnowledgeBase/UpgradeViewJava/", OK
                + "{\"UDTVersion\":\"1.1.0\",\"UpdateDetail\":\"修复问题\",\"DownloadUrl\":\"/files/UDT_WIN.exe\"}}")) + "/";
        Parent newer = show(onFx(AppUpgradeView::new));
        waitFor(() -> labeled(newer, "最新版本v1.1.0, 当前版本v1.0.3") != null);
        assertFalse(((Button) labeled(newer, "立即更新")).isDisabled());

        Config.PORTAL = "http://" + portal(Map.of("/KnowledgeBase/UpgradeViewJava/", OK
                + "{\"UDTVersion\":\"1.0.3\",\"DownloadUrl\":\"/files/UDT_WIN.exe\"}}")) + "/";
        Parent same = show(onFx(AppUpgradeView::new));
        waitFor(() -> labeled(same, "当前已是最新版本v1.0.3") != null);
        assertTrue(((Button) labeled(same, "已是最新版本")).isDisabled());
    }
}
