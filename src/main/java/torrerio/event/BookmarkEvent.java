package torrerio.event;

import java.util.Vector;

import torrerio.models.Bookmark;
import torrerio.models.BookmarkModel;
import torrerio.util.Registrar;

/**
 * Either add, remove, publish or subscribe to a BookmarkModel
 *
 * @see torrerio.models.BookmarkModel
 *
 */
public class BookmarkEvent implements Event 
{
    /**
     * Type codes tested by the is...Event methods; any other int makes all four return false.
     */
    public static final int ADD_BOOKMARK = 0;
    public static final int REMOVE_BOOKMARK = 1;
    public static final int PUBLISH_BOOKMARK_MODEL = 2;
    public static final int SUBSCRIBE_BOOKMARK_MODEL = 3;

    final Bookmark _bookmark;
    final BookmarkModel _model;
    final int _type;

    /**
     * Null until the first register call; deliver skips delivery while it is null.
     */
    static Vector _registry;
    
    /**
     * type is stored unchecked, so values outside the four constants are accepted.
     */
    public BookmarkEvent( int type, BookmarkModel model, Bookmark bookmark )
    {
	_type = type;
	_model = model;
	_bookmark = bookmark;
    }

    /**
     * getBookmark returns null for events built here, whatever the type.
     */
    public BookmarkEvent( int type, BookmarkModel model )
    {
	_type = type;
	_model = model;
	_bookmark = null;
    }


    /**
	returns true if this event is an add event
    */
    public boolean isAddEvent()
    {
	if(getType() == ADD_BOOKMARK)
	    return true;
	else
	    return false;
    }

    /**
	returns true if this event is an remove event
    */
    public boolean isRemoveEvent()
    {
	if(getType() == REMOVE_BOOKMARK)
	    return true;
	else
	    return false;
    }

    /**
	returns true if this event is for publishing a bookmark model
    */
    public boolean isPublishEvent()
    {
	if(getType() == PUBLISH_BOOKMARK_MODEL)
	    return true;
	else
	    return false;
    }

    /**
	returns true if this event is for subscribing to an existing bookmark model
    */
    public boolean isSubscribeEvent()
    {
	if(getType() == SUBSCRIBE_BOOKMARK_MODEL)
	    return true;
	else
	    return false;
    }

    /**
	returns the type of this event
    */
    public int getType()
    {
	return _type;
    }

    /**
	returns the model associated with this event
    */
    public BookmarkModel getModel()
    {
	return _model;
    }

    /**
	returns the bookmark associated with this event
    */
    public Bookmark getBookmark()
    {
	return _bookmark;
    }

    public static Object registrant(Class c)
    {
	return Registrar.registrant(c, _registry);
    }

    public String toString()
    {
	// Prints only the numeric type code, not the model or bookmark.
	return "BookmarkEvent: " + getType();
    }

    public void deliver()
    {
	deliver(this);
    }

    public static void deliver( BookmarkEvent e )
    {
	BookmarkHandler h;

	// Handlers run in registration order, each only when interestedIn accepts.
	if(_registry != null)
	    for(int i = 0; i < _registry.size(); ++i) {
		h = (BookmarkHandler)_registry.elementAt(i);
		if(h.interestedIn(e))
		    h.handle(e);
	    }
    }
    
    public static void register( BookmarkHandler h )
    {
	_registry = Registrar.register( h, _registry );
    }

    public static boolean registered( BookmarkHandler h )
    {
	return Registrar.registered( h, _registry );
    }
    
    public static void unregister( BookmarkHandler h )
    {
	Registrar.unregister( h, _registry );
    }
}
