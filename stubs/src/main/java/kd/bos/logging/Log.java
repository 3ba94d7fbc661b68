// Stand-in of the host platform: a logger writing to stderr, with '{}' placeholders.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String msg, Object... args) {
        write("INFO", msg, args);
    }

    public void error(String msg, Throwable e) {
        write("ERROR", msg, new Object[]{e});
    }

    public void error(Throwable e) {
        write("ERROR", String.valueOf(e), new Object[]{e});
    }

    private void write(String level, String msg, Object[] args) {
        StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(" - ");
        String m = String.valueOf(msg);
        int from = 0;
        int used = 0;
        for (int at; args != null && used < args.length && (at = m.indexOf("{}", from)) >= 0; from = at + 2) {
            sb.append(m, from, at).append(args[used++]);
        }
        sb.append(m.substring(from));
        System.err.println(sb);
        if (args != null && args.length > used && args[args.length - 1] instanceof Throwable) {
            ((Throwable) args[args.length - 1]).printStackTrace();
        }
    }
}
