package app.net;

public interface Callback3 {
    void onComplete(Object[] args);
}
