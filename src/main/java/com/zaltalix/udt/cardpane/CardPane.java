package com.zaltalix.udt.cardpane;

import javafx.scene.Node;

/**
 * Shows one card at a time, the first added until showCard picks another. Every card is laid out
 * to fill the pane, and the pane prefers the largest preferred size among its cards.
 */
public class CardPane extends AbstractLayoutPane<Node> {

    public void addCard(Node card) {
        card.setVisible(getChildren().isEmpty());
        getChildren().add(card);
    }

    public void addAllCards(Node... cards) {
        for (Node card : cards) {
            addCard(card);
        }
    }

    public void showCard(int index) {
        for (int i = 0; i < getChildren().size(); i++) {
            getChildren().get(i).setVisible(i == index);
        }
    }

    @Override
    protected Size computeSize(double widthHint, double heightHint, boolean maximum) {
        Size size = new Size(0, 0);
        for (Node card : getChildren()) {
            size.width = Math.max(size.width, card.prefWidth(heightHint));
            size.height = Math.max(size.height, card.prefHeight(widthHint));
        }
        size.width += snappedLeftInset() + snappedRightInset();
        size.height += snappedTopInset() + snappedBottomInset();
        return size;
    }

    @Override
    protected void layoutChildren() {
        double x = snappedLeftInset();
        double y = snappedTopInset();
        double w = getWidth() - x - snappedRightInset();
        double h = getHeight() - y - snappedBottomInset();
        for (Node card : getChildren()) {
            card.resizeRelocate(x, y, w, h);
        }
    }
}
