// Stand-in of the host platform: a query result read fully into memory.
package kd.bos.algo;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows = new ArrayList<>();
    private int pos;

    public DataSet(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 1; i <= md.getColumnCount(); i++) {
                Object v = rs.getObject(i);
                m.put(md.getColumnLabel(i), v instanceof Clob ? ((Clob) v).getSubString(1, (int) ((Clob) v).length()) : v);
            }
            rows.add(new Row(m));
        }
    }

    public boolean hasNext() {
        return pos < rows.size();
    }

    public Row next() {
        return rows.get(pos++);
    }

    @Override
    public Iterator<Row> iterator() {
        // Iterating leaves the read position where it is, so the rows can be read twice, unlike
        // the platform's DataSet, which can be traversed only once.
        return rows.subList(pos, rows.size()).iterator();
    }

    @Override
    public void close() {
        pos = rows.size();
    }
}
