/* Stand-in for the game's native side (not in this repository): it receives the two native callbacks
 * through the Robolectric shadows beside it, keeps each call with its thread, and prints it. */
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class NativeGame {

    public static final class Call {
        public final String method;
        public final Object[] args;
        public final String thread = Thread.currentThread().getName();

        Call(String method, Object... args) {
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            return method + Arrays.toString(args) + " on " + thread;
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    static synchronized void record(String method, Object... args) {
        Call call = new Call(method, args);
        System.out.println("native <- " + call);
        calls.add(call);
        NativeGame.class.notifyAll();
    }

    /** Waits up to ten seconds for a call that matches, and takes it from the list. */
    public static synchronized Call await(Predicate<Call> match) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            for (Call call : calls) {
                if (match.test(call)) {
                    calls.remove(call);
                    return call;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new AssertionError("no matching native call among " + calls);
            }
            NativeGame.class.wait(left);
        }
    }

    /** The next onPluginResult for requestCode. */
    public static Call awaitResult(int requestCode) throws InterruptedException {
        return await(c -> c.method.equals("onPluginResult") && c.args[0].equals(requestCode));
    }

    /** The next onSFSResponse of slot idx with that event type. */
    public static Call awaitResponse(int idx, String eventType) throws InterruptedException {
        return await(c -> c.method.equals("onSFSResponse") && c.args[0].equals(idx) && c.args[1].equals(eventType));
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
