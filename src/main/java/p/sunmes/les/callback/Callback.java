package p.sunmes.les.callback;

/**
 * Receives one result, e.g. the clicked actor or an ad's answer.
 */
public interface Callback<T> {

    void call(T data);
}
