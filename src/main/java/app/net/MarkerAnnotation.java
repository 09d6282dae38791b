package app.net;

public @interface MarkerAnnotation
{
}
