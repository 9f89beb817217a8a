package app.context;

/**
 * A resource a script opens (a socket, a connection) that the context closes when it is recycled.
 */
public interface Disposable {
    void destroy();
}
