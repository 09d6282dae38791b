package app.net;

public interface Callback2 {
    void accept(Object[] args);
}
