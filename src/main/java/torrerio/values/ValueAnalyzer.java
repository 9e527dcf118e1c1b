/*
 * Reports whether an invocation changed fields by comparing the field tuples the tree model
 * recorded at enter and at exit.
 */
package torrerio.values;

import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tree.Invocation;

public class ValueAnalyzer {
	static boolean invocationModifiesFields(Invocation inv) {
		TreeModel treeModel = (TreeModel) Torrerio.getComponent("torrerio.models.TreeModel");
		TupleValue fieldsAtEnter = treeModel.fieldValuesAtEnter(inv);
		TupleValue fieldsAtExit = treeModel.fieldValuesAtExit(inv);
		// A missing record on either side counts as no change.
		if ((fieldsAtEnter == null) || (fieldsAtExit == null)) return false;
		return !fieldsAtEnter.equals(fieldsAtExit);
	}
}
