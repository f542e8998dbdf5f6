/*
 * Walks two flavours from the start's dialogs through every menu item and checks each visible
 * control on each screen and dialog. Each control must have a size, lie inside the window unless a
 * scroller holds it, and be reached by a touch at its centre. Faults are collected instead of
 * asserted one at a time, so one run reports them all. walk drives FlavourStart, look recurses
 * over each view tree, and hit with holds imitates how a touch is dispatched.
 */
package com.taldavik.start;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The walk a user takes by touch on a phone of 360 x 740 dp: the start's dialogs, the menu, and
 * each screen a menu item opens (with the dialog it shows). Every control the user can touch
 * (a view with a click listener, a button, a field, a check box, a spinner) that is shown must
 * have a size, lie on the screen (or in a list or scroller that brings it there) and be the view a
 * touch at its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    /**
     * Each entry names the flavour, the screen, the control and its fault; the test fails at the
     * end with all of them.
     */
    private final List<String> faults = new ArrayList<>();

    @Test
    public void everyControlOnTheWayInCanBeTouched() throws Exception {
        // the sales program and the accounting program between them open every kind of screen
        for (String flavour : new String[]{"pos", "account"})
            walk(flavour);
        // The message joins every fault on its own line; it is shown only when the list is not
        // empty.
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    private void walk(String flavour) throws Exception {
        FlavourStart run = new FlavourStart(flavour);
        // Lets every start dialog be checked before answer clicks it away.
        FlavourStart.seen = dialog -> look(flavour + " start dialog", dialog.getWindow().getDecorView());
        try {
            run.start();
        } finally {
            // Cleared in finally, since the static would otherwise keep looking at dialogs of
            // later starts.
            FlavourStart.seen = null;
        }
        assertTrue(run.isLoggedIn());
        look(flavour + " menu", run.menu.getWindow().getDecorView());
        for (String id : run.menuIds()) {
            // open returns null for an item that opens no screen; its dialog on Main, if any, is
            // still checked below.
            Activity screen = run.open(id);
            if (screen != null)
                look(flavour + " " + id, screen.getWindow().getDecorView());
            Dialog dialog = FlavourStart.topDialog();
            if (dialog != null)
                look(flavour + " " + id + " dialog", dialog.getWindow().getDecorView());
            // All dialogs are dismissed, the screen finished and the program quieted, so the next
            // item starts from the menu alone.
            for (Dialog shown : ShadowDialog.getShownDialogs())
                shown.dismiss();
            if (screen != null)
                screen.finish();
            FlavourStart.quiet();
        }
        // Ends Main's lifecycle before the next flavour starts as a new process.
        run.controller.pause().stop().destroy();
    }

    private void look(String where, View root) {
        // Runs due layout first, so sizes and positions are current when the tree is read.
        FlavourStart.runUiThread();
        look(where, root, root);
    }

    private void look(String where, View view, View root) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (isControl(view)) {
            Rect shown = new Rect();
            int[] at = new int[2];
            view.getLocationInWindow(at);
            String fault = null;
            // Checked in order: no size, then off the window, then covered; only the first fault
            // found is reported. Example: a control at x=340, 40 px wide, in a window 360 px wide
            // ends at 380 > 360, so it is off the screen.
            if (view.getWidth() == 0 || view.getHeight() == 0)
                fault = "0 px";
            else if (!inScroller(view) && (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth()
                    || at[1] + view.getHeight() > root.getHeight()))
                fault = "off the screen";
            else if (view.getGlobalVisibleRect(shown) && !holds(view, hit(root, shown.centerX(), shown.centerY())))
                fault = "covered";
            if (fault != null)
                faults.add(where + ": " + name(view) + " " + fault + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                look(where, ((ViewGroup) view).getChildAt(i), root);
    }

    private static boolean isControl(View view) {
        return view.hasOnClickListeners() || view instanceof Button || view instanceof ImageButton
                || view instanceof EditText || view instanceof CompoundButton || view instanceof Spinner;
    }

    /** True when the view is in a list or a scroller, which brings it onto the screen. */
    private static boolean inScroller(View view) {
        // Climbs the parents while they are Views; the chain stops at the view root, which is not
        // a View.
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent())
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AbsListView)
                return true;
        return false;
    }

    /** The view a touch at this window point reaches: the topmost shown child that holds it, down to the deepest that takes touches. */
    private static View hit(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Bounds are half-open: a point on the right or bottom edge lies outside.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight())
            return null;
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (found != null)
                    return found;
            }
        // When no child takes the touch, the view takes it only if it is clickable,
        // long-clickable, has a click listener or is a field; otherwise null lets the parent try
        // its next child.
        return view.isClickable() || view.isLongClickable() || view.hasOnClickListeners() || view instanceof EditText ? view : null;
    }

    private static boolean holds(View view, View touched) {
        // A touch that reaches a child inside the control counts as reaching the control.
        for (View v = touched; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v == view)
                return true;
        return false;
    }

    private static String name(View view) {
        // The resource entry name is added only when the view has an id.
        String id = view.getId() == View.NO_ID ? "" : "@" + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(view.getId());
        return view.getClass().getSimpleName() + id;
    }
}
