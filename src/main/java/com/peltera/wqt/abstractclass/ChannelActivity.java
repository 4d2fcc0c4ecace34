/*
 * Base activity for the channel screens. It shows a three-column grid of tiles from the subclass's
 * FunctionLink list and replaces the system options menu with a popup grid of menu entries.
 * onCreate sets the layout, then calls addListItem, then initTableLayout, then
 * initMenuPopuWindows, in that order. A tile tap goes through setMyClick, which subclasses may
 * override per index. When the menu opens, onMenuOpened rebuilds the entry list from MenuUtils,
 * binds it to the popup's grid and shows the popup at the bottom. A tap on a popup item closes the
 * popup and acts on the item's menuId.
 */
package com.peltera.wqt.abstractclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.activity.SettingActivity;
import com.peltera.wqt.adapter.Adapter_menu;
import com.peltera.wqt.model.FunctionLink;
import com.peltera.wqt.model.MenuInfo;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MenuUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 任务-渠道展示页面:
 *      有上方固定的bar栏，bar栏上方有三个按钮--返回，设置，
 *      下方是列表(3列)，即渠道。
 * */
public abstract class ChannelActivity extends Activity {
    /**
     * Filled only by the subclass's addListItem during onCreate; a tile's index in it is also its
     * click index.
     */
    protected List<FunctionLink> list = new LinkedList<FunctionLink>();
    private TableLayout main_tablelayout;
    private LinearLayout tablelayout_item;//列表条目
    /**
     * Created once in onCreate and reused for every menu open.
     */
    private PopupWindow popup;
    private GridView menuGridView;
    /**
     * Replaced with a fresh list from MenuUtils each time the menu opens; item clicks index into
     * the latest list.
     */
    private List<MenuInfo> menulists;
    private Adapter_menu menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Unlike the classes derived from AbstractHeadActivity, this activity uses no custom title
        // bar; the layout is set directly.
        setContentView(R.layout.channel);
        
        // Must come before initTableLayout, which reads list exactly once to build the grid.
        addListItem();// 向类addListItem添加列表条目
        
        // No placeholder row here, so an empty list leaves the table with no rows at all.
        initTableLayout();
        
