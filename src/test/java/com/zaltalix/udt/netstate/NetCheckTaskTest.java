/*
 * Checks the network heartbeat task against a live and a closed port, the speed check on an empty
 * download, and that the warning tray picture differs from the normal one.
 */
package com.zaltalix.udt.netstate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.zaltalix.udt.Config;
import com.zaltalix.udt.FxTest;
import com.zaltalix.udt.computertest.NetCheckState;
import com.zaltalix.udt.netstate.util.NetStateCheckUtil;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class NetCheckTaskTest extends FxTest {

    /**
     * Points Config.PORTAL at the address, runs the task on the test thread and returns the state
     * it updated: type 4 goes with normal, type 3 with disconnected.
     */
    private static NetCheckState heartbeat(String portal) {
        Config.PORTAL = portal;
        NetCheckState state = new NetCheckState(portal, "开始例行检测", 1, "");
        new NetCheckTask(state).run();
        return state;
    }

    @Test
    void reachablePortalIsNormalAndClosedPortIsDisconnected() throws Exception {
        NetCheckState normal = heartbeat("http://" + portal(Map.of()) + "/");
        assertEquals(4, normal.getStateType());
        assertEquals("网络连接正常", normal.getState());

        int closed;
        // Binds a free port and closes the socket at once, so the port is known but nothing
        // listens on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        NetCheckState down = heartbeat("http://127.0.0.1:" + closed + "/");
        assertEquals(3, down.getStateType());
        assertEquals("网络断开", down.getState());
    }

    @Test
    void speedCheckOfAnEmptyDownloadReportsNoSpeedAfterItsThirtyTicks() throws Exception {
        NetStateCheckUtil util = new NetStateCheckUtil();
        util.setBASE_URL("http://" + portal(Map.of("/Pubs/test.zip", "")) + "/");
        util.setDOWN_LOAD_PATH("Pubs/test.zip");
        CompletableFuture<List<Float>> result = new CompletableFuture<>();
        // The first callback completes the future and later ones are ignored; with an empty body
        // speed, max and min must all be 0 within 45 seconds.
        util.checkSpeed((connect, speed, max, min) -> result.complete(List.of(speed, max, min)));
        assertEquals(List.of(0f, 0f, 0f), result.get(45, TimeUnit.SECONDS));
    }

    @Test
    void warnStateHasATrayPictureOfItsOwn() throws Exception {
        assertNotEquals(trayPicture(NormalState.class).getRGB(0, 0), trayPicture(WarnState.class).getRGB(0, 0));
    }

    /**
     * Reads the private static image field of a state class by reflection; the test compares only
     * the top-left pixel.
     */
    private static BufferedImage trayPicture(Class<?> state) throws Exception {
        Field image = state.getDeclaredField("image");
        image.setAccessible(true);
        return (BufferedImage) image.get(null);
    }
}
