// Plain stand-in for the Android device: starts the server replacement, then runs the app's launcher activity under
// Robolectric and prints what its screen shows (the start command of the README).
package com.dorronix.host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorronix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class AppHost {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        StubServer server = StubServer.start(0);
        System.setProperty("lvdao.server", server.getBaseUrl());
        System.out.println("server: " + server.getBaseUrl());
        boolean ok = JUnitCore.runClasses(Device.class).wasSuccessful();
        server.stop();
        // Robolectric's main thread would keep the JVM alive.
        System.exit(ok ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {
        @Test
        public void launch() throws Exception {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            // The splash shows for two seconds before the intro pages.
            ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // The looper clock is simulated, so idling moves it on by 2.1 s at once, where a
            // device waits in real time.
            System.out.println("screen of " + activity.getClass().getName() + ":");
            print(activity.getWindow().getDecorView(), "");
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String line = indent + view.getClass().getSimpleName();
            if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line += " \"" + ((TextView) view).getText() + "\"";
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
