/*
 * Checks DataSet in three roles: as the adapter-typed result of a Query over a set, as the right
 * side of an IN expression, and as the argument of SelectionModel's copy, overlap and toggle
 * methods.
 */
package torrerio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import torrerio.entities.JPackage;
import torrerio.models.SelectionModel;

public class DataSetTest {

    /**
     * Builds a raw Vector of packages; findOrCreate returns the same JPackage for a name, so
     * assertSame can compare rows with fresh lookups.
     */
    private static Vector packages(String... names) {
        Vector v = new Vector();
        for (String name : names)
            v.addElement(JPackage.findOrCreate(name));
        return v;
    }

    /** Query.evaluate fills its result after wrapping it; "IN a DataSet" asks the set for membership. */
    @Test
    public void queryResultsAndInListsGoThroughTheSet() throws QueryEvaluationException {
        PackageDataAdapter type = PackageDataAdapter.type();
        DataSet all = new DataSet(type, packages("dsq.a", "dsq.b", "dsq.a.x", "dsq.b.y"));
        Query query = new Query(type);
        // Of the four packages, only dsq.a.x has dsq.a as its parent, so the result holds one row.
        query.addExpression(PackageDataAdapter.PARENT, Operator.IN,
                            new DataSet(JPackage.findOrCreate("dsq.a")), null, false, null);
        query.validate();

        DataSet result = query.evaluate(all, null);
        assertSame(type, result.adapter());
        assertEquals(1, result.getRowCount());
        assertSame(JPackage.findOrCreate("dsq.a.x"), result.getObject(0));
    }

    /** The selection keeps its own copy of a set, and toggles a set by any overlap. */
    @Test
    public void selectionCopiesAndMatchesSets() {
        PackageDataAdapter type = PackageDataAdapter.type();
        DataSet chosen = new DataSet(type, packages("dss.a", "dss.b"));
        SelectionModel selection = new SelectionModel("test");
        selection.setSelection(chosen);
        selection.addSelection(JPackage.findOrCreate("dss.c"));
        // chosen still has 2 rows while the selection has 3, so adding dss.c did not change the
        // set that was passed in.
        assertEquals(2, chosen.getRowCount());
        assertEquals(3, selection.numberOfSelections());

        assertTrue(selection.containsAny(new DataSet(type, packages("dss.z", "dss.c"))));
        assertFalse(selection.containsAny(new DataSet(type, packages("dss.z"))));
        // This set shares dss.b with the selection, so its members are removed, not added: a, b
        // and c lose b, dss.z stays out, and 2 remain.
        selection.adjustSelection(new DataSet(type, packages("dss.b", "dss.z")), true);
        assertEquals(2, selection.numberOfSelections());
        assertFalse(selection.contains(JPackage.findOrCreate("dss.b")));
    }
}
