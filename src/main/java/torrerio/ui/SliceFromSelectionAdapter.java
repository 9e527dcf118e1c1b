/*
 * Runs one slice operation on the workspace each time its menu item fires, chosen by the command
 * string given at construction. On each event it reads the global selection model and passes its
 * type and elements to the workspace. The two single-slice create calls differ only in their final
 * boolean. The modify and exclude calls also pass the stored slice and the selection type's own
 * attribute.
 */
package torrerio.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import torrerio.data.Slice;
import torrerio.main.Torrerio;
import torrerio.models.SelectionModel;

/**
 An Adapter class shared by created and modifying slice menu items. It
 is used by Torrerio menus that create, modify, or add to slices
 using currently selected items.
 */

public class SliceFromSelectionAdapter implements ActionListener {
	protected Workspace _workspace;
	protected String _command;
	/**
	 * Used only by the modify and exclude commands; SliceFromSelectionMenu passes null for the
	 * create commands.
	 */
	protected Slice _slice;

	public SliceFromSelectionAdapter(Workspace w, String command, Slice s) {
		_workspace= w;
		_command= command;
		_slice= s;
	}

	/**
	 Interface ActionListener
	 */
	@Override
    public void actionPerformed(ActionEvent event) {
		// Read when the item fires, not when the menu was built, so the current selection is used.
		SelectionModel selectionModel= Torrerio.selectionModel();
		
		// Commands are matched by string equality against the menu label constants; a command
		// equal to none of the five does nothing.
		if (_command.equals(SliceFromSelectionMenu.CREATE_SLICE_FROM_ALL))
			_workspace.addSubsetFromObjects(selectionModel.type(), selectionModel.elements(), false
				);
				
		else if (_command.equals(SliceFromSelectionMenu.CREATE_SLICE_FROM_EACH))
			_workspace.addSubsetsFromObjects(selectionModel.type(), selectionModel.elements()
				);
				
		else if (_command.equals(SliceFromSelectionMenu.CREATE_SLICE_FROM_COMPLEMENT))
			_workspace.addSubsetFromObjects(selectionModel.type(), selectionModel.elements(), true
				);
				
		else if (_command.equals(SliceFromSelectionMenu.MODIFY_SLICE))
			_workspace.modifySliceFromValues(_slice, selectionModel.type(), 
			selectionModel.type().getThisAttribute(),selectionModel.elements(),false);
			
		else if (_command.equals(SliceFromSelectionMenu.EXCLUDE_FROM_SLICE))
			_workspace.modifySliceFromValues(_slice, selectionModel.type(), 
			selectionModel.type().getThisAttribute(),selectionModel.elements(),true);
	}

}
