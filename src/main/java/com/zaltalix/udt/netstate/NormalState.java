/*
 * Singleton state for a normal network, and the context's initial state. It shows the normal tray
 * image and message popup. On each transition request it sets its own change flag and points the
 * context's current state at the target singleton.
 */
package com.zaltalix.udt.netstate;

import com.zaltalix.udt.Config.CheckType;
import com.zaltalix.udt.login.LoginView;
import com.zaltalix.udt.main.MainView;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javafx.application.Platform;

import javax.imageio.ImageIO;

public class NormalState extends AbstractNetState implements NetState{

    private static final int STATE_CODE = CheckType.STATE_NORMAL;

    /**
     * Captured at construction. NormalState is first created inside the context's getInstance,
     * after that instance has been assigned.
     */
    private NetStateDisplayContext context = NetStateDisplayContext.getInstance();

    private static NormalState INSTANCE;

    private static BufferedImage image;
    static {
        try {
            // Loaded when the class initializes; on an IOException the trace is printed and image
            // remains null.
            image = ImageIO.read(NormalState.class.getResourceAsStream("NetNormal.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy, double-checked creation of the single shared object.
     */
    public static NormalState getInstance(){
        if(INSTANCE == null){
            synchronized (NormalState.class){
                if (INSTANCE == null){
                    INSTANCE = new NormalState();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void popMsgWindow() throws Exception {
        MsgPicStage msgPicStage = new MsgPicStage("NormalMsg.png");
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
        // On the first normal-to-normal call the flag is forced true, so a normal result on the
        // first check still shows its icon and popup; later repeats clear it.
        if(firstTime){
            changeMark =  true;
            context.state = this;
            firstTime = false;
        }else{
            changeMark =  false;
            context.state = this;
        }
    }

    @Override
    public void changeToBusyState() {
        // Each state sets its own flag true when leaving and false only when it repeats itself. So
        // a state being entered still has true from its start value or from when it was last left,
        // and that is the value the context reads.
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
        changeMark =  true;
        context.state = DisconnectState.getInstance();
    }
}