        //为系统menu设定popupWindows
        initMenuPopuWindows();
    }
    
    /** 
     * 以下方法完成列表的制作<br>
     * 覆写其中的main_tablelayout占位布局，注意占位布局控件的id不能改且不能使用其他复杂控件类型<br>
     * 
     * 在tablelayout_item中，查找imageview，并设定其图片<br>
     * 在tablelayout_item中，查找textview，并设定其内容<br>
     */
    private void initTableLayout(){//这个方法完成了条目的具体内容
        main_tablelayout = (TableLayout) findViewById(R.id.main_tablelayout);
        
        TableRow tableRow=null;
        for (int i = 0; i < list.size(); i++) {
            // Rows are cut every three items. For example, 4 items give a full row and then a row
            // with one tile.
            if(i%3==0){//每3个一组，则新建一个TableRow
                tableRow = new TableRow(this);
                
                main_tablelayout.addView(tableRow);
            }
            //新建项
                //加载组件
            tablelayout_item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.main_tablelayout_item, tableRow, false);
                //将项添加到tableRow上
            tableRow.addView(tablelayout_item);
            
            ImageView imageviewTemp = (ImageView) tablelayout_item
                    .findViewById(R.id.main_tablelayout_imageview);
            // ico is a drawable resource id and name a string resource id, both taken from the
            // FunctionLink at this position.
            imageviewTemp.setImageResource(list.get(i).ico);
            
            TextView tablelayoutItem_textview = (TextView) tablelayout_item.findViewById(R.id.main_tablelayout_textview);
            tablelayoutItem_textview.setText(list.get(i).name);
            
            // Binds the tile to its index i, which reaches setMyClick when it is tapped.
            setItemOnClick(tablelayout_item,i);
        }
    }

    private void setItemOnClick(LinearLayout tablelayout_item, final int i){
        tablelayout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                Bundle mbundle = new Bundle();
                setMyClick(intent, mbundle, i);
            }
        });
    }
    
    /**
     * 输入上一层传来的intent和bundle，根据位置下标转向该位置下一级的页
     *      该方法可以覆盖
     * @param intent 由上一层传来的intent
     * @param mbundle 由上一层传来的Bundle
     * @param i 位置下标
     * */
    protected void setMyClick(Intent intent,Bundle mbundle,int i){
        // The key "ActivityFrom" carries this subclass's simple name, for example
        // "Channel3Activity", to the next screen.
        mbundle.putString("ActivityFrom", this.getClass().getSimpleName());
        intent.putExtras(mbundle);
        // The target comes from the tile's FunctionLink; the application object is used as context
        // to resolve the class.
        intent.setClass(BaseApp.instance, list.get(i).activityClass);
         
        startActivity(intent);
    }
    
    /**此方法主要在子类中调用，供子类向列表中添加条目，即添加渠道*/
    abstract protected void addListItem();
    
    /*===============弹出框一系列==============*/
    /**弹出框布局初始化*/
    private void initMenuPopuWindows(){
         // The grid view is the popup's whole content; it gets its adapter only later, in
         // onMenuOpened.
         menuGridView = (GridView) View.inflate(this, R.layout.gridview_menu, null);
         //声明pop窗口，并绑定视图，设置长宽
         popup = new PopupWindow(menuGridView, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
         //声明背景，为边框
         popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
         // A focusable popup takes key events, so the grid's key listener below can see the menu
         // key while the popup is open.
         popup.setFocusable(true);
         //设置动画效果
         popup.setAnimationStyle(R.style.menushow);
         //更新
         popup.update();
         //为gridview设定keylistener
         menuGridView.setFocusableInTouchMode(true);
         // A menu-key press while the popup is showing closes it and is consumed; any other key
         // returns false and passes on.
         menuGridView.setOnKeyListener(new View.OnKeyListener() {
            
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isOnKey = false;
                //如果按下的是菜单键
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    //这里做判断，若popup有显示，则消失
                    if (popup.isShowing()) {
                        popup.dismiss();
                        isOnKey = true;
                    }
                }
                return isOnKey;
            }
             
         });
         //为gridview设定onitemclick
         menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // menulists is set in onMenuOpened before the popup is shown, so it matches the
                // adapter the user tapped.
                MenuInfo mInfo = menulists.get(position);
                // The popup closes before the action runs, so for example a finish or a new screen
                // doesn't leave it showing.
                popup.dismiss();
                // Entries marked ishide do nothing when tapped.
                if(!mInfo.ishide){
                    // menuId 1 opens SettingActivity, 2 and 3 show fixed messages, 4 closes this
                    // screen, and any other id is ignored.
                    switch (mInfo.menuId) {
                    case 1:
                        startActivity(new Intent(ChannelActivity.this,SettingActivity.class));
                        break;
                    case 2:
                        Toast.makeText(ChannelActivity.this, "已绑定,无法切换用户", Toast.LENGTH_LONG).show();
                        break;
                    case 3://检测更新
                        Toast.makeText(ChannelActivity.this, "已是最新版本", Toast.LENGTH_LONG).show();
                        break;
                    case 4:
                        ChannelActivity.this.finish();
                        break;
                    default:
                        break;
                    }
                }
                
            }
         });
         
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items; what the user sees comes from the popup shown in onMenuOpened.
        return true;
    }

    @Override 
    public boolean onMenuOpened(int featureId, Menu menu) {
        // popup is created in onCreate, so this branch is normally taken once the activity exists.
        if(popup != null){
            // The entries and adapter are rebuilt on each open, so changes from MenuUtils show up
            // the next time the menu opens.
            menulists = MenuUtils.initMenu();
            menuAdapter = new Adapter_menu(ChannelActivity.this,
                    menulists);
            menuGridView.setAdapter(menuAdapter);
            // Anchored to the layout view with id channel_linearlayout, which must exist in
            // R.layout.channel.
            popup.showAtLocation(findViewById(R.id.channel_linearlayout),
                    Gravity.BOTTOM, 0, 0);
            // Returns false whether or not the popup was shown.
            return false;
        }else{
            return false;
        }
    }
    
    /*系统调用
     *@see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the default menu preparation of Activity.
        return super.onPrepareOptionsMenu(menu);
        
     }

   

}
