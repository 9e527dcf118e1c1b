/*
 * Builds a DataTable over three packages with a name column and two call-count columns, then
 * checks sorting, the mapping between shown rows and data indices, fraction values, column
 * statistics and CSV export.
 */
package torrerio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import torrerio.entities.JPackage;
import torrerio.main.TraceSession;

public class DataTableTest {

    /**
     * Records calls under both slices' ids, so one JPackage carries a separate count per slice.
     */
    private static JPackage pkg(String name, int baseCalls, int sliceCalls, Slice base, Slice slice) {
        JPackage p = JPackage.findOrCreate(name);
        p.incrCalls(baseCalls, base.id());
        p.incrCalls(sliceCalls, slice.id());
        return p;
    }

    /**
     * As the Table view builds it: data first, then a name column, a slice column as a fraction
     * of the base slice and a base column as a fraction of its total; then sorting and export.
     */
    @Test
    public void sortsShowsPercentagesAndExports() throws Exception {
        Slice base = new Slice();
        Slice slice = new Slice(base);
        JPackage p1 = pkg("dtt.p1", 10, 5, base, slice);
        JPackage p2 = pkg("dtt.p2", 30, 3, base, slice);
        JPackage p3 = pkg("dtt.p3", 60, 6, base, slice);
        Vector rows = new Vector();
        rows.addElement(p1);
        rows.addElement(p2);
        rows.addElement(p3);

        DataTable table = new DataTable(PackageDataAdapter.type());
        table.setDataSet(new DataSet(PackageDataAdapter.type(), rows));
        table.insertColumn(0, PackageDataAdapter.NAME, null, false, false);
        table.insertColumn(1, PackageDataAdapter.NUMCALLS, slice, true, false);
        table.insertColumn(2, PackageDataAdapter.NUMCALLS, base, false, true);

        // Descending on column 2: the base counts are 10, 30 and 60 of 100 calls, so p3 (0.6) is
        // row 0 with data index 2, and p1 (0.1) is row 2.
        table.sortByColumn(2, false);
        assertSame(p3, table.getObject(0));
        assertEquals(2, table.getDataIndex(0));
        assertEquals(2, table.indexOf(p1));
        assertEquals(0.6, ((Number) table.getValueAt(0, 2)).doubleValue(), 1e-9);
        // Row 2 is p1, whose slice count of 5 over its base count of 10 gives 0.5.
        assertEquals(0.5, ((Number) table.getValueAt(2, 1)).doubleValue(), 1e-9);
        assertEquals(0.6, table.statistics(2).max(), 1e-9);

        // Ties on the first key (0.1 and 0.1) fall back to the name; the order outlives new data.
        table.sortByColumns(new int[] { 1, 0 }, true);
        Vector reversed = new Vector();
        reversed.addElement(p3);
        reversed.addElement(p2);
        reversed.addElement(p1);
        table.setDataSet(new DataSet(PackageDataAdapter.type(), reversed));
        assertSame(p2, table.getObject(0));
        assertSame(p3, table.getObject(1));
        assertSame(p1, table.getObject(2));

        File file = TraceSession.tempFile(".csv");
        table.exportCSVFile(file.getPath());
        List<String> lines = Files.readAllLines(file.toPath());
        // The file has a header line and then one line per row; the first row is p2, with 3/30 =
        // 0.1 and 30/100 = 0.3.
        assertEquals(4, lines.size());
        assertEquals("\"package name\", \"number of calls: " + slice + "\", \"number of calls: " + base + "\"",
                     lines.get(0));
        assertEquals("\"dtt.p2\", \"0.1\", \"0.3\"", lines.get(1));
    }
}
