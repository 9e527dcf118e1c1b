/*
 * Binds a fixed set of openView arguments to a menu or button action. The workspace, view number,
 * data adapter, selected-only flag and transformation are captured at construction and passed
 * unchanged to Workspace.openView each time an action fires; the event itself is ignored.
 */
package torrerio.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import torrerio.data.DataAdapter;
import torrerio.tasks.Transformation;

public class OpenViewAdapter implements ActionListener {

    protected Workspace _workspace;
    protected int _view;
    protected DataAdapter _type;
    protected boolean _selectedOnly;
    protected Transformation _transformation;

    public OpenViewAdapter(Workspace workspace, int view, 
                           DataAdapter type, boolean selectedOnly, 
                           Transformation transformation) {
        _workspace = workspace;
        _type = type;
        _view = view;
        _selectedOnly = selectedOnly;
        _transformation = transformation;
    }

    public void actionPerformed(ActionEvent event) {
        _workspace.openView(_view, _type, _selectedOnly, _transformation);
    }
}
