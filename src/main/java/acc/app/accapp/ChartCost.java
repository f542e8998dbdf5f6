/*
 * Builds the cost-center tree from the Cost table and opens the cost card for a selected node.
 * loadChart reads every Cost row, ordered by code, into nodes, then addChildren walks parent links
 * recursively from the constant root GUID and writes ChartNode entries straight into items in
 * depth-first order. lastIndex is the shared write position, reset on each load.
 */
package acc.app.accapp;

import acc.db.arbdatabase.TreeChartActivity;

import android.content.Intent;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.ChartNode;

public class ChartCost extends TreeChartActivity


  {
  
  public static final class ChartCostNode
    {
    public String guid;
    public String code;
    public String name;
    public String parentGuid;
    } 
    
  //------------------------------------------------------------------------------------------------------
  
  public ChartCostNode[] nodes;
    
  public int lastIndex;

  //---------------------------------------------------------------------------------------

  public ChartCost()
    {
    super();
        
    lastIndex = -1;
        
    }

  //---------------------------------------------------------------------------------------

  @Override
  public void openNode(ChartNode p_node)
    {
    // The selected node's GUID is passed as an extra so the cost card can open that record.
    Intent newActivity = new Intent(this, CardCost.class);
    newActivity.putExtra("GUID", p_node.guid);
    startActivity(newActivity);        
      
    }

  //---------------------------------------------------------------------------------------

  @Override
  public void loadChart()
    {
    lastIndex = -1;
    
    TextView title = (TextView) findViewById(R.id.textTitle);
    title.setText(AppContext.getLangString(R.string.chart_cost));
                    
    ArbDbCursor c_;
    
		String sql = " select GUID, Code, " + AppContext.getNameColumn()+ " as Name, ParentGUID from Cost "
      + " order by Code ";
  
    try {   
      c_ = AppContext.getDataDb().rawQuery(sql);
      // Both arrays take the full row count, and items is filled by addChildren, not during this
      // read.
      nodes = new ChartCostNode[c_.getCountRow()];
      items = new ChartNode[c_.getCountRow()];
      try {
        c_.moveToFirst();
        int n = -1;
        while (!c_.isAfterLast()) 
          {
          nodes[++n] = new ChartCostNode();
          nodes[n].guid = c_.getGuid("GUID");
          nodes[n].code = c_.getStr("Code");
          nodes[n].name = c_.getStr("Name");
          nodes[n].parentGuid = c_.getGuid("ParentGUID");
          c_.moveToNext();
          }
        } 
      
      finally {c_.close();}                
      } 
  			 
    catch (Exception e) {ArbGlobal.addError("Acc771", e);}
      
    // Starting at -1 gives top-level cost centers level 0 in items.
    addChildren("00000000-0000-0000-0000-000000000000", -1);
      
    }
    
  //---------------------------------------------------------------------------------------

  public boolean addChildren(String p_parent, int p_level)
    {
    boolean hasChildren = false;
    
    try {
      for (int i = 0; i < nodes.length; ++i)
        {
        // Each call scans all rows for direct children of p_parent, in code order, since the rows
        // were read ordered by code.
        if (nodes[i].parentGuid.equals(p_parent))
          {
          lastIndex = lastIndex + 1; 
          items[lastIndex] = new ChartNode();
          items[lastIndex].guid = nodes[i].guid;
          items[lastIndex].code = nodes[i].code;
          items[lastIndex].name = nodes[i].name;
          // A child's level is one above its parent's; for example, a top item is level 0 and its
          // child is level 1.
          items[lastIndex].level = p_level + 1;
          items[lastIndex].hasChildren = true;
  
          // Recursing right after placing the item puts its whole subtree directly after it in
          // items.
          addChildren(items[lastIndex].guid, items[lastIndex].level);
                              
          hasChildren = true;
          }
        }
      return hasChildren; 
      }
            
    catch (Exception e) {ArbGlobal.addError("Acc553", e);}
            
    return false; 
    
    }
   
  }
