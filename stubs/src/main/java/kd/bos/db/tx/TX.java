// Stand-in of the host platform: transactions; the outermost scope turns autocommit off and ends with commit or rollback.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

/** There is one connection, so requiresNew joins the current scope as required does. */
public class TX {

    private static int depth;
    static boolean rollbackOnly;

    public static synchronized TXHandle required() {
        if (depth++ == 0) {
            rollbackOnly = false;
            try {
                DB.getConnection().setAutoCommit(false);
            } catch (SQLException e) {
                depth = 0;
                throw new RuntimeException(e);
            }
        }
        return new TXHandle();
    }

    public static TXHandle requiresNew(String name) {
        return required();
    }

    static synchronized void end() {
        if (depth == 0 || --depth > 0) {
            return;
        }
        Connection c = DB.getConnection();
        try {
            if (rollbackOnly) {
                c.rollback();
            } else {
                c.commit();
            }
            c.setAutoCommit(true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
