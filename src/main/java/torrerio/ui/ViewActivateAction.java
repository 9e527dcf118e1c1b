/*
 * Action labeled with the view's name when it is built; firing it raises that view's frame to the
 * front.
 */
package torrerio.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action bringing view to front
 */
public class ViewActivateAction extends AbstractAction {

    protected View _view;

    public ViewActivateAction(View view) {
        super(view.name());
        _view = view;
    }

    public void actionPerformed(ActionEvent event) {
        _view.getFrame().toFront();
    }

}
