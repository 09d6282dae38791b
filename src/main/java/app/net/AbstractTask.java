package app.net;

public abstract class AbstractTask {

   public byte[] data;
   public int size;

   public AbstractTask() {
   }

   /**
    * Implementations take untyped arguments in an array and report the outcome as a boolean.
    */
   public abstract boolean execute(Object[] args);

   public AbstractTask(int ignored) {
   }
}
