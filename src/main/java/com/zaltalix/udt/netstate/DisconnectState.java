/*
 * Singleton state for the dangerous result, which the check produces both when the network is down
 * and when the target cannot be connected to. It shows a disconnect tray image and message popup.
 * Each transition method sets this object's change flag and replaces the context's current state.
 */
package com.zaltalix.udt.netstate;

import com.zaltalix.udt.Config.CheckType;
import com.zaltalix.udt.login.LoginView;
import com.zaltalix.udt.main.MainView;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javafx.application.Platform;

import javax.imageio.ImageIO;

public class DisconnectState extends AbstractNetState implements NetState{

    private static final int STATE_CODE = CheckType.STATE_DANGEROUS;

    private NetStateDisplayContext context = NetStateDisplayContext.getInstance();

    private static DisconnectState INSTANCE;

    private static BufferedImage image;
    static {
        try {
            // Read once when the class loads; an IOException is printed and leaves image null.
            image = ImageIO.read(DisconnectState.class.getResourceAsStream("NetDisconnect.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking keeps one shared object, so the flag it carries persists across check
     * rounds.
     */
    public static DisconnectState getInstance(){
        if(INSTANCE == null){
            synchronized (DisconnectState.class){
                if (INSTANCE == null){
                    INSTANCE = new DisconnectState();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void popMsgWindow() throws Exception {
        // The image name is resolved by MsgPicStage relative to its own package.
        MsgPicStage msgPicStage = new MsgPicStage("DisconnectMsg.png");
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    msgPicStage.start(LoginView.getStage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showTrayPic(){
        MainView.getInstance().getTrayIcon().setImage(image);
    }

    @Override
    public void changeToNormalState() {
        changeMark =  true;
        context.state = NormalState.getInstance();
    }

    @Override
    public void changeToBusyState() {
        // Leaving sets this flag true, which is what the context will see the next time disconnect
        // is entered.
        changeMark =  true;
        context.state = BusyState.getInstance();
    }

    @Override
    public void changeToWarnState() {
        changeMark =  true;
        context.state = WarnState.getInstance();
    }

    @Override
    public void changeToDisconnectState() {
        // A repeated disconnect result clears the flag, so the popup appears only on the round
        // that first reported it.
        changeMark =  false;
        context.state = this;
    }
}
