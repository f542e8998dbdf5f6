/*
 * Builds a tree of the visible accounts and opens the account card for a chosen node. loadChart
 * reads GUID, code, name and parent of every Accounts row with IsView = 1, ordered by code, into
 * rows. addChildren then walks parent links recursively from the constant root GUID, filling nodes
 * depth-first with levels starting at 1. The filled part of nodes is finally copied into items
 * with every level lowered by one. lastIndex is shared by both steps and is reset at the start of
 * each load.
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

public class ChartAccounts extends TreeChartActivity


  {
  
  /**
   * Holds one row exactly as read from the query, before any tree order is applied.
   */
  public static final class ChartAccountsRow
    {
    public String guid;
    public String code;
    public String name;
    public String parentGuid;
    } 
    
  //------------------------------------------------------------------------------------------------------
  
  public static final class ChartAccountsNode
    {
    /**
     * Defaults let a node exist before addChildren fills it; hasChildren stays false unless a
     * child is found.
     */
    public ChartAccountsNode() 
      {
      guid = "00000000-0000-0000-0000-000000000000";
      code = "";
      name = "";
      hasChildren = false;
      level = 0;
      }
    
    public String guid;
    public String code;
    public String name;
    public boolean hasChildren;
    public int level;
    }  
    
  //------------------------------------------------------------------------------------------------------
  
  public ChartAccountsRow[] rows; 
  public ChartAccountsNode[] nodes;
    
  /**
   * The last filled slot in nodes, or -1 when none is filled; addChildren advances it for each
   * node it places.
   */
  public int lastIndex;

  //---------------------------------------------------------------------------------------

  public ChartAccounts()
    {
    super();
        
    lastIndex = -1;
        
    }

  //---------------------------------------------------------------------------------------

  @Override
  public void openNode(ChartNode p_node)
    {
    // Touching an empty tree position passes null, which is ignored.
    if (p_node == null)
        return;
    
    try {
      Intent newActivity = new Intent(this, CardAccounts.class);
      newActivity.putExtra("GUID", p_node.guid);
      startActivity(newActivity);       
      } 
            
    catch (Exception e) {ArbGlobal.addError("Acc553", e);}        
        
    }

  //---------------------------------------------------------------------------------------

  @Override
  public void loadChart()
    {
    lastIndex = -1;
    
    TextView title = (TextView) findViewById(R.id.textTitle);
    title.setText(AppContext.getLangString(R.string.chart_accounts));
                    
    ArbDbCursor c_ = null;
    
		String sql = " select GUID, Code, " + AppContext.getNameColumn()+ " as Name, ParentGUID from Accounts "
      + " where IsView = 1 "
      + " order by Code ";
  
    try {   
      c_ = AppContext.getDataDb().rawQuery(sql);
      // Both arrays are sized to the row count, but only rows reachable from the root are placed
      // in nodes, so lastIndex + 1 may be smaller.
      rows = new ChartAccountsRow[c_.getCountRow()];
      nodes = new ChartAccountsNode[c_.getCountRow()];
  	  c_.moveToFirst();
      int n = -1;
  	  while (!c_.isAfterLast()) 
  	    {
        rows[++n] = new ChartAccountsRow();
        rows[n].guid = c_.getGuid("GUID");
        rows[n].code = c_.getStr("Code");
        rows[n].name = c_.getStr("Name");
        rows[n].parentGuid = c_.getGuid("ParentGUID");
        c_.moveToNext();
      	}
      }
  			
    catch (Exception e) {ArbGlobal.addError("Acc486", e);}
            
    finally
      {
      try {
        if (c_ != null)
          c_.close();
        }
        
      catch (Exception e) {ArbGlobal.addError("Acc486", e);}
      }
      
    // Top-level accounts are the rows whose parent is the constant GUID, and they get level 1.
    addChildren("00000000-0000-0000-0000-000000000000", 0);
    
    try {
      // When no row hangs from the root, items is left unchanged.
      if (lastIndex == -1)
        return;

      // items holds exactly the nodes placed by addChildren.
      items = new ChartNode[lastIndex + 1];
      
      // each top-level account is followed by the nodes up to the next top-level one
      int n = -1;
      // Because nodes is depth-first, each level-1 node and the nodes after it up to the next
      // level-1 node form one subtree, so the copy keeps the same order. For example, levels 1, 2,
      // 1 for A, A1, B become items with levels 0, 1, 0.
      for (int i = 0; i < items.length; ++i)
        if (nodes[i].level == 1)
          {
          items[++n] = new ChartNode();
          items[n].guid = nodes[i].guid;
          items[n].level = nodes[i].level-1;     
          items[n].code = nodes[i].code;
          items[n].name = nodes[i].name;
          items[n].hasChildren = nodes[i].hasChildren;
          boolean b_h = true;
          
          // Once another level-1 node is reached, the remaining j steps are skipped, because that
          // node copies its own subtree.
          for (int j = i + 1; j < items.length; ++j)
            {
            if (!b_h)
              continue;
                              
            if (nodes[j].level == 1)
              { b_h = false; continue; }

            items[++n] = new ChartNode();
            items[n].guid = nodes[j].guid;
            items[n].level = nodes[j].level - 1;
            items[n].code = nodes[j].code;
            items[n].name = nodes[j].name;
            items[n].hasChildren = nodes[j].hasChildren;
            }
          }
      }
          
    catch (Exception e) {ArbGlobal.addError("Acc484", e);}
      
    }
    
  //---------------------------------------------------------------------------------------

  public boolean addChildren(String p_start, int p_level)
    {
    // Returns true when at least one row has p_start as its parent, which tells the caller to mark
    // its node as having children.
    boolean hasChildren = false;
    
    try {
      for (int i = 0; i < rows.length; ++i)
        {
        if (rows[i].parentGuid.equals(p_start))
          {
          // The node is placed before its children are searched, giving a depth-first order where
          // every parent precedes its subtree.
          lastIndex = lastIndex + 1;          
          nodes[lastIndex] = new ChartAccountsNode();
          nodes[lastIndex].guid = rows[i].guid;
          nodes[lastIndex].code = rows[i].code;
          nodes[lastIndex].name = rows[i].name;
          nodes[lastIndex].level = p_level + 1;                    
  
          // The recursive call places every descendant right after this node, and its result sets
          // hasChildren.
          if (addChildren(nodes[lastIndex].guid, nodes[lastIndex].level))
            nodes[lastIndex].hasChildren = true;
                    
          hasChildren = true;
          }
        }
      return hasChildren; 
      }
            
    catch (Exception e) {ArbGlobal.addError("Acc552", e);}
            
    return false; 
    
    }
   
  }
