/*
 * Drives the computer-check view end to end against local HTTP portals and the host registry,
 * checking tables, labels and the database after scans and one-click repairs. The tests run in
 * @Order sequence on one database and host state: the first scans all sections and repairs, the
 * second ends scans on an empty or unparseable site list, and the third sees an .ica repair fail
 * and then succeed. Every scene-graph read goes through onFx or waitFor so it runs on the JavaFX
 * thread.
 */
package com.zaltalix.udt.computertest;

import static com.zaltalix.udt.FxTest.labeled;
import static com.zaltalix.udt.FxTest.onFx;
import static com.zaltalix.udt.FxTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltalix.udt.Config;
import com.zaltalix.udt.FxTest;
import com.zaltalix.udt.bean.ScanData;
import com.zaltalix.udt.database.DBManager;
import com.zaltalix.udt.shell.ShellUtil;
import com.zaltalix.udt.util.IECheckUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ComputerTestViewTest extends FxTest {

    @AfterAll
    static void stopReceiver() throws Exception {
        // Ends any process with exactly this name and blocks until pkill exits, so a scan starts
        // with it not running; it also runs once after all tests.
        new ProcessBuilder("pkill", "-x", "wfcrun32.exe").start().waitFor();
    }

    /**
     * Copies the items of the table-th TableView, in lookupAll order, into a new list; with all
     * sections on, 0 is trusted sites, 1 the network row and 2 the CitrixCheckState rows. The list
     * holds the row objects themselves.
     */
    private static List<?> rows(Parent root, int table) throws Exception {
        return onFx(() -> ((TableView<?>) root.lookupAll(".table-view").toArray()[table]).getItems()
                .stream().collect(Collectors.toList()));
    }

    private static Parent showView() throws Exception {
        return onFx(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(new ComputerTestView(), 900, 600));
            stage.show();
            return stage.getScene().getRoot();
        });
    }

    /**
     * Buttons are fired; any other Labeled has no fire(), so it gets a synthetic primary-button
     * single MOUSE_CLICKED. Text with no match leaves node null, and the failure surfaces through
     * onFx.
     */
    private static void click(Parent root, String text) throws Exception {
        onFx(() -> {
            Node node = labeled(root, text);
            if (node instanceof Button) {
                ((Button) node).fire();
            } else {
                Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, false, false, false, null));
            }
            return null;
        });
    }

    /** The ICA row, with the network section off. */
    private static String icaState(Parent root) {
        // Must run on the JavaFX thread; it reads the second row of the second table.
        return ((CitrixCheckState) ((TableView<?>) root.lookupAll(".table-view").toArray()[1]).getItems().get(1)).getState();
    }

    /**
     * First #tip text containing 修复 or 扫描, else an empty string.
     */
    private static String topState(Parent root) throws Exception {
        return onFx(() -> root.lookupAll("#tip").stream().map(n -> ((Label) n).getText())
                .filter(t -> t.contains("修复") || t.contains("扫描")).findFirst().orElse(""));
    }

    @Test
    @Order(2)
    void ieScanEndsWhetherTheTrustedSitesAreEmptyOrCannotBeHad() throws Exception {
        DBManager.getInstance().updateUserInfo("alice", "alice123", "t-1", false, false);
        // Clicking the two section labels leaves only the site lookup; both an empty data list and
        // a non-JSON body must still finish the scan.
        for (String reply : new String[]{"{\"errCode\":200,\"errMsg\":\"\",\"data\":[]}", "not json"}) {
            Config.PORTAL = "http://" + portal(Map.of("/Certification/getTrustedSitesJava/", reply)) + "/";
            Parent root = showView();
            click(root, "网络连通性检测");
            click(root, "Citrix检测");
            click(root, "开始扫描");
            waitFor(() -> labeled(root, "扫描完成!") != null && labeled(root, "重新扫描") != null);
        }
    }

    @Test
    @Order(3)
    void failedIcaRepairIsReportedAndTheNextScanRepairsAfresh() throws Exception {
        // Starts with the process stopped, no saved host registry and no .ica FileExts key for
        // this user, so the scan reports the association as tampered.
        stopReceiver();
        new File(System.getenv("UDT_HOST"), "registry.json").delete();
        String ica = "HKEY_USERS\\S-1-5-21-1004336348-1177238915-682003330-1001\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\.ica";
        ShellUtil.cmd("reg delete " + ica + " /f");
        Config.PORTAL = "http://" + portal(Map.of(
                "/Certification/getTrustedSitesJava/", "{\"errCode\":200,\"errMsg\":\"\",\"data\":[\"https://portal.example.com/login\"]}",
                "/KnowledgeBase/getRecommendReceiver/", "{\"errCode\":200,\"errMsg\":\"\",\"data\":{\"list\":[]}}")) + "/";
        DBManager.getInstance().updateUserInfo("alice", "alice123", "t-1", false, false);
        Parent root = showView();
        click(root, "网络连通性检测");
        click(root, "开始扫描");
        waitFor(() -> labeled(root, "扫描完成!") != null);
        assertEquals("受信站点存在", ((AcceptSiteState) rows(root, 0).get(0)).getState());
        assertEquals("ICA的打开方式被篡改", onFx(() -> icaState(root)));

        // Repairing with the key missing leaves the row at 修复失败 and the top tip at 部分功能修复失败.
        click(root, "一键修复");
        waitFor(() -> "修复失败".equals(icaState(root)));
        assertEquals("部分功能修复失败", topState(root));

        // With a UserChoice ProgId now under the key, a fresh scan and repair must end in 修复成功
        // rather than keep the old failure.
        ShellUtil.cmd("reg add " + ica + "\\UserChoice /v ProgId /t REG_SZ /d Applications\\notepad.exe /f");
        click(root, "重新扫描");
        click(root, "开始扫描");
        waitFor(() -> labeled(root, "扫描完成!") != null);
        click(root, "一键修复");
        waitFor(() -> "修复成功".equals(icaState(root)));
        // Pause so the top tip has caught up with the row before it is read.
        Thread.sleep(500);
        assertEquals("修复成功", topState(root));
        ScanData scan = new ScanData();
        scan.setTime(System.currentTimeMillis());
        assertTrue(DBManager.getInstance().addScanData(scan));
        new File(System.getenv("UDT_HOST"), "registry.json").delete();
    }

    @Test
    @Order(1)
    void scanCountsEachSectionAndTheFixRepairsSitesAndReceiver() throws Exception {
        stopReceiver();
        Config.PORTAL = "http://" + portal(Map.of(
                "/Certification/getTrustedSitesJava/", "{\"errCode\":200,\"errMsg\":\"\",\"data\":"
                        + "[\"https://portal.example.com\",\"http://apps.example.com\",\"http://127.0.0.2:8443\"]}",
                "/KnowledgeBase/getRecommendReceiver/", "{\"errCode\":200,\"errMsg\":\"\",\"data\":{\"list\":[]}}")) + "/";
        DBManager.getInstance().updateUserInfo("alice", "alice123", "t-1", false, false);
        Parent root = showView();

        click(root, "开始扫描");
        waitFor(() -> labeled(root, "扫描完成!") != null);

        // One record, as this test runs first on the database file FxTest deleted.
        assertEquals(1, DBManager.getInstance().getScanData().size());
        // Six scanned: three sites, one network row, two CitrixCheckState rows. Four fixable: the
        // two missing sites and both CitrixCheckState rows.
        assertNotNull(labeled(root, "扫描: 6个"));
        assertNotNull(labeled(root, "可修复问题: 4个"));
        assertEquals(List.of("受信站点存在", "该受信站点不存在", "该受信站点不存在"),
                rows(root, 0).stream().map(s -> ((AcceptSiteState) s).getState()).collect(Collectors.toList()));
        NetCheckState net = (NetCheckState) rows(root, 1).get(0);
        assertEquals("网络连接正常", net.getState());
        assertTrue(net.getResult().startsWith("网络良好:\n1.总丢包率为0.0%"), net.getResult());
        // The repair updates these same row objects, which the checks after it rely on.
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
