package torrerio.ui;

import java.awt.Frame;

import torrerio.data.Slice;

/**
 * Interface for all views.
 */
public interface View  {

    /**
     * View kind codes; each value is distinct and they start at 1, so 0 matches no kind.
     */
    public final static int
	HISTOGRAM         = 1,
	EXECUTION         = 2,
	EXECUTION_PATTERN = 3,
	REFERENCE_PATTERN = 4,
	TABLE             = 5,
    	CALL_TREE         = 6;


    /**
     * Show or hide the view
     */
    public abstract void setVisible(boolean visible);


    /**
     * Deiconify the view
     */
    public abstract void deiconify();

    /**
     * Iconify the view
     */
    public abstract void iconify();


    /**
     * Return the <code>Frame</code> containing this <code>View</code>.
     *
     * @return the <code>Frame</code> containing this <code>View</code>
     */
    public abstract Frame getFrame();

    /**
     * Replace the slice(s) on which this view computes with the supplied slice.
     *
     * @param slice the slice on which this view computes
     */
    public abstract void setComputationSlice(Slice slice);

    /**
     * Replace the data set displayed by this view with the supplied slice.
     *
     * @param slice the slice on which this view displays data
     */
    public abstract void setDataSetFromSlice(Slice slice);

    /**
     * Return the name of this view.
     *
     * @return name of this view
     */
    public abstract String name();


    /**
     * Set the name of this view
     */
    public abstract void setName(String name);

    /**
     * Returns the workspace this view is part of
     */
    public abstract torrerio.ui.Workspace workspace();

    /**
     * Returns if the view should update automatically to the selection
     */
    public abstract boolean autoUpdateToSelection();

    /**
     * Turn on or off updating to the selection
     */
    public abstract void setAutoUpdateToSelection(boolean autoUpdate);

    /**
     * Returns if the view is updated in background to live data
     */
    public abstract boolean liveUpdate();

    /**
     * Turn on or off updating to live data
     */
    public abstract void setLiveUpdate(boolean liveUpdate);


    /**
     * Clean up this window.
     */
    public abstract void shutdown();

}
