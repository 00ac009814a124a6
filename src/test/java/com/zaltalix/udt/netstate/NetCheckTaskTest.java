package com.zaltalix.udt.netstate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaltalix.udt.Config;
import com.zaltalix.udt.FxTest;
import com.zaltalix.udt.computertest.NetCheckState;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NetCheckTaskTest extends FxTest {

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
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        NetCheckState down = heartbeat("http://127.0.0.1:" + closed + "/");
        assertEquals(3, down.getStateType());
        assertEquals("网络断开", down.getState());
    }
}
