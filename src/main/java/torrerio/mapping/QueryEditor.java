/*
 * Panel holding one PredicateListEditor, which setQuery replaces on every call. apply writes the
 * editor's predicates into the query, first creating a query of _type if there is none.
 */
package torrerio.mapping;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import torrerio.data.DataAdapter;
import torrerio.data.PredicateList;
import torrerio.data.Query;

/**
 * Edits a query (a sub-query of a WHERE expression) through a PredicateListEditor.
 */
public class QueryEditor extends JPanel {
	DataAdapter _type;
	Query _query;
	PredicateListEditor _predicateListEditor;

	/**
	 * A null query is created on the first apply.
	 */
	public QueryEditor(DataAdapter type, Query query) {
		_type = type;
		setLayout(new BorderLayout());
		setQuery(query);
	}

	public void apply() throws QuerySpecificationException {
		if (_query == null) {
			_query = new Query(_type);
		}
		_predicateListEditor.apply(_query);
	}

	public Query query() {
		return _query;
	}

	/**
	 * Rebuilds the predicate rows from the query's predicate list.
	 */
	public void setQuery(Query query) {
		_query = query;
		if (_predicateListEditor != null) {
			// The old editor is removed first, so only one editor occupies the center.
			remove(_predicateListEditor);
		}
		// The predicate is cast to a PredicateList; with no query the editor gets null.
		PredicateList predicates = (_query == null) ? null : (PredicateList)_query.predicate();
		_predicateListEditor = new PredicateListEditor(_type, predicates);
		_predicateListEditor.setState();
		add(_predicateListEditor, BorderLayout.CENTER);
		// revalidate lays the panel out again around the new editor.
		revalidate();
	}
}
