/*
 * Runs one blocking network check and writes its verdict into a NetCheckState as a message string
 * and a state type. It first tests connection and ping through a callback. Only if connected does
 * it then test stability to get packet loss and delay figures. waitToEnd blocks after each step
 * until that step's callback fires. The callbacks report through a one-element int array and two
 * maps, because anonymous classes can only capture effectively final locals.
 */
package com.zaltalix.udt.netstate;

import com.zaltalix.udt.Config.CheckType;
import com.zaltalix.udt.computertest.NetCheckState;
import com.zaltalix.udt.netcheck.NetCheckUtil;
import com.zaltalix.udt.netstate.util.NetStateCheckUtil;
import com.zaltalix.udt.util.LogUtil;

import java.util.HashMap;

public class NetCheckTask implements Runnable {
    private NetStateCheckUtil mNetCheckUtil = new NetStateCheckUtil();
    private boolean isChecking = true;
    private NetCheckState netCheckState;

    public NetCheckTask(NetCheckState netCheckState) {
        this.netCheckState = netCheckState;
    }


    @Override
    public void run() {
        mNetCheckUtil.setBASE_URL(netCheckState.getNet());
        mNetCheckUtil.setDOWN_LOAD_PATH("Pubs/test.zip");
        // 是否可以连接到目标服务器，以及是否可以ping通
        int[] steps = new int[1];
        // "connected" is written by both steps, so when the stability step runs, its value
        // replaces the first one.
        HashMap<String, Float> numMark = new HashMap<>();
        HashMap<String, Boolean> booleanMark = new HashMap<>();

        mNetCheckUtil
                .checkConnection(new NetCheckUtil.OnCheckConnectionListener() {
                    @Override
                    public void callback(boolean connected, boolean ping) {
                        steps[0] = FINISHED;
                        booleanMark.put("connected",connected);
                        booleanMark.put("ping",ping);
                    }
                });
        waitToEnd(steps);

        // When the first step reports no connection, the stability step is skipped, numMark stays
        // empty, and only the disconnected branch below runs.
        if (booleanMark.get("connected")) {
            // 连接成功
            mNetCheckUtil.checkStability(netCheckState.getNet(),
                    new NetCheckUtil.OnStabilityListener() {
                        @Override
                        public void callback(boolean connected, float loss,
                                             float delayOver, float avgDelay) {
                            steps[0] = FINISHED;
                            booleanMark.put("connected",connected);
                            numMark.put("loss",loss);
                            numMark.put("delayOver",delayOver);
                            numMark.put("avgDelay",avgDelay);
                        }
                    });

            waitToEnd(steps);
        }

        try {
            // 根据丢包率和延迟判断网络状态：4 正常，2 不稳定，5 缓慢，3 断开
            if (booleanMark.get("connected")){
                float loss= numMark.get("loss");
                float delayOver = numMark.get("delayOver");
                LogUtil.log("计算结果");
                // Example: loss 10 with delayOver 3 is normal; loss 45, or delayOver 8, is
                // unstable (warn); loss 80, or delayOver 20, is slow (busy).
                if (loss < 30 && delayOver < 5){
                    // 计算结果为网络状态正常
                    LogUtil.log("网络连接正常");
                    netCheckState.setState("网络连接正常");
                    netCheckState.setStateType(CheckType.STATE_NORMAL);
                }else if ((loss >= 30 && loss < 70)
                        || (delayOver > 5 && delayOver <= 15)) {
                    LogUtil.log("网络不稳定");
                    netCheckState.setState("网络不稳定");
                    netCheckState.setStateType(CheckType.STATE_WARN);

                }else if(loss >= 70 || delayOver > 15){
                    LogUtil.log("网络缓慢");
                    netCheckState.setState("网络缓慢");
                    netCheckState.setStateType(CheckType.STATE_BUSY);
                }else {
                    LogUtil.log("网络异常");
                    netCheckState.setState("网络异常");
                    netCheckState.setStateType(CheckType.STATE_WARN);
                }
            }

            if (!booleanMark.get("connected") && isChecking){
                // A ping reply without a connection gets a message advising contact with support,
                // while no ping gets the disconnected message; both use STATE_DANGEROUS.
                if (booleanMark.get("ping")){
                    netCheckState.setState("无法连接目标地址，建议联系客服人员");
                    netCheckState.setStateType(CheckType.STATE_DANGEROUS);
                }else {
                    LogUtil.log("网络断开");
                    netCheckState.setState("网络断开");
                    netCheckState.setStateType(CheckType.STATE_DANGEROUS);
                    LogUtil.log("dd网络断开\t" + netCheckState.getNet());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private static final int NOT_FINISHED = 0;
    private static final int FINISHED = 1;

    /**
     * Polls once per second and returns only after a callback has set FINISHED. It then resets the
     * slot to NOT_FINISHED so the same array can gate the next step.
     */
    private void waitToEnd(int[] steps) {
        while (steps[0] == NOT_FINISHED) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        steps[0] = NOT_FINISHED;
    }
}
