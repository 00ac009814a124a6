/*
 * Builds a context-menu popup that shows the stored account name and a logout row, for the main
 * view to show next to a node. The constructor reads the name once from DBManager, so a later
 * change appears only in a newly created dialog. show, isShowing and hide delegate to the single
 * ContextMenu. A mouse press on the logout row calls the listener set by setListener, if there is
 * one.
 */
package com.zaltalix.udt.main;

import com.zaltalix.udt.database.DBManager;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class AccountDialog {

    /**
     * Minimum width of the vertical box that forms the menu content.
     */
    public static final int MIN_WIDTH = 120;
    private ContextMenu mContextMenu = new ContextMenu();
    private MenuItem mMenuItem;
    private OnAccountDialogClickListener mListener;

    public AccountDialog() {

        VBox vBox = new VBox();
        //style
        vBox.setAlignment(Pos.CENTER);
        vBox.setPadding(new Insets(0,0,0,10));
        vBox.setMinWidth(MIN_WIDTH);

        HBox hBox1 = new HBox();
        hBox1.setAlignment(Pos.CENTER);
        hBox1.setPadding(new Insets(0,6,4,6));
        ImageView img = new ImageView(new Image("com/zaltalix/udt/main/item_name.png"));
        final Label name = new Label();
        name.setAlignment(Pos.CENTER);
        name.setPadding(new Insets(0,0,0,10));
        String nameString = DBManager.getInstance().getName();
        // With no stored name the label stays empty, but the icon row is still shown.
        if (nameString != null) {
            name.setText(nameString);
        }
        hBox1.getChildren().addAll(img, name);
        HBox.setHgrow(name, Priority.ALWAYS);

        HBox hBox2 = new HBox();
        hBox2.setMouseTransparent(false);
        hBox2.setAlignment(Pos.CENTER);
        hBox2.setPadding(new Insets(8,6,0,6));
        final Label text = new Label("退出注销");
        text.setAlignment(Pos.CENTER);
        text.setPadding(new Insets(0,20,0,0));
        ImageView img1 = new ImageView(new Image("com/zaltalix/udt/main/item_logout.png"));
        hBox2.getChildren().addAll(text, img1);
        // Only a press on the logout row triggers logout, and with no listener set the press does
        // nothing.
        hBox2.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if(mListener != null) {
                    mListener.logout();
                }
            }
        });
        HBox.setHgrow(text, Priority.ALWAYS);

        Separator separator = new Separator();
        separator.setPadding(new Insets(0, 6,0,6));
        vBox.getChildren().addAll(hBox1, separator, hBox2);

        // The whole box becomes the graphic of one text-less menu item, so the menu shows a single
        // custom entry.
        mMenuItem = new MenuItem(null, vBox);
        mContextMenu.getItems().add(mMenuItem);
    }

    public void show(Node node, Side side, double x, double y) {
        if(mContextMenu != null) {
            // The popup is shifted 20 pixels to the right of the requested x; y is used as given.
            mContextMenu.show(node, side, x+20, y);
        }
    }

    public boolean isShowing() {
        return mContextMenu != null && mContextMenu.isShowing();
    }

    public void hide() {
        if(mContextMenu != null) {
            mContextMenu.hide();
        }
    }

    public interface OnAccountDialogClickListener {
        void logout();
    }

    public void setListener(OnAccountDialogClickListener listener) {
        this.mListener = listener;
    }

}
