/*
 * Starts the stub server from the sample folder, launches whatever activity the launcher intent
 * names under Robolectric, and prints the visible text of each screen it reaches. The server is
 * shared by the class, and its base URL travels to the app through a system property. The test
 * waits for one of three outcomes, and stops after printing the splash screen if React Native
 * never started. Otherwise it makes the "loadAppPage" call, builds the activity that call started
 * and prints its root components. It then makes the "loadRNPageCompleted" call and prints the main
 * screen and whether the splash screen is finishing.
 */
package com.prirovia.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JSSide;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start example (README): the stub server on stubs/server/sample, the app from its launcher
 * intent, the JS side's two calls, and each screen it reaches printed. Run it with
 * {@code mvn -q test -Dtest=AppStart}; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Static because it is started once in the class setup and stopped once in the class teardown.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(new File("stubs/server/sample"));
        // Read by LoanApplication.onCreate, which runs before each test method.
        System.setProperty("prirovia.baseUrl", server.baseUrl());
        // Printed so the run shows which address the app was pointed at.
        System.out.println("server: " + server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        LoanApplication app = LoanApplication.getInstance();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is resolved by name from the intent, so the test follows whichever
        // activity the manifest marks as launcher.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print(splash);
        ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
        // Any of three outcomes ends the wait: React Native has a context, the splash screen
        // started another activity, or the splash screen shows its empty layout.
        TestWaits.until(() -> manager.getCurrentReactContext() != null || shadowOf(splash).peekNextStartedActivity() != null
                || splash.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        // Without a React context there are no JS calls to make, so the screen as it now stands is
        // printed and the run ends.
        if (manager.getCurrentReactContext() == null) {
            print(splash);
            return;
        }
        System.out.println("React Native started on bundle " + manager.getJSBundleFile());
        JSSide js = JSSide.of(manager.getCurrentReactContext());
        js.call("configure", "loadAppPage");
        // getNextStartedActivity also removes the intent from the shadow's queue, so it is read
        // only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        for (JSSide.Run run : js.runs()) {
            System.out.println("  root component " + run.componentName + " with launch options " + run.launchOptions);
        }
        js.call("configure", "loadRNPageCompleted");
        // Runs the main looper's pending work so the effects of the second call are visible before
        // printing.
        shadowOf(Looper.getMainLooper()).idle();
        print(main);
        System.out.println("splash closed: " + splash.isFinishing());
    }

    private static void print(Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        System.out.println("screen: " + activity.getClass().getSimpleName() + text);
    }

    /**
     * Walks the view tree depth first, skipping any subtree whose root is not visible, so hidden
     * screens add no text.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped so the printed line lists only labels that show something.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
