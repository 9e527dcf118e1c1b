/*
 * Builds a search dialog in which the user picks an element kind from a combo box and types a name
 * pattern, then runs the matching static search and filters the result. Results with no invocation
 * time can be dropped, and so can results without children. What survives opens in a new
 * TableView, replaces the provider's dataset, or becomes a named subset in the workspace. Each
 * static searchForSimilar* method takes an optional Searchable provider: with null it searches
 * every known element of that kind, otherwise only the provider's dataset, and it returns null
 * when that dataset holds another kind. The dialog picks a search by comparing the selected combo
 * box text with the *_TEXT_PLURAL constants. Messages use the selected index to look up labels in
 * _types and _pluralTypes.
 */
package torrerio.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import torrerio.data.ClassDataAdapter;
import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Searchable;
import torrerio.data.Slice;
import torrerio.data.ThreadDataAdapter;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.tasks.Cast;
import torrerio.tree.StdInvocation;
import torrerio.util.FuzzyStringCompare;
import torrerio.views.TableView;

public class SearchDialog extends JDialog {

  /**
   * These integer codes are positions in _types and _pluralTypes. Each code's TEXT constants must
   * sit at that same index in both arrays, or messages will show the wrong label.
   */
  static final int CLASS = 0;
  static final String CLASS_TEXT_SINGULAR = "class";
  static final String CLASS_TEXT_PLURAL = "classes";
  static final int METHOD = 1;
  static final String METHOD_TEXT_SINGULAR = "method";
  static final String METHOD_TEXT_PLURAL = "methods";
  static final int METHOD_IN_CLASS = 2;
  static final String METHOD_IN_CLASS_TEXT_SINGULAR = "method in a class";
  static final String METHOD_IN_CLASS_TEXT_PLURAL = "methods in a class";
  static final int INVOCATION = 3;
  static final String INVOCATION_TEXT_SINGULAR = "invocation";
  static final String INVOCATION_TEXT_PLURAL = "invocations";
  static final int THREAD = 4;
  static final String THREAD_TEXT_SINGULAR = "thread";
  static final String THREAD_TEXT_PLURAL = "threads";
  
  static final int OBJECTS_OFTYPE = 5;
  static final String OBJECTS_OFTYPE_TEXT_SINGULAR = "object of type";
  static final String OBJECTS_OFTYPE_TEXT_PLURAL = "objects of type";
  
  /**
   * Defined relative to OBJECTS_OFTYPE, so it is index 6, the last entry of both label arrays.
   */
  static final int ARRAYS_CONTAINING = OBJECTS_OFTYPE + 1;
  static final String ARRAYS_CONTAINING_TEXT_SINGULAR = "array by element type";
  static final String ARRAYS_CONTAINING_TEXT_PLURAL = "arrays by element type";
  
  /**
   * Preselected when searching everything, unless the POP_LITE system property is set; in that
   * case CLASS is preselected instead.
   */
  static final int DEFAULT_SEARCH_BY = METHOD;

  /**
   * Singular labels, indexed by the codes above; messages use them when exactly one element was
   * found, as in "one method".
   */
  static final String _types[] = {
    CLASS_TEXT_SINGULAR,
    METHOD_TEXT_SINGULAR,
    METHOD_IN_CLASS_TEXT_SINGULAR,
    INVOCATION_TEXT_SINGULAR,
    THREAD_TEXT_SINGULAR,
    
    OBJECTS_OFTYPE_TEXT_SINGULAR,
    ARRAYS_CONTAINING_TEXT_SINGULAR
  };
  
  /**
   * Plural labels, which are also the combo box items when there is no provider. The listener
   * matches the selected item's text against the *_TEXT_PLURAL constants, so these strings act as
   * dispatch keys as well as display text.
   */
  static final String _pluralTypes[] = {
    CLASS_TEXT_PLURAL,
    METHOD_TEXT_PLURAL,
    METHOD_IN_CLASS_TEXT_PLURAL,
    INVOCATION_TEXT_PLURAL,
    THREAD_TEXT_PLURAL,
    
    OBJECTS_OFTYPE_TEXT_PLURAL,
    ARRAYS_CONTAINING_TEXT_PLURAL
  };
  
