// Stand-in of the host platform: the database access, one embedded H2 connection per JVM.
package kd.bos.db;

import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;

import kd.bos.algo.DataSet;
import kd.bos.entity.EntityMetadataCache;

/**
 * The URL is the system property taxc.db.url (default a file database under target/). The first
 * connection runs every schema-stubs.sql and schema.sql on the classpath.
 */
public class DB {

    private static Connection conn;
    private static String url;

    public static synchronized Connection getConnection() {
        if (conn == null) {
            try {
                conn = DriverManager.getConnection(url != null ? url : System.getProperty("taxc.db.url", "jdbc:h2:file:./target/taxcdb"), "sa", "");
                update(null, "CREATE SEQUENCE IF NOT EXISTS taxc_stub_id_seq START WITH 100000000000", null);
                for (String name : new String[]{"schema-stubs.sql", "schema.sql"}) {
                    for (Enumeration<URL> res = DB.class.getClassLoader().getResources(name); res.hasMoreElements(); ) {
                        executeScript(read(res.nextElement()));
                    }
                }
            } catch (Exception e) {
                reset(url);
                throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
            }
        }
        return conn;
    }

    /** Closes the connection; the next use opens newUrl (null: the system property) and creates the schema. */
    public static synchronized void reset(String newUrl) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            // the connection is dropped anyway
        }
        conn = null;
        url = newUrl;
        EntityMetadataCache.clear();
    }

    /** Runs a script: statements end with ';' at the end of a line; lines starting with "--" are skipped. */
    public static void executeScript(String script) {
        StringBuilder sb = new StringBuilder();
        for (String line : (script + "\n;").split("\r?\n")) {
            if (!line.trim().startsWith("--")) {
                sb.append(line).append('\n');
            }
            if (line.trim().endsWith(";")) {
                if (sb.toString().replace(";", "").trim().length() > 0) {
                    update(null, sb.toString(), null);
                }
                sb.setLength(0);
            }
        }
    }

    public static String read(URL u) throws java.io.IOException {
        try (Scanner s = new Scanner(u.openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    public static boolean exitsTable(DBRoute route, String table) {
        return query(route, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(TABLE_NAME) = UPPER(?) AND TABLE_SCHEMA = SCHEMA()",
                new Object[]{table}, rs -> rs.next() && rs.getInt(1) > 0);
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    /**
     * The route argument is ignored in this stub, so every query, update and batch runs on the one
     * H2 connection, while the platform's DB runs each statement on the database that the route
     * names.
     */
    public static synchronized <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, DataSet::new);
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return executeBatch(route, sql, java.util.Collections.singletonList(params))[0];
    }

    public static synchronized int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (PreparedStatement ps = prepare(sql, null)) {
            for (Object[] p : params) {
                bind(ps, p);
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /** A new unique id from one H2 sequence shared by all tables. */
    public static long genLongId(String tableName) {
        return query(null, "SELECT NEXT VALUE FOR taxc_stub_id_seq", null, rs -> rs.next() ? rs.getLong(1) : 0L);
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement ps;
        try {
            ps = getConnection().prepareStatement(sql);
        } catch (SQLException e) {
            // given SQL may end with ';', which H2 refuses in some statements
            if (!sql.trim().endsWith(";")) {
                throw e;
            }
            ps = getConnection().prepareStatement(sql.substring(0, sql.lastIndexOf(';')));
        }
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object v = params[i];
            boolean utilDate = v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof java.sql.Timestamp);
            ps.setObject(i + 1, utilDate ? new java.sql.Timestamp(((java.util.Date) v).getTime()) : v);
        }
    }
}
