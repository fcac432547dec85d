/*
 * Stand-in for the game's native engine (not rebuilt here): Robolectric shadows of every native
 * method of the bridges and of SimpleThread, and of the loading of the native library. Each call
 * prints one line, "engine <- Name(args)", and is recorded in calls. Registered through
 * robolectric.properties.
 */
package standin.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.obnonix.Might.HuaWeiJni;
import jp.co.obnonix.Might.IAPBCJni;
import jp.co.obnonix.Might.MyCardJni;
import jp.co.obnonix.Might.SNSJni;
import jp.co.obnonix.ktgl.Jni;
import jp.co.obnonix.ktgl.sys.SimpleThread;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

public class Engine {
    /** The request code of the MyCard payment screen, and the extra its result is under. */
    public static final int MYCARD_REQUEST_CODE = 9100;
    public static final String MYCARD_RESULT_KEY = "MyCardPaySdkResult";

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** How many times the native library was loaded. */
    public static int libraryLoads;

    static void call(String name, Object... args) {
        // Arguments go through String.valueOf, so null prints as null and a list as its toString;
        // call("InAppErrored", 3) records "InAppErrored(3)".
        String line = name + "(" + String.join(", ", Arrays.stream(args).map(String::valueOf).toArray(String[]::new)) + ")";
        System.out.println("engine <- " + line);
        calls.add(line);
    }

    /** The last call recorded that starts with the given prefix, or "". */
    public static String last(String prefix) {
        // Iterating a synchronized list needs its own lock, since the engine thread may add calls
        // meanwhile.
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).startsWith(prefix)) {
                    return calls.get(i);
                }
            }
        }
        return "";
    }

    @Implements(Jni.class)
    public static class ShadowJni {
        @Implementation
        protected static void __staticInitializer__() {
            libraryLoads++;
            call("loadLibrary", Jni.LIBRARY);
        }

        @Resetter
        public static void reset() {
            // Robolectric runs this between tests; libraryLoads is not reset and keeps counting.
            calls.clear();
        }
    }

    @Implements(HuaWeiJni.class)
    public static class ShadowHuaWeiJni {
        @Implementation protected static void InAppFinished(String token, String data, String signature) { call("InAppFinished", token, data, signature); }
        @Implementation protected static void InAppErrored(int error) { call("InAppErrored", error); }
        @Implementation protected static void InAppCheckConsumeFinished() { call("InAppCheckConsumeFinished"); }
        @Implementation protected static void InAppCheckConsumeErrored(int error) { call("InAppCheckConsumeErrored", error); }
        @Implementation protected static void InAppConsumeFinished() { call("InAppConsumeFinished"); }
        @Implementation protected static void InAppConsumeErrored(int error) { call("InAppConsumeErrored", error); }
        @Implementation protected static void InAppGetProductListFinished(ArrayList<HuaWeiJni.Product> list, int size) { call("InAppGetProductListFinished", list, size); }
        @Implementation protected static void InAppGetProductListErrored(int error) { call("InAppGetProductListErrored", error); }
        @Implementation protected static void InAppSetUpFinished() { call("InAppSetUpFinished"); }
        @Implementation protected static void InAppSetUpErrored(int error) { call("InAppSetUpErrored", error); }
    }

    @Implements(IAPBCJni.class)
    public static class ShadowIAPBCJni {
        @Implementation protected static void InAppSetUpFinished() { call("InAppSetUpFinished"); }
        @Implementation protected static void InAppSetUpErrored(int code) { call("InAppSetUpErrored", code); }
        @Implementation protected static void InAppFinished(int index, String receipt, String command) { call("InAppFinished", index, receipt, command); }
        @Implementation protected static void InAppErrored(int code) { call("InAppErrored", code); }
        @Implementation protected static void InAppCheckConsumeFinished() { call("InAppCheckConsumeFinished"); }
        @Implementation protected static void InAppCheckConsumeErrored(int code) { call("InAppCheckConsumeErrored", code); }
        @Implementation protected static void InAppConsumeFinished() { call("InAppConsumeFinished"); }
        @Implementation protected static void InAppConsumeErrored(int code) { call("InAppConsumeErrored", code); }
        @Implementation protected static void InAppGetProductListFinished(ArrayList<IAPBCJni.Product> list, int size) { call("InAppGetProductListFinished", list, size); }
        @Implementation protected static void InAppGetProductListErrored(int code) { call("InAppGetProductListErrored", code); }
        @Implementation protected static void InAppRestoreFinished(ArrayList<?> purchases, ArrayList<?> details) { call("InAppRestoreFinished", purchases, details); }
        @Implementation protected static void InAppRestoreErrored(int code) { call("InAppRestoreErrored", code); }
    }

    @Implements(MyCardJni.class)
    public static class ShadowMyCardJni {
        @Implementation protected static boolean CheckConfigPaymentRequestCode(int requestCode) { return requestCode == MYCARD_REQUEST_CODE; }
        @Implementation protected static String GetConfigPaySdkResult() { return MYCARD_RESULT_KEY; }
        @Implementation protected static void InAppFinishedMyCard(String json) { call("InAppFinishedMyCard", json); }
        @Implementation protected static void InAppErrorMyCard(int code, String msg) { call("InAppErrorMyCard", code, msg); }
        @Implementation protected static void InAppErroredMyCard() { call("InAppErroredMyCard"); }
    }

    @Implements(SNSJni.class)
    public static class ShadowSNSJni {
        @Implementation protected static void TwitterUploadSuccess() { call("TwitterUploadSuccess"); }
        @Implementation protected static void TwitterUploadFailure() { call("TwitterUploadFailure"); }
        @Implementation protected static void TwitterUploadCancel() { call("TwitterUploadCancel"); }
        @Implementation protected static void FacebookUploadSuccess() { call("FacebookUploadSuccess"); }
        @Implementation protected static void FacebookUploadFailure() { call("FacebookUploadFailure"); }
        @Implementation protected static void FacebookUploadCancel() { call("FacebookUploadCancel"); }
    }

    @Implements(SimpleThread.class)
    public static class ShadowSimpleThread {
        /** The engine's thread function: answers the sum of its arguments. */
        @Implementation
        protected long func(long func, long arg) {
            call("func", func, arg);
            // func(2, 3) records "func(2, 3)" and returns 5.
            return func + arg;
        }
    }
}
