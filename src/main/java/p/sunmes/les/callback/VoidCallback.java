package p.sunmes.les.callback;

/**
 * A notification without a value.
 */
public interface VoidCallback {

    void call();
}
