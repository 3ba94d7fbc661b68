/*
 * Thin wrappers over the platform DB API that default the database route to taxc. The list query
 * turns each result row into a map keyed by upper-cased column label. The other methods pass
 * straight through to batch execution, DataSet queries and id generation.
 */
package kd.taxc.bdtaxr.common.util.db;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 数据库工具类，默认路由 taxc
 */
public class DBUtils {

    private static final String TAXC = "taxc";

    public static List<Map<String, Object>> query(String sql) {
        return query(TAXC, sql);
    }

    /**
     * 每行一个Map，列名为大写
     */
    public static List<Map<String, Object>> query(String route, String sql) {
        // Keys are upper-cased labels, so "select fid as id" yields key "ID". Two columns whose
        // labels differ only in case overwrite each other, and the later column wins.
        return DB.query(DBRoute.of(route), sql, rs -> {
            List<Map<String, Object>> rows = new ArrayList<>(16);
            ResultSetMetaData metaData = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>(metaData.getColumnCount());
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    row.put(metaData.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    public static DataSet queryDataSet(String algoKey, String sql) {
        // This query always runs on the taxc route, with no bind parameters, whatever the caller's
        // SQL needs.
        return DB.queryDataSet(algoKey, DBRoute.of(TAXC), sql, null);
    }

    public static void executeBatch(String sql, List<Object[]> params) {
        executeBatch(TAXC, sql, params);
    }

    public static void executeBatch(String route, String sql, List<Object[]> params) {
        // Each Object[] in params is one set of bind values for the same statement.
        DB.executeBatch(DBRoute.of(route), sql, params);
    }

    public static Long getLongId(String tableName) {
        return DB.genLongId(tableName);
    }
}
