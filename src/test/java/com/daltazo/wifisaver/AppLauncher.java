/*
 * Starts the main screen in the test runtime and drains the main looper so that work posted during
 * setup has run. It then prints the title, the title of each top-level settings entry, and the
 * texts of any dialog still showing. Output goes only to standard output; nothing is asserted.
 */
package com.daltazo.wifisaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltazo.wifisaver.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: launches MainActivity under Robolectric, the Android host here, and prints
 * what the screen shows. Run it with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Without this drain, a dialog or fragment posted during setup would not exist yet when
        // the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle() + " ==");
        // The settings fragment fills android.R.id.content, and this cast fails if a different
        // kind of fragment is there.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        printPreferences(fragment.getPreferenceScreen());
        // getLatestDialog is null when no dialog was ever shown; a dialog that was dismissed is
        // skipped by the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printPreferences(PreferenceGroup group) {
        // Only direct children are printed, so entries inside a category appear as the category
        // title alone.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            System.out.println("  " + preference.getTitle());
        }
    }

    private static void printTexts(View view) {
        // Depth-first walk. A shown TextView with non-empty text is printed; otherwise a
        // ViewGroup's children are visited in order. Any other view prints nothing.
        if (view instanceof TextView && view.isShown()
                && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
