package app.net;

public final class EmptyHolder
{
}
