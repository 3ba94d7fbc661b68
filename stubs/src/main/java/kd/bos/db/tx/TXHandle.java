// Stand-in of the host platform: a transaction scope on the one connection; close commits or rolls back.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    TXHandle() {
    }

    public void markRollback() {
        TX.rollbackOnly = true;
    }

    @Override
    public void close() {
        TX.end();
    }
}
