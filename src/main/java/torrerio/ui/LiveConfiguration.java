/*
 * Holds the settings for tracing a live Java VM and builds the Swing window that edits them. The
 * settings are checkboxes and whole-number fields for when a burst ends and for display options,
 * plus one LiveValueFilterSet of per-class and per-method filters. Context-menu builders add
 * Enable/Disable items that set a filter property, broadcast a LiveValueConfigurationEvent and
 * merge the filter. This class also receives those events and adjusts the end-burst checkboxes and
 * the depth-limit checkbox as triggers come and go. publish sends each setting as a command to an
 * EventSource, then the filters. TraceProgressEvent handling refreshes the labels and enablement
 * of the connect, burst and sampling buttons.
 */
package torrerio.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

import torrerio.data.Data;
import torrerio.entities.JField;
import torrerio.entities.JMessage;
import torrerio.event.LiveValueConfigurationEvent;
import torrerio.event.LiveValueConfigurationHandler;
import torrerio.event.TraceProgressEvent;
import torrerio.event.TraceProgressHandler;
import torrerio.filters.AddFilterConfiguration;
import torrerio.filters.Filter;
import torrerio.filters.FilterProperty;
import torrerio.filters.FilterSet;
import torrerio.filters.LiveValueFilter;
import torrerio.filters.LiveValueFilterSet;
import torrerio.main.Torrerio;
import torrerio.trace.EventSource;
import torrerio.tree.Invocation;
import torrerio.util.SignatureParser;
import torrerio.util.WholeNumberField;
import torrerio.values.JObjectValue;
import torrerio.values.TupleValue;
import torrerio.values.UnknownValue;
import torrerio.values.Value;

/**
 * Implements both handler interfaces so that one instance can react to filter edits, including its
 * own broadcasts, and to trace progress; the constructor registers it and shutdown unregisters it.
 */
public class LiveConfiguration implements LiveValueConfigurationHandler, TraceProgressHandler {
	/**
	 * Starts true and is cleared only when the user answers No to the reminder dialog shown after
	 * enabling a filter property; nothing in this class sets it back to true.
	 */
	boolean _showConfigurationWarningMessage = true;

	/**
	 * Initial states for the widgets below; the reset button reapplies only the accumulate,
	 * max-events, max-time and the three end-burst defaults, and leaves the others as they are.
	 */
	static final boolean DEFAULT_DEPTH_LIMIT_ENABLED = false;
	static final int DEFAULT_DEPTH_LIMIT = 3;
	static final int DEFAULT_MAX_EVENTS = 50000;
	static final int DEFAULT_MAX_TIME = 60;
	static final boolean DEFAULT_ACCUMULATE_BURSTS = true;
	static final boolean DEFAULT_END_BURST_AT_TRIGGER_END = false;
	static final boolean DEFAULT_END_BURST_AT_MAX_EVENTS = false;
	static final boolean DEFAULT_END_BURST_AT_MAX_TIME = false;
	static final boolean DEFAULT_PERSIST_THREAD_FILTERS = false;
	static final boolean DEFAULT_TRACK_MONITOR_CONTENTION = false;
	static final boolean DEFAULT_PRETTY_PRINT_STRINGS = true;
	static final boolean DEFAULT_PRETTY_PRINT_COLORS = true;
	static final boolean DEFAULT_PRETTY_PRINT_ARRAYS_MAX = true;
	static final boolean DEFAULT_GC_AT_BURST_END = false;
	/**
	 * Public defaults used by the shorter addMethodTrigger overloads, which fill in thread lock
	 * false, delay 0 and action "trace methods".
	 */
	public static final boolean DEFAULT_IS_TRIGGER = false;
	public static final boolean DEFAULT_THREAD_LOCK = false;
	public static final int DEFAULT_TRIGGER_DELAY = 0;
	public static final String DEFAULT_TRIGGER_ACTION = "trace methods";

	/**
	 * Menu label stems: addLiveConnectionContextToMenu puts "Enable " or "Disable " in front and
	 * "<Class.method>" after, giving for example "Enable recording Arguments of <Foo.bar>".
	 */
	final static String TRIGGER_MESSAGE_PREFIX = "triggering bursts on ";
	final static String METHOD_FILTER_MESSAGE_PREFIX = "limiting invocations to ";
	final static String ARGUMENT_TRACKING_MESSAGE_PREFIX = "recording Arguments of ";
	final static String FIELD_TRACKING_MESSAGE_PREFIX = "recording Fields of ";
	final static String RETURN_TRACKING_MESSAGE_PREFIX = "recording Return of ";

	final static String SOCKETCOMMAND_LABEL = "Low-level JVM command:";
	final static String SEND_LABEL = "Send this command";

	final static String PUBLISH_LABEL = "Apply current settings";
	final static String PUBLISH_TOOLTIP = "Note: Torrerio applies settings whenever you start a burst.";

	final static String CONNECT_LABEL = "Connect to VM";
	final static String DISCONNECT_LABEL = "Disconnect from VM";

	final static String FILTER_PANEL_TOOLTIP = "Each row corresponds to a SET of filtered methods, each filter with certain attributes.";

	final static String TIMEOUT_TOOLTIP = "A burst will end when any of the checked criteria are satisfied.";
	final static String MAX_EVENTS_LABEL = "after this many invocations";
	final static String MAX_EVENTS_TOOLTIP = "End burst after this many method enters/exits.";

	final static String MAX_TIME_LABEL = "after this many seconds";
	final static String MAX_TIME_TOOLTIP = "End burst after this many seconds";

	final static String ACCUMULATE_BURSTS_LABEL = "accumulate bursts";

	final static String END_BURST_AT_TRIGGER_END_LABEL = "at trigger exit";
	final static String END_BURST_AT_TRIGGER_END_TOOLTIP = "If burst triggered by method enter, end the burst when that method exits?";

	final static String PERSIST_THREAD_FILTERS_LABEL = "remember threads";

	final static String RESET_BUTTON_TEXT = "Restore defaults";
	final static String RESET_BUTTON_TOOLTIP = null;

	final static String DP_BUTTON_TEXT = "DP";
	final static String DP_BUTTON_TOOLTIP = "\"Dump Population\": request a dump of all live objects.";

	final static String DR_BUTTON_TEXT = "DR";
	final static String DR_BUTTON_TOOLTIP = "\"Dump References\": for each live object, dump the objects it points to.";

	/**
	 * These exact strings are compared against the burst button's text in its listener, so the
	 * label shown doubles as the button's start/stop state.
	 */
	public static final String START_BURST_LABEL = "Start One Burst";
	public static final String STOP_BURST_LABEL = "Stop This Burst";
	public static final String START_BURST_TOOLTIP = "Loads one burst from the JVM.";
	public static final String STOP_BURST_TOOLTIP = "Prematurely stop the current burst.";

	/**
	 * Like the burst labels, START_SAMPLING_LABEL is compared against the sampling button's text
	 * to decide between startSampling and stopSampling.
	 */
	final static String START_SAMPLING_LABEL = "Start Burst Sampling";
	public static final String STOP_SAMPLING_LABEL = "Stop Burst Sampling";
	final static String START_SAMPLING_TOOLTIP = "Indefinitely loads bursts from the JVM, spaced 5s apart.";
	public static final String STOP_SAMPLING_TOOLTIP = "Exits sampling mode (after current burst finishes).";

	static final String PRETTY_PRINT_STRINGS_LABEL = "Pretty-print Strings";
	static final String PRETTY_PRINT_COLORS_LABEL = "Pretty-print Colors";
	static final String PRETTY_PRINT_ARRAYS_MAX_LABEL = "limit array size";

	/**
	 * The 256 named here matches the limit that publishArraysMax sends when the array checkbox is
	 * selected.
	 */
	final static String PRETTY_PRINT_ARRAYS_MAX_TOOLTIP = "When tracing arrays, only show at most the first 256 elements?";
	static final String GC_AT_BURST_END_LABEL = "Force GC at burst end";
	static final String GC_AT_BURST_END_TOOLTIP = "So you will know which objects are short-lived, and which persist.";
	static final String TRACK_MONITOR_CONTENTION_LABEL = "track monitor contention";
	static final String TRACK_MONITOR_CONTENTION_TOOLTIP = "Have the application report monitor contention information.";
	final static String DEPTH_LIMIT_LABEL = "depth limit";

