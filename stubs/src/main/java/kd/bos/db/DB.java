// Stand-in of the host platform: the database access, one embedded H2 connection per JVM.
package kd.bos.db;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.EntityMetadataCache;

/**
 * The URL is the system property taxc.db.url (default a file database under target/). The first
 * connection runs every schema.sql and schema-stubs.sql on the classpath.
 */
public class DB {

    private static Connection conn;
    private static String url;

    public static synchronized Connection getConnection() {
        if (conn == null) {
            try {
                String u = url != null ? url : System.getProperty("taxc.db.url", "jdbc:h2:file:./target/taxcdb");
                conn = DriverManager.getConnection(u, "sa", "");
                try (Statement st = conn.createStatement()) {
                    st.execute("CREATE SEQUENCE IF NOT EXISTS taxc_stub_id_seq START WITH 100000000000");
                }
                for (String name : new String[]{"schema-stubs.sql", "schema.sql"}) {
                    Enumeration<URL> res = DB.class.getClassLoader().getResources(name);
                    while (res.hasMoreElements()) {
                        executeScript(read(res.nextElement()));
                    }
                }
            } catch (Exception e) {
                conn = null;
                throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
            }
        }
        return conn;
    }

    /** Closes the connection; the next use opens newUrl (null: the system property) and creates the schema. */
    public static synchronized void reset(String newUrl) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                // the connection is dropped anyway
            }
        }
        conn = null;
        url = newUrl;
        EntityMetadataCache.clear();
    }

    /** Runs a script: statements end with ';' at the end of a line; lines starting with "--" are skipped. */
    public static void executeScript(String script) {
        StringBuilder sb = new StringBuilder();
        for (String line : script.split("\r?\n")) {
            if (line.trim().startsWith("--")) {
                continue;
            }
            sb.append(line).append('\n');
            if (line.trim().endsWith(";")) {
                update(null, sb.toString(), null);
                sb.setLength(0);
            }
        }
        if (sb.toString().trim().length() > 0) {
            update(null, sb.toString(), null);
        }
    }

    public static boolean exitsTable(DBRoute route, String table) {
        return query(route, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(TABLE_NAME) = UPPER(?) AND TABLE_SCHEMA = SCHEMA()",
                new Object[]{table}, rs -> rs.next() && rs.getInt(1) > 0);
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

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

    public static synchronized int update(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    public static synchronized int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        if (params == null || params.isEmpty()) {
            return new int[0];
        }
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
        return query(null, "SELECT NEXT VALUE FOR taxc_stub_id_seq", null, rs -> {
            rs.next();
            return rs.getLong(1);
        });
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        Connection c = getConnection();
        PreparedStatement ps;
        try {
            ps = c.prepareStatement(sql);
        } catch (SQLException e) {
            // given SQL may end with ';', which H2 refuses in some statements
            String s = sql.trim();
            if (!s.endsWith(";")) {
                throw e;
            }
            ps = c.prepareStatement(s.substring(0, s.length() - 1));
        }
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object v = params[i];
            if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof java.sql.Timestamp)) {
                v = new java.sql.Timestamp(((java.util.Date) v).getTime());
            }
            ps.setObject(i + 1, v);
        }
    }

    private static String read(URL u) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(u.openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }
}
