// Stand-in for the native engine's receiving end: the shadows in this package record every
// call the Java side makes into the engine here, in order, so tests can read and await them.
package stubs.jni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeCallbacks {

  /** One call into the engine: the native method's name and the arguments it got. */
  public static final class Call {
    public final String name;
    public final Object[] args;

    Call(String name, Object[] args) {
      this.name = name;
      this.args = args != null ? args : new Object[0];
    }

    @Override
    public String toString() {
      String joined = Arrays.deepToString(args); // "[a, b, [1, 2]]"
      return name + "(" + joined.substring(1, joined.length() - 1) + ")";
    }
  }

  private static final List<Call> calls = new ArrayList<>();

  private NativeCallbacks() {}

  public static synchronized void record(String name, Object... args) {
    Call call = new Call(name, args);
    // Line breaks inside arguments (e.g. a response body) are escaped to keep one line per call,
    // and a long line (e.g. a microphone buffer) is cut short.
    String line = call.toString().replace("\r", "\\r").replace("\n", "\\n");
    System.out.println(line.length() <= 300 ? line : line.substring(0, 300) + "... (" + line.length() + " chars)");
    calls.add(call);
    NativeCallbacks.class.notifyAll();
  }

  public static synchronized List<Call> calls() {
    return new ArrayList<>(calls);
  }

  public static synchronized List<Call> named(String name) {
    List<Call> result = new ArrayList<>();
    for (Call call : calls) {
      if (call.name.equals(name)) {
        result.add(call);
      }
    }
    return result;
  }

  /** Waits for the first call of that name since the last clear(). */
  public static synchronized Call await(String name, long timeoutMillis) {
    long deadline = System.currentTimeMillis() + timeoutMillis;
    while (true) {
      List<Call> found = named(name);
      if (!found.isEmpty()) {
        return found.get(0);
      }
      long left = deadline - System.currentTimeMillis();
      if (left <= 0) {
        throw new AssertionError("no " + name + " within " + timeoutMillis + " ms");
      }
      try {
        NativeCallbacks.class.wait(left);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new AssertionError("interrupted while waiting for " + name, e);
      }
    }
  }

  public static synchronized void clear() {
    calls.clear();
  }
}
