/*
 * Check-change handler that reloads the GraphReport's graph. Every mode branch makes the same
 * loadGraph call, so neither mode nor the checked state changes what it does.
 */
package acc.db.accapp;

import android.widget.CompoundButton;

public final class GraphCheckListener implements CompoundButton.OnCheckedChangeListener
{
public final int mode;
public final GraphReport report;

public GraphCheckListener(GraphReport report, int mode)
{
this.mode = mode;
this.report = report;
}

@Override
public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
{
switch (mode) {
case 0: {
this.report.loadGraph();
break;
}
case 1: {
this.report.loadGraph();
break;
}
case 2: {
this.report.loadGraph();
break;
}
case 3: {
this.report.loadGraph();
break;
}
default: {
this.report.loadGraph();
break;
}
}
}
}
