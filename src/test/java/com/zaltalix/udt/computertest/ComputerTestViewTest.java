package com.zaltalix.udt.computertest;

import static com.zaltalix.udt.FxTest.labeled;
import static com.zaltalix.udt.FxTest.onFx;
import static com.zaltalix.udt.FxTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltalix.udt.Config;
import com.zaltalix.udt.FxTest;
import com.zaltalix.udt.database.DBManager;
import com.zaltalix.udt.util.IECheckUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ComputerTestViewTest extends FxTest {

    @AfterAll
    static void stopReceiver() throws Exception {
        new ProcessBuilder("pkill", "-x", "wfcrun32.exe").start().waitFor();
    }

    private static List<?> rows(Parent root, int table) throws Exception {
        return onFx(() -> ((TableView<?>) root.lookupAll(".table-view").toArray()[table]).getItems()
                .stream().collect(Collectors.toList()));
    }

    @Test
    void scanCountsEachSectionAndTheFixRepairsSitesAndReceiver() throws Exception {
        stopReceiver();
        Config.PORTAL = "http://" + portal(Map.of(
                "/Certification/getTrustedSitesJava/", "{\"errCode\":200,\"errMsg\":\"\",\"data\":"
                        + "[\"https://portal.example.com\",\"http://apps.example.com\",\"http://127.0.0.2:8443\"]}",
                "/KnowledgeBase/getRecommendReceiver/", "{\"errCode\":200,\"errMsg\":\"\",\"data\":{\"list\":[]}}")) + "/";
        DBManager.getInstance().updateUserInfo("alice", "alice123", "t-1", false, false);
        Parent root = onFx(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(new ComputerTestView(), 900, 600));
            stage.show();
            return stage.getScene().getRoot();
        });

        onFx(() -> { ((Button) labeled(root, "开始扫描")).fire(); return null; });
        waitFor(() -> labeled(root, "扫描完成!") != null);

        assertEquals(1, DBManager.getInstance().getScanData().size());
        assertNotNull(labeled(root, "扫描: 6个"));
        assertNotNull(labeled(root, "可修复问题: 4个"));
        assertEquals(List.of("受信站点存在", "该受信站点不存在", "该受信站点不存在"),
                rows(root, 0).stream().map(s -> ((AcceptSiteState) s).getState()).collect(Collectors.toList()));
        NetCheckState net = (NetCheckState) rows(root, 1).get(0);
        assertEquals("网络连接正常", net.getState());
        assertTrue(net.getResult().startsWith("网络良好:\n1.总丢包率为0.0%"), net.getResult());
        List<?> citrix = rows(root, 2);
        assertTrue(((CitrixCheckState) citrix.get(0)).getState().startsWith("未启动\nCitrix组件版本：\t4.9.6000.5"));
        assertEquals("ICA的打开方式被篡改", ((CitrixCheckState) citrix.get(1)).getState());

        onFx(() -> { ((Button) labeled(root, "一键修复")).fire(); return null; });
        waitFor(() -> labeled(root, "当前修复了4个问题，记得经常检测哟!") != null);

        assertNotNull(labeled(root, "修复成功"));
        assertEquals("修复成功", ((AcceptSiteState) rows(root, 0).get(1)).getState());
        assertEquals("修复成功", ((CitrixCheckState) citrix.get(0)).getState());
        assertEquals("修复成功", ((CitrixCheckState) citrix.get(1)).getState());
        List<String> allowed = new IECheckUtil().getLocalAcceptSites();
        assertTrue(allowed.contains("apps.example.com") && allowed.contains("127.0.0.2"), allowed.toString());
    }
}