	final static String DEPTH_LIMIT_TOOLTIP = "Limit tracing to this stack depth (counted from when tracing starts).";

	/**
	 * Added to the options panel only when advanced features are enabled, but
	 * publishMonitorContentionTracking sends its state on every publish regardless.
	 */
	final JCheckBox _monitorContentionCheckbox = new JCheckBox(
			TRACK_MONITOR_CONTENTION_LABEL, DEFAULT_TRACK_MONITOR_CONTENTION);

	/**
	 * Its enabled state is switched by handle(LiveValueConfigurationEvent): on when a trigger is
	 * set interactively, off when no trigger filter is found. When it is selected, startBurst uses
	 * startFlashlight with the depth field's value.
	 */
	final JCheckBox _depthLimitCheckbox = new JCheckBox(DEPTH_LIMIT_LABEL,
			DEFAULT_DEPTH_LIMIT_ENABLED);

	/**
	 * Depth read by getDepthLimit; shown beside the depth checkbox in the options panel.
	 */
	final WholeNumberField _depthLimit = new WholeNumberField(
			DEFAULT_DEPTH_LIMIT);

	final JCheckBox _accumulateBursts = new JCheckBox(ACCUMULATE_BURSTS_LABEL,
			DEFAULT_ACCUMULATE_BURSTS);

	/**
	 * The anonymous subclass records a real mouse click in _userHasUpdatedEndBurstCriteria before
	 * normal processing, so handle() stops overriding the end-burst choices. Calls to setSelected
	 * from code and toggles without a mouse click never set the flag.
	 */
	final JCheckBox _endBurstAtTriggerEnd = new JCheckBox(
			END_BURST_AT_TRIGGER_END_LABEL,
			DEFAULT_END_BURST_AT_TRIGGER_END) {
		protected void processMouseEvent(MouseEvent e) {
			if (e.getID() == MouseEvent.MOUSE_CLICKED) {
				_userHasUpdatedEndBurstCriteria = true;
			}
			super.processMouseEvent(e);
		}
	};

	/**
	 * Same click-tracking override as the trigger-exit checkbox; its state chooses between the
	 * typed limit and Integer.MAX_VALUE in publishMaxEvents.
	 */
	final JCheckBox _endBurstAtMaxEvents = new JCheckBox(MAX_EVENTS_LABEL,
			DEFAULT_END_BURST_AT_MAX_EVENTS) {
		protected void processMouseEvent(MouseEvent e) {
			if (e.getID() == MouseEvent.MOUSE_CLICKED) {
				_userHasUpdatedEndBurstCriteria = true;
			}
			super.processMouseEvent(e);
		}
	};

	/**
	 * Same click-tracking override; its state chooses between the typed seconds and
	 * Integer.MAX_VALUE in publishMaxTime.
	 */
	final JCheckBox _endBurstAtMaxTime = new JCheckBox(MAX_TIME_LABEL,
			DEFAULT_END_BURST_AT_MAX_TIME) {
		protected void processMouseEvent(MouseEvent e) {
			if (e.getID() == MouseEvent.MOUSE_CLICKED) {
				_userHasUpdatedEndBurstCriteria = true;
			}
			super.processMouseEvent(e);
		}
	};

	final JCheckBox _threadFiltersPersist = new JCheckBox(
			PERSIST_THREAD_FILTERS_LABEL, DEFAULT_PERSIST_THREAD_FILTERS);

	/**
	 * Eight columns wide; its raw text is sent by publishMaxEvents and parsed by getMaxEvents.
	 */
	final WholeNumberField _maxEvents = new WholeNumberField(DEFAULT_MAX_EVENTS,
			8);

	final WholeNumberField _maxTime = new WholeNumberField(DEFAULT_MAX_TIME, 8);

	final JCheckBox _prettyStrings = new JCheckBox(PRETTY_PRINT_STRINGS_LABEL,
			DEFAULT_PRETTY_PRINT_STRINGS);
	final JCheckBox _prettyColors = new JCheckBox(PRETTY_PRINT_COLORS_LABEL,
			DEFAULT_PRETTY_PRINT_COLORS);

	final JCheckBox _arraysMax = new JCheckBox(PRETTY_PRINT_ARRAYS_MAX_LABEL,
			DEFAULT_PRETTY_PRINT_ARRAYS_MAX);

	final JCheckBox _forceGC = new JCheckBox(GC_AT_BURST_END_LABEL,
			DEFAULT_GC_AT_BURST_END);

	/**
	 * Created with the instance, unlike the other buttons, so updateButtonStates and the sampling
	 * handler can always reach the burst and sampling buttons; their listeners are attached in
	 * makeButtonPanel.
	 */
	final JButton _burstButton = new JButton(START_BURST_LABEL);

	final JButton _samplingButton = new JButton(START_SAMPLING_LABEL);

	/**
	 * Remain null until makeButtonPanel and makeVMConnectButton run; handle(TraceProgressEvent)
	 * tests _connectButton for null before calling updateButtonStates, which dereferences these.
	 */
	JButton _connectButton;
	JButton _resetButton;
	JButton _drButton;
	JButton _dpButton;
	JLabel _connectionLabel = new JLabel();

	/**
	 * The one filter set shared by the context menus, the filter table panel, the trigger checks
	 * in handle() and publish.
	 */
	final LiveValueFilterSet _filters = new LiveValueFilterSet();

	/**
	 * Built lazily by getConfigurationWindow; connectToJVM() passes it as the dialog owner, so
	 * before the window exists the owner is null.
	 */
	JFrame _theConfigurationWindow;

	// Set to true when the user has set one the end at burst criteria.
	boolean _userHasUpdatedEndBurstCriteria = false;

	/**
	 * Read only through aggregateReferencesOverTimeByDefault.
	 */
	static final boolean _aggregateReferencesOverTimeByDefault = false;

	/**
	 * Registration happens in the constructor, so events start arriving at once, even before any
	 * window or button exists; pair every instance with a later shutdown call.
	 */
	public LiveConfiguration() {
		TraceProgressEvent.register(this);
		LiveValueConfigurationEvent.register(this);
	}

	/**
	 * Adds the Enable/Disable item for recording a method's arguments, keyed on the args property.
	 */
	public void addArgsLiveConnectionContextToMenu(final MenuFactory factory,
			final JMessage method, final Object menu) {
		addLiveConnectionContextToMenu(factory, method, menu,
				ARGUMENT_TRACKING_MESSAGE_PREFIX,
				LiveValueFilter.getArgsProperty());
	}

	/**
	 * Adds the Enable/Disable item for recording the receiver's fields, keyed on the fields
	 * property.
	 */
	public void addFieldsLiveConnectionContextToMenu(final MenuFactory factory,
			final JMessage method, final Object menu) {
		addLiveConnectionContextToMenu(factory, method, menu,
				FIELD_TRACKING_MESSAGE_PREFIX,
				LiveValueFilter.getFieldsProperty());
	}

	/**
	 * Each element must be a Data, or the cast throws; each one is added through the filter set's
	 * interactive path with the same config.
	 */
	public void addFiltersFromSelection(final AddFilterConfiguration config,
			final Enumeration selected) {
		while (selected.hasMoreElements()) {
			_filters.interactiveAddEntryFromData((Data) selected.nextElement(),
					config);
		}
	}

	/**
	 * Overload with no second property; the click then toggles only the one property.
	 */
	public void addLiveConnectionContextToMenu(final MenuFactory factory,
			final JMessage method, final Object menu,
			final String messagePrefix, final FilterProperty property) {
		addLiveConnectionContextToMenu(factory, method, menu, messagePrefix,
				property, null);
	}

