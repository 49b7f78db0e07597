package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolia.sdk.FloatingView;
import com.dalrolia.sdk.Gosu;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryAuthorization;
import com.dalrolia.sdk.unity.GOSUSDKBridge;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.jallatro.game.SDKManager;
import com.unity3d.player.UnityPlayer;

import sdkserver.SdkServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: a fresh start for the program's singletons, waiting for work, and finding what the screen shows. */
public final class Screens {
    private Screens() {
    }

    /** The singletons live on between tests in one sandbox; each test starts the program anew. */
    public static void reset() {
        // A null instance makes the next getInstance() build a new SDKManager.
        setStatic(SDKManager.class, "instance", null);
        setStatic(GOSUSDKBridge.class, "IsInit", false);
        setStatic(GOSUSDKBridge.class, "sdk", null);
        setStatic(Gosu.class, "mIapProcessing", false);
        AsyncTaskEntryAuthorization.GosuAds_Token = null;
        GosuSDKConstant.username = "";
        FloatingView.instance = null;
        Cocos2dxLuaJavaBridge.CALLS.clear();
        Cocos2dxLuaJavaBridge.RETAINS.clear();
        UnityPlayer.MESSAGES.clear();
        // Because this clears sdk.server, server() must be called after reset(), never before.
        System.clearProperty("sdk.server");
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once, not later as a wrong value.
            throw new AssertionError(e);
        }
    }

    /** Starts the SDK's server stand-in and points the SDK's HTTP at it; stop it after the test. */
    public static SdkServer server() {
        SdkServer server = SdkServer.start();
        System.setProperty("sdk.server", server.url());
        return server;
    }

    /** The value of a private field of target (declared on its class or a superclass). */
    public static Object get(Object target, String name) {
        // Walks from the object's own class upward, so a field in a subclass hides one of the same
        // name above.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                // Only a missing field moves on to the superclass; any other reflective error
                // fails the test.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + target.getClass());
    }

    public static void idle() {
        // Runs only tasks already due on the main looper; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background requests answer on it), for at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock time, since replies come from background threads in real time, not on the
        // looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            // Checked after each idle, so a reply posted during this pass counts.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // Gives background threads time to answer before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The dialogs on the screen, newest last. */
    public static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs() also lists dialogs shown once and dismissed since.
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    public static Dialog topDialog() {
        List<Dialog> shown = dialogs();
        // Null when no dialog shows; texts() then gives an empty list.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Every text shown by the top dialog. */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        Dialog top = topDialog();
        if (top != null) {
            for (TextView view : views(top.getWindow().getDecorView(), TextView.class)) {
                if (view.isShown()) {
                    out.add(view.getText().toString());
                }
            }
        }
        return out;
    }

    /** The shown view of the top dialog whose text is exactly this one. */
    public static TextView withText(String text) {
        Dialog top = topDialog();
        if (top != null) {
            for (TextView view : views(top.getWindow().getDecorView(), TextView.class)) {
                if (view.isShown() && text.contentEquals(view.getText())) {
                    return view;
                }
            }
        }
        throw new AssertionError("no \"" + text + "\" on the screen; it shows " + texts());
    }

    /** From the SDK's login choice: the ID register form filled in and sent, until the welcome banner greets the ID. */
    public static void register(String id, String password, String email) {
        // "Register" is tapped twice: first it opens the form, then it sends it; tap() prefers the
        // clickable one.
        tap("Login with ID");
        tap("Register");
        type("ID", id);
        type("Password", password);
        type("Email", email);
        tap("Register");
        // The welcome banner appears only after the server reply, so this waits instead of idling
        // once.
        waitFor("welcome banner", () -> texts().stream().anyMatch(t -> t.startsWith("Welcome") && t.contains(id)));
    }

    /** Types into the shown field of the top dialog whose hint is this one. */
    public static void type(String hint, String text) {
        for (EditText field : views(topDialog().getWindow().getDecorView(), EditText.class)) {
            // Fields without a hint give null and are skipped.
            if (field.isShown() && field.getHint() != null && hint.contentEquals(field.getHint())) {
                field.setText(text);
                return;
            }
        }
        throw new AssertionError("no field \"" + hint + "\" on the screen; it shows " + texts());
    }

    /**
     * Clicks the shown view of the top dialog with this text; one that takes clicks, itself or through
     * its parent, comes first (titles share buttons' texts).
     */
    public static void tap(String text) {
        View target = null;
        Dialog top = topDialog();
        if (top != null) {
            for (TextView view : views(top.getWindow().getDecorView(), TextView.class)) {
                if (view.isShown() && text.contentEquals(view.getText())) {
                    // A text inside a clickable layout takes the click through its parent.
                    View button = view.hasOnClickListeners() ? view : (View) view.getParent();
                    if (button.hasOnClickListeners()) {
                        target = button;
                        break;
                    }
                    // The first match is kept in case no clickable one exists; a later clickable
                    // match still replaces it.
                    if (target == null) {
                        target = view;
                    }
                }
            }
        }
        if (target == null) {
            throw new AssertionError("no \"" + text + "\" on the screen; it shows " + texts());
        }
        target.performClick();
        // Runs the work the click posted, so the next look at the screen sees its result.
        idle();
    }

    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // The root itself counts, and the search is depth-first, so "first" in tap() means first
        // in tree order.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }
}
