/*
 * A LinearLayout that inflates its own menu layout and slides the inner menu panel in or out by
 * switching its visibility and playing an animation. HideMenu returns false when the panel is
 * already hidden, which lets callers tell whether anything was closed.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

@SuppressWarnings("unused")
public class ArbRibbonMenu extends LinearLayout
{
    private LinearLayout menu;

    public ArbRibbonMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        try
        {
            // Attaches the inflated layout to this view, so the ids below are looked up among its
            // children.
            LayoutInflater.from(getContext()).inflate(R.layout.arb_include_menu, this, true);
        }
        catch(Exception e)
        {

        }

        menu = findViewById(R.id.menu);
    }

    public ListView GetList()
    {
        return findViewById(R.id.list_menu);
    }

    /**
     * Returns true only when the panel was visible and has just been hidden.
     */
    public boolean HideMenu()
    {
        if(menu.getVisibility() == View.GONE)
            return false;
        else
            hideMenu();

        return true;
    }

    public void hideMenu()
    {
        menu.setVisibility(View.GONE);
        // Visibility changes before the animation starts; the animation resource decides how the
        // exit looks.
        menu.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.arb_ribbon_menu_to));
    }

    public void showMenu()
    {
        menu.setVisibility(View.VISIBLE);
        menu.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.arb_ribbon_menu_from));
    }

    public void toggleMenu()
    {
        // Only GONE counts as hidden, so an INVISIBLE panel is treated as shown and gets hidden.
        if(menu.getVisibility() == View.GONE)
            showMenu();
        else
            hideMenu();
    }
}
