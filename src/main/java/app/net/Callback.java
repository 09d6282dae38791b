package app.net;

public interface Callback {
    void invoke2(Object[] args);
}
