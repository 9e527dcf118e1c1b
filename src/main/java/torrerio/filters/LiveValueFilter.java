/*
 * Holds one class-and-method filter entry whose settings live in a static property schema shared
 * by all instances, and turns those settings into text commands sent to an EventSource. Getters
 * read typed values from the inherited property store and convert dots in the class and method
 * names to slashes. The publish methods build commands such as traceargvalues or triggermethod
 * from those values, sending each one only when its flag is set. Setters go through an overridden
 * putPropertyValue that stores the value and then broadcasts an update event, while
 * putDefaultPropertyValue stores the value without broadcasting.
 */
package torrerio.filters;

import torrerio.event.LiveValueConfigurationEvent;
import torrerio.trace.EventSource;
import torrerio.util.FuzzyStringCompare;

public class LiveValueFilter extends AbstractFilter {
    //  Constants...
    public final static String TRACE_METHODS =
                                   "trace methods";
    public final static String DUMP_POPULATION =
                                   "dump population";
    public final static String DUMP_REFERENCES =
                                   "dump references";

    //  Properties...
    static final FilterProperty _className =
        new StringFilterProperty("Class",
                             WILDCARD,
                             "Name of class to filter; we support "
                             + "wildcard suffixes via \"*\"");

    static final FilterProperty _methodName =
        new StringFilterProperty("Method",
                             WILDCARD,
                             "Name of method to filter; we support "
                             + "wildcard suffixes via \"*\"");

    /**
     * All boolean properties default to false, so a filter built from defaults is reported empty
     * by isEmpty.
     */
    static final BooleanFilterProperty _isTrigger =
        new BooleanFilterProperty("Trigger",
                                  false,
                                  "Should we begin tracing when this "
                              + "class.method is invoked?");

    static final BooleanFilterProperty _isThreadLock =
        new BooleanFilterProperty("Lock to thread",
                                  false,
                                  "If class.method triggers tracing, "
                              + "should we only trace in the causal thread?");

    static final BooleanFilterProperty _includeMethod =
        new BooleanFilterProperty("Limit to",
                                  false,
                                  "Should we filter out method invocations, "
                                  + "but include this one?");
    //  Value probes...
    static final BooleanFilterProperty _includeArgs =
        new BooleanFilterProperty("Args",
                                  false,
                                  "Should we include argument values?");

    static final BooleanFilterProperty _includeFields =
        new BooleanFilterProperty("Fields",
                                  false,
                                  "Should we include field values?");

    static final BooleanFilterProperty _includeReturn =
        new BooleanFilterProperty("Returns",
                                  false,
                                  "Should we include return values?");

    //  Trigger-specific properties...
    static final IntegerFilterProperty _triggerDelay =
        new IntegerFilterProperty("Delay",
                                  0,
                                  "Trigger after how many invocations?");

    /**
     * This array fixes which strings the Action property accepts, and getTriggerAction looks up
     * the stored string against it to produce the number that publishTrigger sends.
     */
    static final MultiValueFilterProperty _triggerAction =
        new MultiValueFilterProperty("Action",
                                     new String[]
                                         {TRACE_METHODS,
                                         DUMP_POPULATION,
                                         DUMP_REFERENCES},
                                     TRACE_METHODS,
                                     "The action to perform on trigger.");

    //  Schema...
    static final FilterSchema _schema;

    //  Initialization...
    static
    {
        // Class, method and action are registered with addIndexProperty while the rest use
        // addProperty; keep that split when adding properties.
        _schema = new FilterSchema();

        //  Class and method...
        _schema.addIndexProperty(_className,
                                 true);

        _schema.addIndexProperty(_methodName,
                                 true);

        //  Triggers...
        _schema.addProperty(_isTrigger,
                            true);

        _schema.addProperty(_isThreadLock,
                            true);

        _schema.addProperty(_triggerDelay,
                            true);

        _schema.addIndexProperty(_triggerAction,
                                 true);

        //  Methods...
        _schema.addProperty(_includeMethod,
                            true);

        //  Value probes...
        _schema.addProperty(_includeArgs,
                            true);

        _schema.addProperty(_includeFields,
                            true);

        _schema.addProperty(_includeReturn,
                            true);
    }

    //  Accessors...
    public static BooleanFilterProperty getArgsProperty()
    {
        return _includeArgs;
    }

