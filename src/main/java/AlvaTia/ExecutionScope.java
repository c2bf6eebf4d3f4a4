package AlvaTia;

/**
 * Marks the current thread as running driver work until closed; scopes nest.
 */
public class ExecutionScope implements AutoCloseable {
    private static final ThreadLocal<ExecutionScope> CURRENT = new ThreadLocal<ExecutionScope>();

    private final ExecutionScope outer;

    private ExecutionScope(ExecutionScope outer) {
        this.outer = outer;
    }

    public static ExecutionScope open() {
        ExecutionScope scope = new ExecutionScope(CURRENT.get());
        CURRENT.set(scope);
        return scope;
    }

    @Override
    public void close() {
        if (this.outer == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(this.outer);
        }
    }
}
