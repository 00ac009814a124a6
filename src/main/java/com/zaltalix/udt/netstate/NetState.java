package com.zaltalix.udt.netstate;

/**
 * Display state of the network check. Each implementation decides which state becomes current and
 * whether changeMark is set.
 */
public interface NetState {

    /**
     * 弹出消息窗口
     *
     * @throws Exception
     */
    void popMsgWindow() throws Exception;

    /**
     * 隐藏消息窗口
     *
     * @throws Exception
     */
    void hideMsgWindow() throws Exception;

    /**
     * 将托盘图标设置为当前状态的图标
     */
    void showTrayPic();

    /**
     * 转换到正常状态，并设置状态切换标志
     */
    void changeToNormalState();

    /**
     * 转换到繁忙状态，并设置状态切换标志
     */
    void changeToBusyState();

    /**
     * 转换到警告状态，并设置状态切换标志
     */
    void changeToWarnState();

    /**
     * 转换到网络连接断开状态，并设置状态切换标志
     */
    void changeToDisconnectState();

    /**
     * 每个状态都具有的一个状态切换标志，所有的是否切换状态的判断都要通过比较此标志
     * @return 状态是否发生了切换
     */
    boolean changeMark();
}