    /**
     * Converts a dotted name to slash form, so "java.lang.String" is returned as
     * "java/lang/String" and is used that way in every published command.
     */
    public String getClassName()
    {
        return getStringPropertyValue(_className).replace('.',
                                                          '/');
    }

    public static FilterProperty getClassNameProperty()
    {
        return _className;
    }

    public static BooleanFilterProperty getFieldsProperty()
    {
        return _includeFields;
    }

    public boolean getIncludeArgs()
    {
        return getBooleanPropertyValue(_includeArgs);
    }

    public boolean getIncludeFields()
    {
        return getBooleanPropertyValue(_includeFields);
    }

    public boolean getIncludeMethod()
    {
        return getBooleanPropertyValue(_includeMethod);
    }

    public static BooleanFilterProperty getIncludeMethodProperty()
    {
        return _includeMethod;
    }

    public boolean getIncludeReturn()
    {
        return getBooleanPropertyValue(_includeReturn);
    }

    public boolean getIsThreadLock()
    {
        return getBooleanPropertyValue(_isThreadLock);
    }

    public boolean getIsTrigger()
    {
        return getBooleanPropertyValue(_isTrigger);
    }

    /**
     * Applies the same dot-to-slash replacement as getClassName, so "a.b" comes back as "a/b".
     */
    public String getMethodName()
    {
        return getStringPropertyValue(_methodName).replace('.',
                                                           '/');
    }

    public static FilterProperty getMethodNameProperty()
    {
        return _methodName;
    }

    public static BooleanFilterProperty getReturnProperty()
    {
        return _includeReturn;
    }

    public FilterSchema getSchema()
    {
        return LiveValueFilter.getStaticSchema();
    }

    public static FilterSchema getStaticSchema()
    {
        return _schema;
    }

    public static BooleanFilterProperty getThreadLockProperty()
    {
        return _isThreadLock;
    }

    public static BooleanFilterProperty getTriggerProperty()
    {
        return _isTrigger;
    }

    /**
     * Returns the number that getIndexOf gives for the stored action string, not the string
     * itself; this number is the last field of the triggermethod command.
     */
    public int getTriggerAction()
    {
        return _triggerAction.getIndexOf(getPropertyValue(_triggerAction));
    }

    public static MultiValueFilterProperty getTriggerActionProperty()
    {
        return _triggerAction;
    }

    /**
     * The cast expects the stored value to be an Integer, which setTriggerDelay and the default of
     * 0 both supply.
     */
    public int getTriggerDelay()
    {
        return ((Integer) getPropertyValue(_triggerDelay)).intValue();
    }

    public static IntegerFilterProperty getTriggerDelayProperty()
    {
        return _triggerDelay;
    }

