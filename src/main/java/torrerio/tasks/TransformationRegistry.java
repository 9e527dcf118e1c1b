/*
 * Holds one shared list of eight transformation instances, built once when the class loads.
 */
package torrerio.tasks;

import java.util.Vector;

public class TransformationRegistry extends Vector 
{
    static protected TransformationRegistry _registry; //shared registry

    /**
     * Held in a field so that useAllocatedObjectsByCreationTime switches the same instance that is
     * registered.
     */
    final static AllocatedObjectsTransformation _aot =
	new AllocatedObjectsTransformation();

    /**
     * Entries are added in this fixed order, which is the order anyone iterating the registry
     * sees.
     */
    static 
    {
	_registry = new TransformationRegistry();
	_registry.addElement(new ConcurrentLeafInvocationsTransformation());
	_registry.addElement(new CallStackTransformation());
	_registry.addElement(new CallersTransformation());
	_registry.addElement(new ThreadTransformation());
	_registry.addElement(new ReceiverTransformation());
	_registry.addElement(new ConcurrentCollectedObjectsTransformation());
	_registry.addElement(_aot);
	_registry.addElement(new ConstructorsTransformation());
    }
    
    /**
     * Returns the same mutable instance every time, so any change a caller makes is seen by every
     * other caller.
     */
    public static TransformationRegistry registry() { return _registry; }

    public static void useAllocatedObjectsByCreationTime()
    {
      _aot.useCreationTimes();
    }
}