  static final String TITLE_TEXT = "Search Dialog";
  static final String INTRO_TEXT = "Enter the type and name to search for";

  static final String OK_LABEL = "Search";
  static final String CANCEL_LABEL = "Cancel";

  static final String EXACT_MATCH = "Only exact matches";
  static final String ONLY_NONZERO_TIME = "Only those that have been invoked";
  static final String ONLY_NONLEAF = "Only those with children";
  static final String SLICE_FROM_RESULT = "Create a slice from result";

  // Create a Search dialog without a provider (null), searching all known elements.
  public SearchDialog(Workspace workspace) {
    // Delegates with a null provider, which gives the full seven-entry combo box and the "Find
    // all" wording.
    this(workspace, null);
  }

  /**
   * With a provider, the combo box holds only the one kind that the provider's dataset holds. A
   * dataset of any kind other than class, message, invocation or thread throws a RuntimeException
   * before any component is laid out.
   */
  public SearchDialog(Workspace workspace, final Searchable provider) {
    super(workspace, "Search Dialog [" + workspace.getName() + "]");

    String typesLabelText;
    if (provider == null) {
        typesLabelText = "Find all";
    } else {
        typesLabelText = "Find";
    }
    String nameLabelText = "named";
    JLabel nameLabel = new JLabel(nameLabelText);
    final JTextField nameField = new JTextField(15);
    JLabel typesLabel = new JLabel(typesLabelText);
    JPanel searchPanel = new JPanel();
    final JComboBox typesField;
    if (provider == null) {
        typesField = new JComboBox(_pluralTypes);
        // When POP_LITE is set, classes become the default kind, and the "only invoked" check box
        // below also starts unchecked.
        if (System.getProperty("POP_LITE") != null) {
            typesField.setSelectedIndex(CLASS);
        } else {
            typesField.setSelectedIndex(DEFAULT_SEARCH_BY);
        }
    } else {
        // Adapters are compared with ==, by identity, so a matching adapter must be the same
        // object that type() returns.
        if (provider.dataset().adapter() == ClassDataAdapter.type()) {
            String[] types = { _pluralTypes[CLASS] };
            typesField = new JComboBox(types);
        } else if (provider.dataset().adapter() == MessageDataAdapter.type()) {
            String[] types = { _pluralTypes[METHOD] };
            typesField = new JComboBox(types);
        } else if (provider.dataset().adapter() == InvocationDataAdapter.type()) {
            String[] types = { _pluralTypes[INVOCATION] };
            typesField = new JComboBox(types);
        } else if (provider.dataset().adapter() == ThreadDataAdapter.type()) {
            String[] types = { _pluralTypes[THREAD] };
            typesField = new JComboBox(types);
        } else {
            throw new RuntimeException("Unknown provider.");
        }
    }

    typesField.setToolTipText("Search for this type of Java element.");
    nameField.setToolTipText("Search for names containing this string (suffix wildcards supported).");

    Border b = BorderFactory.createEtchedBorder();
    // Adds 8 pixels of space above and below, inside the titled border.
    Border spacer = BorderFactory.createEmptyBorder(8,0,8,0);
    Border searchTitledBorder = BorderFactory.createTitledBorder( b, INTRO_TEXT);
    Border searchBorder = BorderFactory.createCompoundBorder(searchTitledBorder, spacer);
    searchPanel.setBorder(searchBorder);

    // The "only invoked" filter is on by default, except under POP_LITE.
    boolean onlyNonZeroDefault = (System.getProperty("POP_LITE") == null);
    final JCheckBox exactMatch = new JCheckBox(EXACT_MATCH, false);
    final JCheckBox onlyNonzero = new JCheckBox(ONLY_NONZERO_TIME, onlyNonZeroDefault);
    final JCheckBox onlyNonleaf = new JCheckBox(ONLY_NONLEAF, false);
    final JCheckBox sliceFromResult = new JCheckBox(SLICE_FROM_RESULT, false);

    // The layout is one row of label, combo box, label and text field, stacked above the two check
    // boxes in a vertical box inside the titled panel.
    JPanel searchPanelHBox = new JPanel();
    Box searchPanelVBox = Box.createVerticalBox();
    searchPanelHBox.setBorder( BorderFactory.createEmptyBorder( 4, 0, 4, 0));
    searchPanelHBox.add( typesLabel);
    searchPanelHBox.add( typesField);
    searchPanelHBox.add( nameLabel);
    searchPanelHBox.add( nameField);
    searchPanelVBox.add( searchPanelHBox);
    
    searchPanelVBox.add( exactMatch);
    searchPanelVBox.add( onlyNonzero);
    searchPanel.add( searchPanelVBox);

    JButton okButton = new JButton( OK_LABEL);
    JButton cancelButton = new JButton( CANCEL_LABEL);

    JPanel buttonPanel = new JPanel();

    // Listen for ENTER in the text field and for the Search button.
    ActionListener proceedListener = new ActionListener() {
      // Result codes for the search. Only NONE_FOUND makes run() show the "couldn't find" message,
      // and only SOMETHING_FOUND closes the dialog. NONE_INVOKED means a more specific message was
      // already shown, so the dialog stays open for another try.
      final int NONE_FOUND = 0;
      final int NONE_INVOKED = 1;
      final int SOMETHING_FOUND = 2;

      // Returns enumerated code for one of: NONE_FOUND, NONE_INVOKED, or SOMETHING_FOUND
      int popupViewOnSearchResult() {
        // Every search here runs case-insensitively (false is passed for caseSensitive). If the
        // selected text matches no constant, similars stays null, and the second overload reports
        // NONE_FOUND.
        String name = nameField.getText();

        typesField.getSelectedIndex();
        String typeName = (String) typesField.getSelectedItem();
        
        DataSet similars = null;
        DataAdapter adapter = null;
        if ( typeName.equals( CLASS_TEXT_PLURAL)) {
          similars = searchForSimilarClasses( workspace.base(), provider,
            name, false, exactMatch.isSelected());
        } else if ( typeName.equals( METHOD_TEXT_PLURAL)) {
          similars = searchForSimilarMethods( workspace.base(), provider,
            name, false, exactMatch.isSelected());
        } else if ( typeName.equals( METHOD_IN_CLASS_TEXT_PLURAL)) {
          // The name is matched against class names. Cast.cast then turns the matching classes
          // into a message dataset, so the result lists methods, not classes.
          similars = searchForSimilarClasses( workspace.base(), provider,
            name, false, exactMatch.isSelected());
          similars = Cast.cast( similars, workspace.base(), MessageDataAdapter.type());
        } else if ( typeName.equals( INVOCATION_TEXT_PLURAL)) {
          similars = searchForSimilarInvocations( workspace.base(), provider,
            name, false, exactMatch.isSelected());
        } else if ( typeName.equals( THREAD_TEXT_PLURAL)) {
          similars = searchForSimilarThreads( workspace.base(), provider,
            name, false, exactMatch.isSelected());
        } else if ( typeName.equals( OBJECTS_OFTYPE_TEXT_PLURAL)) {
          // isArray false accepts any object whose type name matches; the next branch passes true
          // to keep only array objects.
          similars = searchForSimilarObjects( workspace.base(), provider, name, false, false, exactMatch.isSelected());
        } else if ( typeName.equals( ARRAYS_CONTAINING_TEXT_PLURAL)) {
          similars = searchForSimilarObjects( workspace.base(), provider, name, true, false, exactMatch.isSelected());
        }

        return popupViewOnSearchResult( similars);
      }

      // Filters run in order: the invocation-time filter first, then the children filter, each
      // replacing similars. When a filter empties the set, it shows an error and returns
      // NONE_INVOKED before anything is displayed. If similars is null or empty, nothing is shown
      // and NONE_FOUND comes back.
      int popupViewOnSearchResult( DataSet similars) {
        Searchable searchableProvider = provider;
        if ( (similars != null) && (similars.getRowCount() != 0)) {
          
          if ( onlyNonzero.isSelected()) {
            DataSet prunedSimilars = pruneNonzeros( similars);
            if ( prunedSimilars.getRowCount() == 0) {
              String name = nameField.getText();
              int type = typesField.getSelectedIndex();
              JOptionPane.showMessageDialog(
                null, // parent
                "I found " + ((similars.getRowCount() == 1)?
                  "one " + _types[type] : 
                  (similars.getRowCount() + " " + plural( type))) + " named \"" + name + "\", but" +
                  ((similars.getRowCount() == 1)?
                    " it hasn't yet been invoked." :
                    " none of them have been invoked, yet."
                  ),
                "Search Failed",
                JOptionPane.ERROR_MESSAGE);
              return NONE_INVOKED;
            }
            // Later steps, and the counts in their messages, see only the pruned set.
            similars = prunedSimilars;
          }
          
          if ( onlyNonleaf.isSelected()) {
            // A lower bound of 1 and an upper bound of -1 keep entries with at least one child and
            // no maximum.
            DataSet prunedSimilars = pruneBasedOnChildren( workspace.base(), similars, 1, -1);
            if ( prunedSimilars.getRowCount() == 0) {
              String name = nameField.getText();
              int type = typesField.getSelectedIndex();
              JOptionPane.showMessageDialog(
                null, // parent
                "I found " + ((similars.getRowCount() == 1)?
                  "one " + _types[type] :
                  (similars.getRowCount() + " " + plural( type))) + " named \"" + name + "\", but" +
                  ((similars.getRowCount() == 1)?
                    " it doesn't have any children." :
                    " none of them has any children."
                  ),
                "Search Failed",
                JOptionPane.ERROR_MESSAGE);
              return NONE_INVOKED;
            }
            similars = prunedSimilars;
          }
          
          // The default name offered mirrors the message, for example: 2 classes named "Foo".
          // Pressing cancel makes showInputDialog return null, and that null is passed on as the
          // slice name.
          if ( sliceFromResult.isSelected()) {
            String name = nameField.getText();
            int type = typesField.getSelectedIndex();
            
            // Ask the user for the name of the new slice.
              String sliceName = (String) JOptionPane.showInputDialog(
                null, // parent
                "I found " + ((similars.getRowCount() == 1)?
                  "one " + _types[type] :
                  (similars.getRowCount() + " " + plural( type))) + " named \"" + name + "\".\nWhat should I name the slice (cancel to use default)?",
                "Create a slice from Search Result",
                JOptionPane.QUESTION_MESSAGE,
                null, // icon...
                null, // possibilities[]
                // The default slice name is based on sliced type and result size: "X Y"
          "" + ((similars.getRowCount() == 1)?
            "one " + _types[type] :
            (similars.getRowCount() + " " + plural( type))) + " named \"" + name + "\"");

            // The subset is built from the found elements themselves, taken as values of the
            // adapter's own attribute.
            DataAdapter adapter = similars.adapter();
            workspace.addSubsetFromValues( sliceName,
              adapter, adapter.getThisAttribute(), similars.toVector(), false);
          }
          else if (searchableProvider == null) {
                new TableView( workspace, similars);

            } else { // A window with Search button...
                searchableProvider.setDataSet( similars);
            }
          return SOMETHING_FOUND;
        }
        return NONE_FOUND;
      }

      // Returns those entries whose number of children lies between lowerBound
      // and upperBound (an upperBound of -1 means no upper limit).
      DataSet pruneBasedOnChildren( Slice slice, DataSet dataset, int lowerBound, int upperBound) {

        Vector pruned = new Vector();

        for ( int i = 0; i < dataset.getRowCount(); i++) {
          Data data = dataset.getObject( i);
          int minChildren, maxChildren;
          if (  dataset.adapter() == ClassDataAdapter.type()) {
            // subclasses
            JClass clazz = (JClass) data;
            minChildren = maxChildren = clazz.numberOfSubclasses();
          } else if (  dataset.adapter() == MessageDataAdapter.type()) {
            // children over all invocations of the method
            JMessage method = (JMessage) data;
            Vector invocations = method.invocationsIn( slice);
            if ( invocations.size() == 0) {
              return dataset; // no invocations in this slice: the data set is returned unpruned
            }
            // The first invocation seeds both min and max, so the loop starts at index 1.
            StdInvocation orderedInvocation = 
          (StdInvocation) invocations.elementAt(0);
            int numChildren = orderedInvocation.numberOfChildren();
            minChildren = numChildren;
            maxChildren = numChildren;

            for (int j = 1; j < invocations.size(); j++) {
              orderedInvocation = (StdInvocation) invocations.elementAt(j);
              numChildren = orderedInvocation.numberOfChildren();
              if (numChildren < minChildren) {
                minChildren = numChildren;
              }
              if (numChildren > maxChildren) {
                maxChildren = numChildren;
              }
            }
          } else if (  dataset.adapter() == ThreadDataAdapter.type()) {
            // Threads and objects take the bounds as their counts, which always passes the test,
            // so they are never pruned here.
            minChildren = lowerBound;
            maxChildren = upperBound;
          } else if (  dataset.adapter() == ObjectDataAdapter.type()) {
            minChildren = lowerBound;
            maxChildren = upperBound;
          } else { // Invocation
            // Any other adapter, invocations included, is treated as a StdInvocation, and its own
            // child count is used for both bounds.
            StdInvocation orderedInvocation = (StdInvocation) data;
            minChildren = maxChildren = orderedInvocation.numberOfChildren();
          }
      if ( (minChildren >= lowerBound) &&
                ((upperBound == -1) || (maxChildren <= upperBound))) {
            pruned.addElement( data);
          }
      }

        // The pruned set keeps the input's adapter, so later adapter checks and slice creation
        // still see the same kind.
        return new DataSet( dataset.adapter(), pruned);
      }
      
      // Returns those entries that have a time > 0
      DataSet pruneNonzeros( DataSet dataset) {

        Vector pruned = new Vector();
        
        for ( int i = 0; i < dataset.getRowCount(); i++) {
          Data data = dataset.getObject( i);
          long time;
          if (  dataset.adapter() == ClassDataAdapter.type()) {
            JClass clazz = (JClass) data;
            time = clazz.timeOnStack( workspace.base());
          } else if (  dataset.adapter() == MessageDataAdapter.type()) {
            JMessage method = (JMessage) data;
            time = method.timeOnStack( workspace.base());
          } else if (  dataset.adapter() == ThreadDataAdapter.type()) {
            JThread thread = (JThread) data;
            time = thread.timeOnStack( workspace.base());
          } else if (  dataset.adapter() == ObjectDataAdapter.type()) {
            JObject object = (JObject) data;
            time = object.timeOnStack( workspace.base());
          } else { // Invocation
            time = 1;
          }
      if ( time > 0) {
            pruned.addElement( data);
          }
      }

        return new DataSet( dataset.adapter(), pruned);
      }

      // Called on ENTER in the name field or when the Search button is pressed.
      public void actionPerformed(ActionEvent e) {

        // Run the search later on the event thread, which owns the Swing components.
        Runnable searcher = new Runnable() {
          public void run() {
            int searchResult = popupViewOnSearchResult();
            if (searchResult  == NONE_FOUND) {
              String name = nameField.getText();
              int type = typesField.getSelectedIndex();
              JOptionPane.showMessageDialog(
                null, // parent
                  "Searched the currently known " + plural( type) +
                  ", and couldn't find \"" + name + "\"",
                  "Search Failed",
                  JOptionPane.ERROR_MESSAGE);
            } else if (searchResult  == SOMETHING_FOUND) {
              dispose();
            }
          }
        };
        // invokeLater defers the search until the current event has finished. The search still
        // runs on the event thread, so the interface does not respond while it runs.
        SwingUtilities.invokeLater(searcher);
      }
    };

    // Pressing ENTER in the name field and clicking Search share one listener, so both start the
    // same search.
    nameField.addActionListener(proceedListener);
    okButton.addActionListener(proceedListener);

    // Close the dialog.
    cancelButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });

    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    Box all = Box.createVerticalBox();

    all.add(searchPanel);          // entities
    all.add(buttonPanel);          // buttons

    getContentPane().add(all);

    // pack() sizes the dialog to its preferred layout, but it does not show it; callers must call
    // setVisible, as buildMenu does.
    pack();
  }

  /**
   * Adds a "Search by name" item through the factory. Each click builds a fresh dialog for the
   * same provider, so check box states and typed text are not kept between openings.
   */
  public static void buildMenu(final MenuFactory factory, final Workspace workspace, Object parentMenu,
                               final Searchable provider) {

    Object searchByName = factory.createMenuItem("Search by name");
    factory.add(parentMenu, searchByName);
    factory.addActionListener(searchByName, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new SearchDialog(workspace, provider).setVisible(true);
      }
    });
    factory.setEnabled(searchByName, true);
  }

  /**
   * type must be a valid index from 0 to 6 in _pluralTypes.
   */
  String plural( int type) { return _pluralTypes[type]; }

  /**
   * Returns a dataset containing the known classes whose names match the
   * provided pattern.
   */
  public static DataSet searchForSimilarClasses(Slice slice, String clazzNamePattern, boolean caseSensitive, boolean exactMatch) {
    // Wraps every known class in a class dataset and passes it as the provider, so the single
    // filtering loop in the provider overload does the matching.
    return searchForSimilarClasses( slice, new DataSet( ClassDataAdapter.type(), JClass.all()),
      clazzNamePattern, caseSensitive, exactMatch);
  }

  /**
   * Returns a dataset containing the classes of the provider whose names match the
   * provided pattern, or null if the provider does not hold classes.
   * 
   * @param provider the data to search in; null searches all known classes
   */
  public static DataSet searchForSimilarClasses(Slice slice, Searchable provider,
    String clazzNamePattern, boolean caseSensitive, boolean exactMatch) {
        // A null provider is redirected to the all-classes overload, which calls back with a
        // non-null dataset, so the recursion stops after one round.
        if ( provider == null) {
            return searchForSimilarClasses( slice, clazzNamePattern, caseSensitive, exactMatch);
        }

    if ( provider.dataset().adapter() == ClassDataAdapter.type()) {

          Vector v = new Vector();

          for (int i = 0; i < provider.dataset().getRowCount(); i++) {
            JClass clazz = ((JClass)(provider.dataset()).getObject(i));
            // fuzzyEquals takes case sensitivity, exactness, the candidate name and then the
            // pattern; here the candidate is the class's name.
            if (FuzzyStringCompare.fuzzyEquals(caseSensitive, exactMatch, clazz.name(),
              clazzNamePattern)) {
                v.addElement( clazz);
            }
          }

      return new DataSet( ClassDataAdapter.type(), v);
    }

    return null;
  }

  /**
   * Returns a dataset containing the known classes whose names match the
   * name of the provided class.
   */
  public static DataSet searchForSimilarClasses(Slice slice, JClass clazz, boolean caseSensitive, boolean exactMatch) {
    return searchForSimilarClasses( slice, clazz.name(), caseSensitive, exactMatch);
  }

  /**
   * Returns a dataset containing the invocations in the slice of the known methods
   * whose names match the provided pattern.
   */
  public static DataSet searchForSimilarInvocations(Slice slice, String methodNamePattern, boolean caseSensitive, boolean exactMatch) {
    // Matching methods are found among all known methods, and Cast.cast turns them into their
    // invocations in the slice.
    DataSet methods = searchForSimilarMethods( slice, methodNamePattern, caseSensitive, exactMatch);
    return Cast.cast( methods, slice, InvocationDataAdapter.type());
  }

  /**
   * Returns a dataset containing the invocations in the slice of the provider's
   * methods whose names match the provided pattern, or the provider's own invocations
   * of such methods when it holds invocations.
   * 
   * @param provider the data to search in; null searches all known methods
   */
  public static DataSet searchForSimilarInvocations(Slice slice, Searchable provider,
    String methodNamePattern, boolean caseSensitive, boolean exactMatch) {
    // When the provider holds invocations, the pattern is matched against all known methods. Then
    // only the provider's invocations whose message() is in that method set are kept. Any other
    // provider goes through the method search and is cast to invocations, as in the overload
    // above.
    if ( provider != null && provider.dataset().adapter() == InvocationDataAdapter.type()) {
      DataSet methods = searchForSimilarMethods( slice, methodNamePattern, caseSensitive, exactMatch);
      Vector v = new Vector();
      for (int i = 0; i < provider.dataset().getRowCount(); i++) {
        StdInvocation inv = ((StdInvocation)(provider.dataset()).getObject(i));
        if ( methods.contains( inv.message())) {
          v.addElement( inv);
        }
      }
      return new DataSet( InvocationDataAdapter.type(), v);
    }
    DataSet methods = searchForSimilarMethods( slice, provider, methodNamePattern, caseSensitive, exactMatch);
    return Cast.cast( methods, slice, InvocationDataAdapter.type());
  }

  /**
   * Returns a dataset containing the known methods whose names match the
   * provided pattern.
   */
  public static DataSet searchForSimilarMethods(Slice slice, String methodNamePattern, boolean caseSensitive, boolean exactMatch) {
    // Wraps every known method in a message dataset and passes it as the provider, reusing the
    // filtering loop below.
    return searchForSimilarMethods( slice, new DataSet( MessageDataAdapter.type(), JMessage.all()),
      methodNamePattern, caseSensitive, exactMatch);
  }

  /**
   * Returns a dataset containing the methods of the provider whose names match the
   * provided pattern, or null if the provider does not hold methods.
   * A pattern of the form "Class.method" also matches the implementing class.
   * 
   * @param provider the data to search in; null searches all known methods
   */
  public static DataSet searchForSimilarMethods(Slice slice, Searchable provider,
    String methodNamePattern, boolean caseSensitive, boolean exactMatch) {
        if ( provider == null) {
            return searchForSimilarMethods( slice, methodNamePattern, caseSensitive, exactMatch);
        }

    if ( provider.dataset().adapter() == MessageDataAdapter.type()) {

          Vector v = new Vector();

          String classNamePattern, classNamePatternAlt;

          // The text after the last dot is the method pattern, and the text before it matches the
          // implementing class. For example, "java.util.Vector.add" gives the class pattern
          // "java.util.Vector", the alternative "java/util/Vector", and the method pattern "add".
          // A class part written with slashes, such as "Foo/Bar", gets "Foo.Bar" as its
          // alternative, so either spelling of a class name matches.
          int dotIndex = methodNamePattern.lastIndexOf('.');
          if ( dotIndex != -1) {
            classNamePattern = methodNamePattern.substring( 0, dotIndex);
            if (classNamePattern.indexOf( '.') != -1) {
                classNamePatternAlt = classNamePattern.replace( '.', '/');
            } else {
                    classNamePatternAlt = classNamePattern.replace( '/', '.');
            }
            // From here on, the parameter holds only the method part of the pattern.
            methodNamePattern = methodNamePattern.substring( dotIndex + 1);
          } else {
            classNamePattern = null;
            classNamePatternAlt = null;
          }

            for (int i = 0; i < provider.dataset().getRowCount(); i++) {
            JMessage method = ((JMessage)(provider.dataset()).getObject(i));
            // The class part is never matched exactly (false is passed for exactMatch), while the
            // method name follows exactMatch. A pattern without a dot accepts methods of any
            // implementor.
            if ( (classNamePattern == null) ||
                FuzzyStringCompare.fuzzyEquals(caseSensitive, false, method.implementor().name(), classNamePattern) ||
                FuzzyStringCompare.fuzzyEquals(caseSensitive, false, method.implementor().name(), classNamePatternAlt)
            ) {
        if (FuzzyStringCompare.fuzzyEquals(caseSensitive, exactMatch, method.name(),
          methodNamePattern)) {
                    v.addElement( method);
                }
            }
          }

      return new DataSet( MessageDataAdapter.type(), v);
        }
    
    return null;
  }

  /**
   * Returns a dataset containing the known methods whose names match the
   * name of the provided method, case insensitive and not only exact matches.
   */
  public static DataSet searchForSimilarMethods(Slice slice, JMessage method) {
    return searchForSimilarMethods( slice, method, false, false);
  }

  /**
   * Returns a dataset containing the known methods whose names match the
   * name of the provided method.
   */
  public static DataSet searchForSimilarMethods(Slice slice, JMessage method, boolean caseSensitive, boolean exactMatch) {
    return searchForSimilarMethods( slice, method.name(), caseSensitive, exactMatch);
  }

  /**
   * Returns a dataset containing the known objects whose type names match the
   * provided pattern.
   */
  public static DataSet searchForSimilarObjects(Slice slice, String contentNamePattern, boolean isArray, boolean caseSensitive, boolean exactMatch) {
    // Wraps every known object in an object dataset and passes it as the provider, reusing the
    // filtering loop below.
    return searchForSimilarObjects( slice, new DataSet( ObjectDataAdapter.type(), JObject.all()),
      contentNamePattern, isArray, caseSensitive, exactMatch);
  }

  /**
   * Returns a dataset containing the objects of the provider whose type names match the
   * provided pattern, or null if the provider does not hold objects.
   * 
   * @param provider the data to search in; null searches all known objects
   * @param isArray if true, only array objects are returned
   */
  public static DataSet searchForSimilarObjects(Slice slice, Searchable provider,
    String contentNamePattern, boolean isArray, boolean caseSensitive, boolean exactMatch) {
    if ( provider == null) {
      return searchForSimilarObjects( slice, contentNamePattern, isArray, caseSensitive, exactMatch);
    } else if ( provider.dataset().adapter() == ObjectDataAdapter.type()) {

          Vector v = new Vector();

          for (int i = 0; i < provider.dataset().getRowCount(); i++) {
            JObject obj = ((JObject)(provider.dataset()).getObject(i));
            // The pattern is compared with the name of the object's instanceOf(), not with the
            // object itself. With isArray set, non-array objects are skipped before any name
            // comparison.
            if ( (!isArray || obj.isArrayObject()) &&
                FuzzyStringCompare.fuzzyEquals(caseSensitive, exactMatch,
                    obj.instanceOf().name(), contentNamePattern)) {
            v.addElement( obj);
            }
          }

      return new DataSet( ObjectDataAdapter.type(), v);
    }

    return null;
  }

  /**
   * Returns a dataset containing the known threads whose names match the
   * provided pattern.
   */
  public static DataSet searchForSimilarThreads(Slice slice, String threadNamePattern, boolean caseSensitive, boolean exactMatch) {
    // Wraps every known thread in a thread dataset and passes it as the provider, reusing the
    // filtering loop below.
    return searchForSimilarThreads( slice, new DataSet( ThreadDataAdapter.type(), JThread.all()),
      threadNamePattern, caseSensitive, exactMatch);
  }

  /**
   * Returns a dataset containing the threads of the provider whose names match the
   * provided pattern, or null if the provider does not hold threads.
   * 
   * @param provider the data to search in; null searches all known threads
   */
  public static DataSet searchForSimilarThreads(Slice slice, Searchable provider,
    String threadNamePattern, boolean caseSensitive, boolean exactMatch) {
        if ( provider == null) {
            return searchForSimilarThreads( slice, threadNamePattern, caseSensitive, exactMatch);
        }

    if ( provider.dataset().adapter() == ThreadDataAdapter.type()) {

          Vector v = new Vector();

          for (int i = 0; i < provider.dataset().getRowCount(); i++) {
            JThread thread = ((JThread)(provider.dataset()).getObject(i));
      // Threads are matched by getName().
      if (FuzzyStringCompare.fuzzyEquals(caseSensitive, exactMatch,
          thread.getName(), threadNamePattern)) {
              v.addElement( thread);
            }
          }

      return new DataSet( ThreadDataAdapter.type(), v);
        }

    return null;
  }

  /**
   * Returns a dataset containing the known threads whose names match the
   * name of the provided thread.
   */
  public static DataSet searchForSimilarThreads(Slice slice, JThread thread, boolean caseSensitive, boolean exactMatch) {
    // The thread's name becomes the pattern, so with exactMatch false, threads with similar names
    // are returned as well.
    return searchForSimilarThreads( slice, thread.getName(), caseSensitive, exactMatch);
  }
}
