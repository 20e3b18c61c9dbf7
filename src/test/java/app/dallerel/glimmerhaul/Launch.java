/*
 * Starts the app under Robolectric; not a test (it asserts nothing). It clicks the buttons whose
 * labels -Dtaps= names (comma-separated), in order, lets the main loop run after each, and prints
 * the texts shown on screen after each step:
 * mvn -q test -Dtest=Launch -Dtaps="Watch an ad for coins,Buy remove_ads,Restore purchases"
 */
package app.dallerel.glimmerhaul;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() {
        View root = Robolectric.buildActivity(MainActivity.class).setup().get()
            .getWindow().getDecorView();
        print("start", root);
        for (String label : System.getProperty("taps", "").split(",")) {
            if (label.isBlank()) {
                continue;
            }
            View button = null;
            for (TextView v : shown(root, new ArrayList<>())) {
                if (v.getText().toString().equals(label.trim())) {
                    button = v;
                }
            }
            if (button == null) {
                System.out.println("== no button \"" + label.trim() + "\"");
                continue;
            }
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            print("tap \"" + label.trim() + "\"", root);
        }
    }

    private static void print(String step, View root) {
        System.out.println("== " + step);
        for (TextView v : shown(root, new ArrayList<>())) {
            System.out.println("  " + v.getText().toString().replace("\n", "\n  "));
        }
    }

    private static List<TextView> shown(View v, List<TextView> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                shown(g.getChildAt(i), out);
            }
        }
        return out;
    }
}