    //  Other public behavior...
    public boolean isDefinedBy(LiveValueFilter template)
    {
        if (FuzzyStringCompare.fuzzySuffixEquals(WILDCARD,
                                                 this.getClassName(),
                                                 template.getClassName()))
        {
            if (FuzzyStringCompare.fuzzySuffixEquals(WILDCARD,
                                                     this.getMethodName(),
                                                     template.getMethodName()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Only the six boolean flags are checked. Class name, method name, delay and action do not
     * affect the result, so an entry with a non-default delay and every flag off still counts as
     * empty.
     */
    public boolean isEmpty()
    {
        if (!getIsTrigger()
            && !getIsThreadLock()
            && !getIncludeMethod()
            && !getIncludeArgs()
            && !getIncludeFields()
            && !getIncludeReturn())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Sends commands in a fixed order: trigger, method restriction, args, fields, then return
     * values. Each helper checks its own flag, so a filter with every flag off sends nothing.
     */
    public void publish(EventSource source)
    {
        publishTrigger(source);
        publishIncludeMethod(source);
        publishIncludeArgs(source);
        publishIncludeFields(source);
        publishIncludeReturn(source);
    }

    /**
     * Sends only the three value-probe commands and never the trigger or method-restriction
     * commands, whatever those flags hold.
     */
    public void publishAsUniverse(EventSource source)
    {
        publishIncludeArgs(source);
        publishIncludeFields(source);
        publishIncludeReturn(source);
    }

    /**
     * The argument is "class method" in slash form. For example, class "a.B" with method "run"
     * sends "a/B run".
     */
    public void publishIncludeArgs(EventSource source)
    {
        if (getIncludeArgs())
        {
            source.applyCommand("traceargvalues",
                                getClassName() + " " + getMethodName());
        }
    }

    public void publishIncludeFields(EventSource source)
    {
        if (getIncludeFields())
        {
            source.applyCommand("tracefieldvalues",
                                getClassName() + " " + getMethodName());
        }
    }

    /**
     * Sends tracemethod only when the Limit to flag is set.
     */
    public void publishIncludeMethod(EventSource source)
    {
        if (getIncludeMethod())
        {
            source.applyCommand("tracemethod",
                                getClassName() + " " + getMethodName());
        }
    }

    public void publishIncludeReturn(EventSource source)
    {
        if (getIncludeReturn())
        {
            source.applyCommand("tracereturnvalue",
                                getClassName() + " " + getMethodName());
        }
    }

    public void publishTrigger(EventSource source)
    {
        if (getIsTrigger())
        {
            // Sends class, method, lock flag as 1 or 0, delay and action index, separated by
            // spaces. For example, class "a.B", method "run", thread lock on, delay 3 and action
            // TRACE_METHODS sends the text "a/B run 1 3" followed by the index for TRACE_METHODS.
            source.applyCommand("triggermethod",
                                getClassName()
                                + " "
                                + getMethodName()
                                + " "
                                + (getIsThreadLock() ?
                                   "1" :
                                   "0")
                                + " "
                                + getTriggerDelay()
                                + " "
                                + getTriggerAction());
        }
    }

    /**
     * Calls the superclass store directly and skips this class's override, so loading defaults
     * does not broadcast update events.
     */
    public void putDefaultPropertyValue(FilterProperty property,
                                        Object         value )
    {
        super.putPropertyValue(property,
                               value);
    }

    /**
     * Every setter in this class ends up here, so each successful set fires one update event after
     * the value is stored. Broadcasting before storing would let listeners read the old value.
     */
    public void putPropertyValue(FilterProperty property,
                                 Object         value )
    {
        super.putPropertyValue(property,
                               value);

        //  Override the default; this is for updates...
        LiveValueConfigurationEvent.broadcastFilterUpdate(this,
                                                          property);
    }

    /**
     * Makes six separate setter calls, so it fires six update events, one per property. Class
     * name, method name, delay and action are left unchanged.
     */
    public void putPropertyValues(AddFilterConfiguration config )
    {
        // Both the trigger flag and the thread-lock flag are set from config.triggerOn().
        setIsTrigger(config.triggerOn());
        setIsThreadLock(config.triggerOn());

        setIncludeMethod(config.restrictTo());

        setIncludeArgs(config.includeArgs());
        setIncludeFields(config.includeFields());
        setIncludeReturn(config.includeReturns());
    }

    public void setClassName(String className)
    {
        putPropertyValue(_className,
                         className);
    }

    /**
     * Wraps the flag in a Boolean because the property store holds Objects;
     * getBooleanPropertyValue reads it back.
     */
    public void setIncludeArgs(boolean yesOrNo)
    {
        putPropertyValue(_includeArgs,
                         new Boolean(yesOrNo));
    }

    public void setIncludeFields(boolean yesOrNo)
    {
        putPropertyValue(_includeFields,
                         new Boolean(yesOrNo));
    }

    public void setIncludeMethod(boolean yesOrNo)
    {
        putPropertyValue(_includeMethod,
                         new Boolean(yesOrNo));
    }

    public void setIncludeReturn(boolean yesOrNo)
    {
        putPropertyValue(_includeReturn,
                         new Boolean(yesOrNo));
    }

    public void setIsThreadLock(boolean yesOrNo)
    {
        putPropertyValue(_isThreadLock,
                         new Boolean(yesOrNo));
    }

    public void setIsTrigger(boolean yesOrNo)
    {
        putPropertyValue(_isTrigger,
                         new Boolean(yesOrNo));
    }

    public void setMethodName(String methodName)
    {
        putPropertyValue(_methodName,
                         methodName);
    }

    /**
     * Stores an Integer, which matches the cast in getTriggerDelay.
     */
    public void setTriggerDelay(int triggerDelay)
    {
        putPropertyValue(_triggerDelay,
                         new Integer(triggerDelay));
    }

    /**
     * The string is stored as given. getTriggerAction later looks it up among the Action values,
     * so passing one of the three constants keeps that lookup meaningful.
     */
    public void setTriggerAction(String triggerAction)
    {
        putPropertyValue(_triggerAction,
                         triggerAction);
    }

}