	/**
	 * Builds one toggle item for a class/method pair. The Enable or Disable direction is fixed
	 * when the menu is built, from the current filter state, not when it is clicked. The template
	 * is added to the filter set only on click, through lookupOrAdd. property2, when given, is set
	 * to the same value as property.
	 */
	public void addLiveConnectionContextToMenu(final MenuFactory factory,
			final JMessage method, final Object menu,
			final String messagePrefix, final FilterProperty property,
			final FilterProperty property2) {
		final LiveValueFilter template = new LiveValueFilter();
		template.setClassName(method.implementor().name());
		template.setMethodName(method.name());
		final Filter existing = _filters.lookup(template);
		final String realMessagePrefix;
		final boolean starting;
		// Disable is offered only if a matching filter exists and its value is not Boolean.FALSE;
		// no filter, or FALSE, gives Enable. Example: a Foo.bar filter with args TRUE yields
		// "Disable recording Arguments of <Foo.bar>".
		if ((existing != null)
				&& !existing.getPropertyValue(property).equals(Boolean.FALSE)) {
			realMessagePrefix = new StringBuffer("Disable ").append(
					messagePrefix).toString();
			starting = false;
		} else {
			realMessagePrefix = new StringBuffer("Enable ").append(
					messagePrefix).toString();
			starting = true;
		}

		// String.valueOf guards the concatenation; the label ends in "<" + implementor name + "."
		// + method name + ">".
		final Object menuItem = factory
				.createMenuItem(new StringBuffer(
						String.valueOf(realMessagePrefix)).append("<").append(
						method.implementor().name()).append(".").append(
						method.name()).append(">").toString());
		factory.add(menu, menuItem);
		// The item is shown but greyed out when no live connection exists.
		factory.setEnabled(menuItem, Torrerio.connectionIsLive());
		factory.addActionListener(menuItem, new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Finds the matching filter, or adds the template, at click time, so a filter that
				// is created or removed after the menu was built is still handled.
				final Filter filter = _filters.lookupOrAdd(template);
				if (starting) {
					_filters.putPropertyValue(filter, property, new Boolean(
							true));
					if (property2 != null) {
						_filters.putPropertyValue(filter, property2,
								new Boolean(true));
					}
					// Broadcast before merge; this instance receives it too, and for the trigger
					// property handle() then forces thread lock on and may retune the end-burst
					// checkboxes.
					LiveValueConfigurationEvent
							.broadcastInteractiveFilterUpdate(filter, property);
					// The reminder appears only on the enable path, on each enable until the user
					// picks No; the dialog has no parent component.
					if (_showConfigurationWarningMessage) {
						final int result = JOptionPane
								.showConfirmDialog(
										null,
										"Remember to click \"Start a Burst\" when you're done configuring tracing.\n"
												+ "Do you wish to see this message again?",
										"Reminder!", JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE);
						if (result == JOptionPane.NO_OPTION) {
							_showConfigurationWarningMessage = false;
						}
					}
				} else {
					// Disable path: writes FALSE for both properties and broadcasts, with no
					// reminder dialog.
					_filters
							.putPropertyValue(filter, property, new Boolean(
									false));
					if (property2 != null) {
						_filters.putPropertyValue(filter, property2,
								new Boolean(false));
					}

					LiveValueConfigurationEvent
							.broadcastInteractiveFilterUpdate(filter, property);
				}
				// Merge runs on both paths, after the property values are written.
				_filters.merge(filter, property);
			}
		});
	}

	/**
	 * Wraps one message and invocation in one-element vectors and passes numMessages 1, so items
	 * go straight into the four top-level submenus with live values shown.
	 */
	public void addLiveValuesMenuStuff(final MenuFactory factory,
			final Object menu, final JMessage message, final Invocation inv) {

		final Vector<JMessage> messageVector = new Vector<JMessage>();
		final Vector<Invocation> invocationVector = new Vector<Invocation>();
		messageVector.addElement(message);
		invocationVector.addElement(inv);

		addLiveValuesMenuStuff(factory, menu, 1, messageVector.elements(),
				invocationVector.elements());

		return;

	}

	/**
	 * Messages-only overload: invocations is null, so labels carry index prefixes such as
	 * "argument #0:" and no values or object-selection actions are built.
	 */
	public void addLiveValuesMenuStuff(final MenuFactory factory,
			final Object menu, final int numMessages,
			final Enumeration messages) {
		addLiveValuesMenuStuff(factory, menu, numMessages, messages, null);
	}

	/**
	 * Adds four submenus (method filtering, arguments, fields, returns) under menu, then fills
	 * them for each message. With numMessages 1 the items go directly into them; otherwise each
	 * message gets a nested submenu under each. numMessages is taken as given and is not checked
	 * against the enumeration's length.
	 */
	public void addLiveValuesMenuStuff(final MenuFactory factory,
			final Object menu, final int numMessages,
			final Enumeration messages, final Enumeration invocations)
	{
		final Object methodMenu = factory.createMenu("Method filtering");
		final Object argsMenu = factory.createMenu("Arguments");
		final Object fieldsMenu = factory.createMenu("Fields");
		final Object returnsMenu = factory.createMenu("Returns");
		factory.add(menu, methodMenu);
		factory.add(menu, argsMenu);
		factory.add(menu, fieldsMenu);
		factory.add(menu, returnsMenu);
		// Loops on messages if given, else on invocations; when both are given they advance
		// together, so invocations must hold at least as many elements as messages.
		final Enumeration iterator = messages == null ? invocations : messages;
		while (iterator.hasMoreElements()) {
			final Invocation inv = invocations == null ? null
					: (Invocation) invocations.nextElement();
			// With messages null, the message comes from the invocation itself; if both
			// enumerations were null, the loop setup above would fail.
			final JMessage message = messages == null ? inv.message()
					: (JMessage) messages.nextElement();

			final Object thisMethod;
			if (numMessages == 1) {
				thisMethod = methodMenu;
			} else {
				thisMethod = factory.createMenu(new StringBuffer(
						String.valueOf(message.implementor().name())).append(
						".").append(message.name()).toString());
				factory.add(methodMenu, thisMethod);
			}
			addMethodLiveConnectionContextToMenu(factory, message, thisMethod);

			// Null when there is no invocation; invocation-specific value labels then fall back to
			// the Unknown value or to type only.
			final TupleValue argValues = inv == null ? null : inv.argValues();

			final int numArgs = message.numArguments();
			final Object thisArgs;
			if (numMessages == 1) {
				thisArgs = argsMenu;
			} else {
				thisArgs = factory.createMenu(message.toString());
				factory.add(argsMenu, thisArgs);
			}
			// The arguments submenu is always added but greyed out for zero-argument methods, and
			// gets its toggle and separator only when there are arguments.
			factory.setEnabled(thisArgs, numArgs > 0);
			if (numArgs > 0) {
				addArgsLiveConnectionContextToMenu(factory, message, thisArgs);
				factory.addSeparator(thisArgs);
			}

			for (int argIndex = 0; argIndex < numArgs; argIndex++) {

				// Labels are built in steps. With no invocations, argument 1 reads "  argument #1:
				// " plus argType(1). With values it reads "  " + type + " = " + value; with
				// invocations but no values the value part is the shared UnknownValue.
				String argMessage = "  ";
				if (invocations == null) {
					argMessage = new StringBuffer(String.valueOf(argMessage))
							.append("argument #").append(argIndex).append(": ")
							.toString();
				}
				argMessage = new StringBuffer(String.valueOf(argMessage))
						.append(message.argType(argIndex)).toString();

				final boolean isArgAJObject;
				// Three cases: values known (clickable if the value is a JObject), invocation
				// present but values missing (Unknown, not clickable), or no invocations (type
				// only).
				if (argValues != null) {
					argMessage = new StringBuffer(String.valueOf(argMessage))
							.append(" = ").append(argValues.value(argIndex))
							.toString();
					isArgAJObject = argValues.value(argIndex).isJObject();
				} else if (invocations != null) {
					argMessage = new StringBuffer(String.valueOf(argMessage))
							.append(" = ").append(
									UnknownValue.sharedInstance()).toString();
					isArgAJObject = false;
				} else {
					isArgAJObject = false;
				}

				// Final copy of the loop index so the anonymous listener captures this argument's
				// position rather than the changing loop variable.
				final int whichArg = argIndex;
				final Object argMenuItem = factory.createMenuItem(argMessage);
				factory.add(thisArgs, argMenuItem);
				// Only object-valued arguments get an action; clicking passes that object to the
				// selection model with false.
				if (isArgAJObject) {
					factory.addActionListener(argMenuItem,
							new ActionListener() {
								public void actionPerformed(final ActionEvent e) {
									final JObjectValue v = (JObjectValue) argValues
											.value(whichArg);
									Torrerio.selectionModel().adjustSelection(
											v.getJObject(), false);
								}
							});
				}
			}

			// Field snapshots at method enter and exit; either may be null even when the
			// invocation exists.
			final TupleValue fieldValuesBefore = inv == null ? null : inv
					.fieldValuesAtEnter();
			final TupleValue fieldValuesAfter = inv == null ? null : inv
					.fieldValuesAtExit();
			// Field rows come from the receiver's declared fields including inherited ones, so
			// with no invocation numFields is 0 and the fields submenu holds only its toggle.
			final int numFields = inv == null ? 0 : inv.object()
					.numFieldsIncludingInherited();
			int numFieldsBefore = 0;
			int numFieldsAfter = 0;
			int numTrackedFields = 0;
			if (fieldValuesBefore != null) {
				numFieldsBefore = fieldValuesBefore.numElements();
			}
			if (fieldValuesAfter != null) {
				numFieldsAfter = fieldValuesAfter.numElements();
			}
			numTrackedFields = Math.max(numFieldsBefore, numFieldsAfter);
			final Object thisFields;
			if (numMessages == 1) {
				thisFields = fieldsMenu;
			} else {
				thisFields = factory.createMenu(message.toString());
				factory.add(fieldsMenu, thisFields);
			}
			// Unlike arguments and returns, the fields toggle is added unconditionally and the
			// submenu is never disabled; only the separator depends on there being field rows.
			addFieldsLiveConnectionContextToMenu(factory, message, thisFields);
			if (numFields > 0) {
				factory.addSeparator(thisFields);
			}

			// Iterates over the object's fields, which may outnumber the entries in either
			// snapshot; indexes past a snapshot's size show Unknown for that side.
			for (int fieldIndex = 0; fieldIndex < numFields; fieldIndex++) {
				final JField f = inv.object().getFieldIncludingInherited(
						fieldIndex);
				String fieldMessage = "  ";
				if (invocations == null) {
					fieldMessage = new StringBuffer(String.valueOf(fieldMessage))
							.append("field #").append(fieldIndex).append(":")
							.toString();
				}
				// The type text comes from SignatureParser.safeParse of the field's signature,
				// followed by a space and the field name.
				fieldMessage = new StringBuffer(String.valueOf(fieldMessage))
						.append(SignatureParser.safeParse(f.signature()))
						.toString();
				fieldMessage = new StringBuffer(String.valueOf(fieldMessage))
						.append(" ").append(f.name()).toString();

				boolean isFieldAJObject;
				// Neither snapshot: show Unknown. Both the same size, index in range and values
				// equal: show one value. Otherwise "before  becomes  after". Example: a snapshot
				// at enter with 2 entries, one at exit with 3, field 2 gives "= " + Unknown + "
				// becomes  " + exit value.
				if ((fieldValuesBefore == null) && (fieldValuesAfter == null)) {
					fieldMessage = new StringBuffer(String.valueOf(fieldMessage))
							.append(" = ").append(
									UnknownValue.sharedInstance()).toString();
					isFieldAJObject = false;
				} else if ((numFieldsBefore == numFieldsAfter)
						&& (fieldIndex < numFieldsBefore)
						&& (fieldValuesBefore != null)
						&& (fieldValuesAfter != null)
						&& fieldValuesBefore.value(fieldIndex).equals(
								fieldValuesAfter.value(fieldIndex))) {
					// field values are identical before and after, just stick
					// in fieldValuesBefore
					fieldMessage = new StringBuffer(String.valueOf(fieldMessage))
							.append(" = ").append(
									fieldValuesBefore.value(fieldIndex))
							.toString();
					isFieldAJObject = fieldValuesBefore.value(fieldIndex)
							.isJObject();
				} else {
					// numFieldsBefore above zero implies fieldValuesBefore is non-null, so this
					// index check also guards the dereference; the same holds for the exit
					// snapshot below.
					if (fieldIndex < numFieldsBefore) {
						fieldMessage = new StringBuffer(String.valueOf(fieldMessage))
								.append(" = ")
								.append(
										fieldValuesBefore.value(fieldIndex)
												.toString()).toString();
						isFieldAJObject = fieldValuesBefore.value(fieldIndex)
								.isJObject();
					} else {
						fieldMessage = new StringBuffer(String.valueOf(fieldMessage))
								.append(" = ").append(
										UnknownValue.sharedInstance())
								.toString();
						isFieldAJObject = false;
					}
					fieldMessage = new StringBuffer(String.valueOf(fieldMessage))
							.append("  becomes  ").toString();
					if (fieldIndex < numFieldsAfter) {
						fieldMessage = new StringBuffer(String.valueOf(fieldMessage))
								.append(
										fieldValuesAfter.value(fieldIndex)
												.toString()).toString();
						// ORed so that the row is clickable when either the enter or the exit
						// value is an object.
						isFieldAJObject |= fieldValuesAfter.value(fieldIndex)
								.isJObject();
					} else {
						fieldMessage = new StringBuffer(String.valueOf(fieldMessage))
								.append(UnknownValue.sharedInstance())
								.toString();
					}
				}

				final int whichField = fieldIndex;
				final Object fieldMenuItem = factory.createMenuItem(fieldMessage);
				factory.add(thisFields, fieldMenuItem);
				if (isFieldAJObject) {
					factory.addActionListener(fieldMenuItem,
							new ActionListener() {
								public void actionPerformed(final ActionEvent e) {
									// prefer the value at enter; fall back to
									// the value at exit
									final Value fieldValue = (fieldValuesBefore != null)
											&& (whichField < fieldValuesBefore.numElements())
											&& fieldValuesBefore.value(whichField).isJObject()
											? fieldValuesBefore.value(whichField)
											: fieldValuesAfter.value(whichField);
									final JObjectValue v = (JObjectValue) fieldValue;
									Torrerio.selectionModel().adjustSelection(
											v.getJObject(), false);
								}
							});
				}
			}

			// Null without an invocation; the return row then shows type only when invocations is
			// null, or Unknown when it is not.
			final Value returnValue = inv == null ? null : inv.returnValue();
			final Object thisReturn;
			if (numMessages == 1) {
				thisReturn = returnsMenu;
			} else {
				thisReturn = factory.createMenu(message.toString());
				factory.add(returnsMenu, thisReturn);
			}
			// The returns submenu is greyed out for void methods, and its toggle and value row are
			// built only for non-void ones.
			factory.setEnabled(thisReturn, !message.returnsVoid());
			if (!message.returnsVoid()) {
				addReturnLiveConnectionContextToMenu(factory, message,
						thisReturn);
				factory.addSeparator(thisReturn);
				String returnMessage = "  ";
				if (invocations == null) {
					returnMessage = new StringBuffer(String
							.valueOf(returnMessage)).append("return value: ")
							.toString();
				}
				returnMessage = new StringBuffer(String.valueOf(returnMessage))
						.append(message.returnType()).toString();

				final boolean isReturnAJObject;
				// Both the label and the click action use returnValue.value(), not returnValue
				// itself, while isJObject is asked of returnValue.
				if (returnValue != null) {
					returnMessage = new StringBuffer(String
							.valueOf(returnMessage)).append(" = ").append(
							returnValue.value().toString()).toString();
					isReturnAJObject = returnValue.isJObject();
				} else if (invocations != null) {
					returnMessage = new StringBuffer(String
							.valueOf(returnMessage)).append(" = ").append(
							UnknownValue.sharedInstance()).toString();
					isReturnAJObject = false;
				} else {
					isReturnAJObject = false;
				}

				final Object returnMenuItem = factory
						.createMenuItem(returnMessage);
				factory.add(thisReturn, returnMenuItem);
				if (isReturnAJObject) {
					factory.addActionListener(returnMenuItem,
							new ActionListener() {
								public void actionPerformed(final ActionEvent e) {
									final JObjectValue v = (JObjectValue) returnValue
											.value();
									Torrerio.selectionModel().adjustSelection(
											v.getJObject(), false);
								}
							});
				}
			}
		}
	}

	/**
	 * Includes every method of clazz through the "*" method name. The flag is set directly on the
	 * filter and merged, with no interactive broadcast, so handle() runs only if merge itself
	 * raises an event.
	 */
	public void addMethodFilter(final String clazz)
	{
		final LiveValueFilter template = new LiveValueFilter();
		template.setClassName(clazz);
		template.setMethodName("*");
		final LiveValueFilter filter = (LiveValueFilter) _filters
				.lookupOrAdd(template);
		filter.setIncludeMethod(true);
		_filters.merge(filter, LiveValueFilter.getIncludeMethodProperty());
		return;
	}

	/**
	 * Same as the class-wide overload but for one named method.
	 */
	public void addMethodFilter(final String clazz, final String method)
	{
		final LiveValueFilter template = new LiveValueFilter();
		template.setClassName(clazz);
		template.setMethodName(method);
		final LiveValueFilter filter = (LiveValueFilter)
				_filters.lookupOrAdd(template);
		filter.setIncludeMethod(true);
		_filters.merge(filter, LiveValueFilter.getIncludeMethodProperty());
		return;
	}

	/**
	 * The method submenu gets two toggles: trigger, with thread lock as its paired property so
	 * both flip together, and method inclusion.
	 */
	public void addMethodLiveConnectionContextToMenu(final MenuFactory factory,
			final JMessage method, final Object menu) {
		addLiveConnectionContextToMenu(factory, method, menu,
				TRIGGER_MESSAGE_PREFIX,
				LiveValueFilter.getTriggerProperty(),
				LiveValueFilter.getThreadLockProperty());
		addLiveConnectionContextToMenu(factory, method, menu,
				METHOD_FILTER_MESSAGE_PREFIX,
				LiveValueFilter.getIncludeMethodProperty());
	}

	/**
	 * clazz only: expands to method "*" and DEFAULT_THREAD_LOCK, then through the next overloads
	 * to isTrigger true, delay DEFAULT_TRIGGER_DELAY and action DEFAULT_TRIGGER_ACTION.
	 */
	public void addMethodTrigger(final String clazz)
	{
		addMethodTrigger(clazz, "*", DEFAULT_THREAD_LOCK);
		return;
	}

	public void addMethodTrigger(final String clazz, final String method) {
		addMethodTrigger(clazz, method, DEFAULT_THREAD_LOCK);
	}

	public void addMethodTrigger(final String clazz, final String method,
			final boolean threadLock) {
		addMethodTrigger(clazz, method, true, threadLock, DEFAULT_TRIGGER_DELAY,
				DEFAULT_TRIGGER_ACTION);
	}

	/**
	 * Full form: finds or adds the filter, writes the four trigger attributes directly and merges
	 * on the trigger property; it returns the filter so callers can adjust it further.
	 */
	public Filter addMethodTrigger(final String clazz, final String method,
			final boolean isTrigger, final boolean threadLock,
			final int triggerDelay,
			final String triggerAction) {
		final LiveValueFilter template = new LiveValueFilter();
		template.setClassName(clazz);
		template.setMethodName(method);
		final LiveValueFilter filter = (LiveValueFilter)
				_filters.lookupOrAdd(template);
		filter.setIsTrigger(isTrigger);
		filter.setIsThreadLock(threadLock);
		filter.setTriggerDelay(triggerDelay);
		filter.setTriggerAction(triggerAction);
		_filters.merge(filter, LiveValueFilter.getTriggerProperty());
		return filter;
	}

	public void addReturnLiveConnectionContextToMenu(final MenuFactory factory,
			final JMessage method, final Object menu) {
		addLiveConnectionContextToMenu(factory, method, menu,
				RETURN_TRACKING_MESSAGE_PREFIX,
				LiveValueFilter.getReturnProperty());
	}

	public static boolean aggregateReferencesOverTimeByDefault() {
		return _aggregateReferencesOverTimeByDefault;
	}

	/**
	 * Delegates to the selection type's own menu builder; with an empty selection the menu is left
	 * unchanged.
	 */
	public static void buildMenu(final MenuFactory factory,
			final Workspace workspace, final Object menu) {
		if (!Torrerio.selectionModel().isEmpty()) {
			Torrerio.selectionModel().type().buildMenu(factory, workspace, menu);
		}

	}

	/**
	 * Each element must be a Data; each is removed through the filter set's interactive path.
	 */
	public void clearFilters(final Enumeration e) {
		while (e.hasMoreElements()) {
			_filters.interactiveRemoveEntryFromData((Data) e.nextElement());
		}
		return;
	}

	public void connectToJVM() {
		connectToJVM(_theConfigurationWindow);
	}

	/**
	 * Reads the host after show() returns; a null host means no socket is opened and the current
	 * connection state is kept.
	 */
	public void connectToJVM(final Frame owner) {
		final ConnectionDialog dialog = new ConnectionDialog(owner,
				"Open a connection to a Java VM");
		dialog.show();
		if (dialog.getHost() != null) {
			setSocket(dialog.getHost(), dialog.getPort(), dialog.getFilename(),
					dialog.getNoProcess());
		}
	}

	/**
	 * Sends the "dp" command and then starts loading through the event source.
	 */
	public void dumpPopulation() {
		Torrerio.eventSource().applyCommand("dp");
		Torrerio.eventSource().startLoading();
	}

	/**
	 * Same pattern as dumpPopulation with the "dr" command.
	 */
	public void dumpReferences() {
		Torrerio.eventSource().applyCommand("dr");
		Torrerio.eventSource().startLoading();
		return;
	}

	/**
	 * These getters read the live widget state, so publish always sends what the window shows at
	 * that moment.
	 */
	public boolean getAccumulateBursts() {
		return _accumulateBursts.isSelected();
	}

	public FilterSet getActiveFilters() {
		return _filters;
	}

	public boolean getForceGC() {
		return _forceGC.isSelected();
	}

	public boolean getLimitArrays() {
		return _arraysMax.isSelected();
	}

	/**
	 * Builds the window once and then returns the same frame; the parent argument is not used.
	 * updateButtonStates must follow makeButtonPanel because it dereferences the buttons created
	 * there.
	 */
	public JFrame getConfigurationWindow(final Frame parent) {
		if (_theConfigurationWindow == null) {
			_theConfigurationWindow = new JFrame(getDesiredWindowTitle());
			_theConfigurationWindow.getContentPane().add(
					makeUnifiedConfigurator(), BorderLayout.CENTER);
			_theConfigurationWindow.getContentPane().add(makeButtonPanel(),
					BorderLayout.SOUTH);
			_theConfigurationWindow.pack();
			updateButtonStates();
		}
		return _theConfigurationWindow;
	}

	public boolean getDepthLimitIsEnabled() {
		return _depthLimitCheckbox.isSelected();
	}

	public int getDepthLimit() {
		return _depthLimit.getValue();
	}

	public static final String getDesiredWindowTitle() {
		return "LiveVM Configuration";
	}

	public boolean getEndBurstAtMaxEvents() {
		return _endBurstAtMaxEvents.isSelected();
	}

	public boolean getEndBurstAtMaxTime() {
		return _endBurstAtMaxTime.isSelected();
	}

	public boolean getEndBurstAtTriggerEnd() {
		return _endBurstAtTriggerEnd.isSelected();
	}

	/**
	 * Parses the field's text on each call; new Integer throws NumberFormatException for empty or
	 * non-numeric text. Example: the default "50000" gives 50000.
	 */
	public int getMaxEvents() {
		return new Integer(getMaxEventsAsString()).intValue();
	}

	public String getMaxEventsAsString() {
		return _maxEvents.getText();
	}

	/**
	 * Same parsing as getMaxEvents, applied to the seconds field.
	 */
	public int getMaxTime() {
		return new Integer(getMaxTimeAsString()).intValue();
	}

	public String getMaxTimeAsString() {
		return _maxTime.getText();
	}

	public boolean getMonitorContentionTrackingIsEnabled() {
		return _monitorContentionCheckbox.isSelected();
	}

	public boolean getPrettyPrintColors() {
		return _prettyColors.isSelected();
	}

	public boolean getPrettyPrintStrings() {
		return _prettyStrings.isSelected();
	}

	/**
	 * A constant; START_SAMPLING_TOOLTIP describes the same spacing as 5s apart.
	 */
	public static int getSamplingInterBurstTime() {
		return 5000;
	}

	/**
	 * Keeps the window consistent with trigger filters. An interactive change that turns a trigger
	 * on also forces that filter's thread lock on and enables the depth-limit checkbox. Unless the
	 * user has clicked an end-burst checkbox, it also switches to ending at trigger exit only.
	 * Turning a trigger off interactively does nothing here.
	 */
	public void handle(final LiveValueConfigurationEvent e) {

		if (e.isInteractiveFilterUpdateEvent()) {
			if (e.getProperty() == LiveValueFilter.getTriggerProperty()) {
				final Boolean isTrigger = (Boolean) e.getFilter()
						.getPropertyValue(e.getProperty());
				if (isTrigger.booleanValue()) {
					e.getFilter().putPropertyValue(
							LiveValueFilter.getThreadLockProperty(),
							new Boolean(isTrigger.booleanValue()));
					if (!userHasUpdatedEndBurstCriteria()) {
						setEndBurstAtTriggerEnd(true);
						setEndBurstAtMaxEvents(false);
						setEndBurstAtMaxTime(false);
					}
					_depthLimitCheckbox.setEnabled(true);
				}
			}
		} else {
			if (e.isFilterRemoveEvent()
					|| (e.isFilterUpdateEvent() && e.getProperty() == LiveValueFilter
							.getTriggerProperty())) {
				// After a removal or a trigger update, a fresh template with no class or method
				// set is used to look up any filter carrying the trigger property; a null result
				// means no trigger remains.
				final LiveValueFilter template = new LiveValueFilter();

				final Filter anyTriggers = _filters
						.findFirstApplicableFilter(template,
								LiveValueFilter.getTriggerProperty());
				if (anyTriggers == null) {
					setEndBurstAtTriggerEnd(false);
					_depthLimitCheckbox.setEnabled(false);
					// If the user clicked an end-burst box and one of max events or max time is
					// still checked, those two are kept. In the other case where the user clicked,
					// both are already unchecked and the reset changes nothing. So they are
					// cleared only when the user never clicked.
					if (!userHasUpdatedEndBurstCriteria()
							|| (!getEndBurstAtMaxEvents() && !getEndBurstAtMaxTime())) {
						setEndBurstAtMaxEvents(false);
						setEndBurstAtMaxTime(false);
					}

				}
			}
		}

	}

	/**
	 * Switches the sampling button's text between its two labels; the other buttons are refreshed
	 * only once the window's buttons exist.
	 */
	public void handle(final TraceProgressEvent e) {
		if (e.eventType() == TraceProgressEvent.SAMPLE_MODE_ENTER) {
			_samplingButton.setText(STOP_SAMPLING_LABEL);
			_samplingButton.setToolTipText(STOP_SAMPLING_TOOLTIP);
		} else if (e.eventType() == TraceProgressEvent.SAMPLE_MODE_EXIT) {
			_samplingButton.setText(START_SAMPLING_LABEL);
			_samplingButton.setToolTipText(START_SAMPLING_TOOLTIP);

		}

		if (_connectButton != null) {
			updateButtonStates();
		}
	}

	public boolean interestedIn(final LiveValueConfigurationEvent e) {
		return true;
	}

	public boolean interestedIn(final TraceProgressEvent e) {
		return true;
	}

	/**
	 * Sets the tooltip and attaches a listener each call; the listener writes the checkbox's own
	 * state back to it.
	 */
	JComponent makeAccumulateBurstsCheckbox() {
		_accumulateBursts
				.setToolTipText("When receiving a new burst, keep around old burst information?");
		_accumulateBursts.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setAccumulateBursts(getAccumulateBursts());
			}
		});
		return _accumulateBursts;
	}

	JComponent makeArraysMaxCheckbox() {
		_arraysMax.setToolTipText(PRETTY_PRINT_ARRAYS_MAX_TOOLTIP);
		return _arraysMax;
	}

	/**
	 * Builds the bottom row of the window. getConfigurationWindow calls it once; each extra call
	 * would attach another listener to the shared burst and sampling buttons. Reset restores six
	 * burst settings and empties the filter set, leaving depth, display, GC and thread options as
	 * they are.
	 */
	JComponent makeButtonPanel() {
		_resetButton = new JButton(RESET_BUTTON_TEXT);
		_resetButton.setToolTipText(LiveConfiguration.RESET_BUTTON_TOOLTIP);
		_resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setAccumulateBursts(DEFAULT_ACCUMULATE_BURSTS);
				setMaxEvents(DEFAULT_MAX_EVENTS);
				setEndBurstAtMaxEvents(DEFAULT_END_BURST_AT_MAX_EVENTS);
				setMaxTime(DEFAULT_MAX_TIME);
				setEndBurstAtMaxTime(DEFAULT_END_BURST_AT_MAX_TIME);
				setEndBurstAtTriggerEnd(DEFAULT_END_BURST_AT_TRIGGER_END);
				_filters.clear();
			}
		});

		_dpButton = new JButton(DP_BUTTON_TEXT);
		_dpButton.setToolTipText(DP_BUTTON_TOOLTIP);
		_dpButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				dumpPopulation();
			}
		});

		_drButton = new JButton(DR_BUTTON_TEXT);
		_drButton.setToolTipText(DR_BUTTON_TOOLTIP);
		_drButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				dumpReferences();
			}
		});

		_burstButton.setToolTipText(START_BURST_TOOLTIP);
		_burstButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Dispatches on the label that updateButtonStates last set: START_BURST_LABEL
				// starts a burst, any other text stops it.
				if (_burstButton.getText().equals(START_BURST_LABEL)) {
					startBurst();
				} else {
					stopBurst();
				}
			}
		});

		_samplingButton.setToolTipText(START_SAMPLING_TOOLTIP);
		_samplingButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (_samplingButton.getText().equals(START_SAMPLING_LABEL)) {
					startSampling();
				} else {
					stopSampling();
				}
			}
		});

		final JPanel panel = new JPanel();
		panel.add(makeVMConnectButton());
		panel.add(_resetButton);
		panel.add(_burstButton);
		panel.add(_samplingButton);
		panel.add(_dpButton);
		panel.add(_drButton);
		return panel;
	}

	/**
	 * Builds a fresh configurator around the same shared widgets; a Swing component has one
	 * parent, so adding them here takes them out of any earlier panel.
	 */
	public JPanel makeConfigurationPanel() {
		final JPanel panel = new JPanel();
		panel.add(LiveConfiguration.this.makeUnifiedConfigurator());
		return panel;
	}

	JComponent makeDepthLimitCheckbox() {
		_depthLimitCheckbox.setToolTipText(DEPTH_LIMIT_TOOLTIP);
		return _depthLimitCheckbox;
	}

	JComponent makeEndBurstAtMaxEventsCheckbox() {
		_endBurstAtMaxEvents.setToolTipText(MAX_EVENTS_TOOLTIP);
		_maxEvents.setToolTipText(MAX_EVENTS_TOOLTIP);
		return _endBurstAtMaxEvents;
	}

	JComponent makeEndBurstAtMaxTimeCheckbox() {
		_endBurstAtMaxTime.setToolTipText(MAX_TIME_TOOLTIP);
		_maxTime.setToolTipText(MAX_TIME_TOOLTIP);
		return _endBurstAtMaxTime;
	}

	JComponent makeEndBurstAtTriggerEndCheckbox() {
		_endBurstAtTriggerEnd.setToolTipText(END_BURST_AT_TRIGGER_END_TOOLTIP);
		return _endBurstAtTriggerEnd;
	}

	JComponent makeFilterListPanel() {
		return _filters.createTablePanel();
	}

	JComponent makeForceGCCheckbox() {
		_forceGC.setToolTipText(GC_AT_BURST_END_TOOLTIP);
		return _forceGC;
	}

	JComponent makeMonitorContentionCheckbox() {
		_monitorContentionCheckbox
				.setToolTipText(TRACK_MONITOR_CONTENTION_TOOLTIP);
		return _monitorContentionCheckbox;

	}

	/**
	 * Two columns with one row per option, each a checkbox beside a blank label or, for depth, its
	 * number field. Example: without advanced features there are 4 rows, for accumulate, threads,
	 * arrays and depth; the monitor row makes 5.
	 */
	JComponent makeOptionsPanel() {
		final JPanel panel = new JPanel();
		if (torrerio.main.Torrerio.advancedFeaturesEnabled()) {
			panel.setLayout(new GridLayout(5, 2));
		} else {
			panel.setLayout(new GridLayout(4, 2));
		}

		panel.add(makeAccumulateBurstsCheckbox());
		panel.add(new JLabel());

		panel.add(makeThreadFiltersPersistCheckbox());
		panel.add(new JLabel());

		panel.add(makeArraysMaxCheckbox());
		panel.add(new JLabel());

		if (torrerio.main.Torrerio.advancedFeaturesEnabled()) {
			panel.add(makeMonitorContentionCheckbox());
			panel.add(new JLabel());
		}
		panel.add(makeDepthLimitCheckbox());
		panel.add(_depthLimit);
		return panel;
	}

	JComponent makeThreadFiltersPersistCheckbox() {
		_threadFiltersPersist.setToolTipText("On subsequent bursts, trace only in previously-traced threads?");
		return _threadFiltersPersist;
	}

	/**
	 * Three rows: trigger exit with a blank label, then max events and max time, each beside its
	 * number field.
	 */
	JComponent makeTimeoutPanel() {
		final JPanel timeoutPanel = new JPanel();
		timeoutPanel.setLayout(new GridLayout(3, 2));
		timeoutPanel.setToolTipText(TIMEOUT_TOOLTIP);

		timeoutPanel.add(makeEndBurstAtTriggerEndCheckbox());
		timeoutPanel.add(new JLabel());

		timeoutPanel.add(makeEndBurstAtMaxEventsCheckbox());
		timeoutPanel.add(_maxEvents);

		timeoutPanel.add(makeEndBurstAtMaxTimeCheckbox());
		timeoutPanel.add(_maxTime);
		return timeoutPanel;
	}

	/**
	 * Returns a vertical split pane. The top holds the raw command panel, collapsed at divider 0.
	 * The bottom stacks the filter table, the timeout and options panels side by side, and the
	 * connection status label.
	 */
	JComponent makeUnifiedConfigurator() {
		final JPanel unified = new JPanel(); // parent of options, timeout,
		// filter list components
		final JComponent options = makeOptionsPanel();
		final JComponent timeout = makeTimeoutPanel();
		final JComponent filterList = makeFilterListPanel();
		filterList.setToolTipText(FILTER_PANEL_TOOLTIP);

		final JPanel socketCommandPanel = new JPanel(); // for the socket
		// command suite
		final JTextField socketCommandTextField = new JTextField("status", 15);
		final JButton socketCommandButton = new JButton(SEND_LABEL);
		// Shared by Enter in the text field and the Send button. Empty text is ignored. "go"
		// starts the event source, "dp" and "dr" go through the dump methods, which also start
		// loading, and any other text is sent verbatim as a command.
		final ActionListener sendCommand = new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				try {
					final String command = socketCommandTextField.getText();
					if ((command != null) && (command.length() > 0)) {
						if (command.equals("go")) {
							Torrerio.eventSource().start();
						} else if (command.equals("dp")) {
							dumpPopulation();
						} else if (command.equals("dr")) {
							dumpReferences();
						} else {
							Torrerio.eventSource().applyCommand(command);
						}
					}
				} catch (final Exception e) {
					// failures of a typed command are ignored
				}
			}
		};
		socketCommandTextField.addActionListener(sendCommand);
		socketCommandButton.addActionListener(sendCommand);

		socketCommandPanel.add(new JLabel(SOCKETCOMMAND_LABEL));
		socketCommandPanel.add(socketCommandTextField);
		socketCommandPanel.add(socketCommandButton);

		final Border b = BorderFactory.createEtchedBorder();
		final Border spacer = BorderFactory.createEmptyBorder(6, 6, 6, 6);

		final Border optionsTitledBorder = BorderFactory.createTitledBorder(b,
				"Options");
		final Border timeoutTitledBorder = BorderFactory.createTitledBorder(b, "End a Burst...");
		final Border filterBorder = BorderFactory.createTitledBorder(b,"Filter Configuration");


		final Border optionsBorder = BorderFactory.createCompoundBorder(
				optionsTitledBorder, spacer);
		final Border timeoutBorder = BorderFactory.createCompoundBorder(
				timeoutTitledBorder, spacer);
		options.setBorder(optionsBorder);
		timeout.setBorder(timeoutBorder);
		filterList.setBorder(filterBorder);

		final JPanel bottomStuff = new JPanel();
		bottomStuff.add(timeout);
		bottomStuff.add(options);

		final Box box = Box.createVerticalBox();
		box.add(filterList);
		box.add(bottomStuff);

		box.add(_connectionLabel);

		unified.add(box);

		final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				socketCommandPanel, unified);
		split.setOneTouchExpandable(true);
		split.setDividerLocation(0); // prevents socket stuff from showing
		// by default
		return split;
	}

	/**
	 * Dispatches on the action command rather than the visible text; updateConnectButtonToConnect
	 * and updateConnectButtonToDisconnect set both together.
	 */
	JButton makeVMConnectButton() {
		_connectButton = new JButton(CONNECT_LABEL);
		_connectButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (_connectButton.getActionCommand().equals(CONNECT_LABEL)) {
					connectToJVM();
				} else {
					unsetSocket();
				}
			}
		});
		return _connectButton;
	}

	/**
	 * Sends "markgeneration" and then starts loading, the same two-step pattern as the dump
	 * commands.
	 */
	public void markGeneration() {
		Torrerio.eventSource().applyCommand("markgeneration");
		Torrerio.eventSource().startLoading();
	}

	/**
	 * Counts filters in the shared set that carry the trigger property.
	 */
	public int numTriggeringMethods() {
		return _filters.numFiltersWithProperty(LiveValueFilter
				.getTriggerProperty());
	}

	/**
	 * Sends the scalar settings first, then the filters. Example: with max events unchecked,
	 * "maxevents" goes out as Integer.MAX_VALUE (2147483647), not the typed number.
	 */
	public void publish(final EventSource source) {
		publishAccumulateBursts(source);
		publishMaxEvents(source);
		publishMaxTime(source);
		publishEndBurstAtTriggerEnd(source);
		publishPrettyPrintStrings(source);
		publishPrettyPrintColors(source);
		publishArraysMax(source);
		publishForceGC(source);
		publishMonitorContentionTracking(source);

		_filters.publish(source);
	}

	void publishAccumulateBursts(final EventSource source) {
		// nothing is sent for this setting
	}

	/**
	 * Decided by the arrays checkbox: 256 when limiting, -1 otherwise.
	 */
	void publishArraysMax(final EventSource source) {
		if (getLimitArrays()) {
			source.applyCommand("prettyprintarraysmax", Integer
					.toString(256));
		} else {
			source.applyCommand("prettyprintarraysmax", Integer.toString(-1)); // max
			// just
			// means
			// as
			// many
			// as
			// possible
		}
	}

	/**
	 * Each state has its own command with no argument, so the server-side setting is always
	 * overwritten on publish.
	 */
	void publishEndBurstAtTriggerEnd(final EventSource source) {
		if (getEndBurstAtTriggerEnd()) {
			source.applyCommand("endburstontrigger");
		} else {
			source.applyCommand("resetendburstontrigger");
		}
	}

	/**
	 * Uses the boolean form of applyCommand, like the pretty-print and monitor commands.
	 */
	void publishForceGC(final EventSource source) {
		source.applyCommand("forcegc", getForceGC());
		return;
	}

	/**
	 * Sends the field's raw text, so nothing here checks that it is a number; parsing is left to
	 * the receiver.
	 */
	void publishMaxEvents(final EventSource source) {
		if (getEndBurstAtMaxEvents()) {
			source.applyCommand("maxevents", getMaxEventsAsString());
		} else {
			source.applyCommand("maxevents", Integer.toString(Integer.MAX_VALUE)); // max
			// just
			// means
			// as
			// many
			// as
			// possible
		}
	}

	/**
	 * Same scheme as publishMaxEvents, for the burst timeout in seconds.
	 */
	void publishMaxTime(final EventSource source) {
		if (getEndBurstAtMaxTime()) {
			source.applyCommand("bursttimeout", getMaxTimeAsString());
		} else {
			source.applyCommand("bursttimeout", Integer.toString(Integer.MAX_VALUE)); // max
			// just
			// means
			// as
			// many
			// as
			// possible
		}
	}

	void publishMonitorContentionTracking(final EventSource source) {
		source.applyCommand("watchmonitors",
				getMonitorContentionTrackingIsEnabled());
	}

	public void publishPrettyPrintColors(final EventSource source)
	{
		source.applyCommand("prettyprintcolors", getPrettyPrintColors());

	}

	public void publishPrettyPrintStrings(final EventSource source) {
		source.applyCommand("prettyprintstrings", getPrettyPrintStrings());
	}

	public void removeFilter(final Filter filter) {
		_filters.remove(filter);
	}

	void setAccumulateBursts(final boolean enabled) {
		_accumulateBursts.setSelected(enabled);
	}

	/**
	 * Programmatic setters do not set _userHasUpdatedEndBurstCriteria, which is why handle() can
	 * use them without marking the user's choice.
	 */
	void setEndBurstAtMaxEvents(final boolean enabled) {
		_endBurstAtMaxEvents.setSelected(enabled);
	}

	void setEndBurstAtMaxTime(final boolean enabled) {
		_endBurstAtMaxTime.setSelected(enabled);
	}

	void setEndBurstAtTriggerEnd(final boolean enabled) {
		_endBurstAtTriggerEnd.setSelected(enabled);
	}

	/**
	 * Writes the number back as text, for the reset button.
	 */
	void setMaxEvents(final int n) {
		_maxEvents.setText(new Integer(n).toString());
	}

	void setMaxTime(final int n) {
		_maxTime.setText(Integer.toString(n));
	}

	public void setPrettyPrintColors(final boolean enabled) {
		_prettyColors.setSelected(enabled);
		return;
	}

	public void setPrettyPrintStrings(final boolean enabled) {
		_prettyStrings.setSelected(enabled);
	}

	/**
	 * Convenience overload that passes noProcess false.
	 */
	public void setSocket(final String host, final int port,
			final String filename) {
		setSocket(host, port, filename, false);

		return;
	}

	/**
	 * A null host is ignored; otherwise the arguments go unchanged to the event source's
	 * openSocket.
	 */
	public void setSocket(final String host, final int port,
			final String filename, final boolean noProcess)
	{
		if (host != null) {
			Torrerio.eventSource().openSocket(host, port, filename, noProcess);
		}
	}

	/**
	 * Must be called to stop event delivery to this instance, since the constructor registered it
	 * with both event types.
	 */
	public void shutdown() {
		TraceProgressEvent.unregister(this);
		LiveValueConfigurationEvent.unregister(this);
	}

	/**
	 * When set, startBurst requests a one-burst synchronous chain before starting; the depth limit
	 * takes precedence over it.
	 */
	boolean _dumpPopulationAtEndOfBurst = false;

	/**
	 * One start mode is chosen in order: depth-limited flashlight if the depth box is checked,
	 * else a single synchronous burst followed by start if the dump flag is set, else a plain
	 * start.
	 */
	public void startBurst() {
		if (getDepthLimitIsEnabled()) {
			Torrerio.eventSource().startFlashlight(getDepthLimit());
		} else if (_dumpPopulationAtEndOfBurst) {
			Torrerio.eventSource().synchronousBurst(1);
			Torrerio.eventSource().start();
		} else {
			Torrerio.eventSource().start();
		}
	}

	public void startSampling() {
		Torrerio.eventSource().sample();
	}

	public void stopBurst() {
		Torrerio.eventSource().requestJVMStop();
	}

	/**
	 * Sampling is stopped through the same VM stop request as a single burst.
	 */
	public void stopSampling() {
		stopBurst();
	}

	// Requests a chain of burstChainLength bursts
	public void synchronousBurst(final int burstChainLength) {
		Torrerio.eventSource().synchronousBurst(burstChainLength);
	}

	/**
	 * Uses class "*" and method "*" to cover every method and turns on argument recording.
	 * trackAllFieldValues and trackAllReturnValues use the same template for fields and returns.
	 */
	public void trackAllArgValues() {
		final LiveValueFilter template = new LiveValueFilter();
		template.setClassName("*");
		template.setMethodName("*");
		final LiveValueFilter filter = (LiveValueFilter) _filters
				.lookupOrAdd(template);
		filter.setIncludeArgs(true);
		_filters.merge(filter, LiveValueFilter.getArgsProperty());
		return;
	}

	public void trackAllFieldValues() {
		final LiveValueFilter template = new LiveValueFilter();
		template.setClassName("*");
		template.setMethodName("*");
		final LiveValueFilter filter = (LiveValueFilter) _filters
				.lookupOrAdd(template);
		filter.setIncludeFields(true);
		_filters.merge(filter, LiveValueFilter.getFieldsProperty());
		return;
	}

	public void trackAllReturnValues() {
		final LiveValueFilter template = new LiveValueFilter();
		template.setClassName("*");
		template.setMethodName("*");
		final LiveValueFilter filter = (LiveValueFilter) _filters
				.lookupOrAdd(template);
		filter.setIncludeReturn(true);
		_filters.merge(filter, LiveValueFilter.getReturnProperty());
		return;
	}

	/**
	 * Delivers an END progress event after closing, so every progress listener, including this
	 * one's button refresh, sees the disconnect.
	 */
	public void unsetSocket() {
		Torrerio.eventSource().close();
		new TraceProgressEvent(TraceProgressEvent.END, 0).deliver();
	}

	/**
	 * Three states. No operative source: only Connect is usable. A live connection: Disconnect
	 * plus burst controls. Otherwise reading from file: connect is disabled too. In sampling mode
	 * the sampling button stays enabled so that sampling can be stopped.
	 */
	void updateButtonStates() {
		if (!Torrerio.eventSource().operative()) {
			updateConnectButtonToConnect();
			_burstButton.setEnabled(false);
			_samplingButton.setEnabled(false);
			_drButton.setEnabled(false);
			_dpButton.setEnabled(false);
			_connectionLabel.setText("No connection, yet.");
		} else if (Torrerio.connectionIsLive()) {
			updateConnectButtonToDisconnect();
			if (Torrerio.eventSource().isInSamplingMode()) {
				_burstButton.setEnabled(false);
				_drButton.setEnabled(false);
				_dpButton.setEnabled(false);
			} else {
				final boolean endOfTrace = Torrerio.eventSource().transceiver()
						.done();
				final boolean running = Torrerio.eventSource().transceiver()
						.running();
				final boolean bursting = Torrerio.eventSource().bursting();
				// Example: bursting and running gives runningNotBursting false, so the button
				// shows Stop and stays enabled. Running but not bursting disables it. Sampling, dr
				// and dp need the source not running.
				final boolean runningNotBursting = running && !bursting;
				if (bursting) {
					_burstButton.setText(STOP_BURST_LABEL);
					_burstButton.setToolTipText(STOP_BURST_TOOLTIP);
				} else {
					_burstButton.setText(START_BURST_LABEL);
					_burstButton.setToolTipText(START_BURST_TOOLTIP);
				}
				_burstButton.setEnabled(!runningNotBursting && !endOfTrace);
				_samplingButton.setEnabled(!running && !endOfTrace);
				_drButton.setEnabled(!running && !endOfTrace);
				_dpButton.setEnabled(!running && !endOfTrace);
			}
			_connectionLabel.setText(new StringBuffer("Connected to ").append(
					Torrerio.eventSource().getServerHostname()).append(":")
					.append(Torrerio.eventSource().getServerPort()).toString());
		} else {
			updateConnectButtonToConnect();
			_connectButton.setEnabled(false);
			_burstButton.setEnabled(false);
			_samplingButton.setEnabled(false);
			_connectionLabel
					.setText("Reading from file. No live connection possible.");
		}
	}

	/**
	 * Sets the action command, which the connect listener checks, to CONNECT_LABEL along with the
	 * text.
	 */
	void updateConnectButtonToConnect() {
		_connectButton.setText(CONNECT_LABEL);
		_connectButton.setActionCommand(CONNECT_LABEL);
		_connectButton.setToolTipText("Click here to connect over a socket to a Java VM.");
	}

	/**
	 * Switches the action command to DISCONNECT_LABEL so the next click calls unsetSocket.
	 */
	void updateConnectButtonToDisconnect() {
		_connectButton.setText(DISCONNECT_LABEL);
		_connectButton.setActionCommand(DISCONNECT_LABEL);
		_connectButton.setToolTipText("Click here to disconnect your socket connection.");
	}

	boolean userHasUpdatedEndBurstCriteria() {
		return _userHasUpdatedEndBurstCriteria;
	}
}
