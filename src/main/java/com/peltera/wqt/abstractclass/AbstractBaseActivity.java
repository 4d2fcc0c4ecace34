/*
 * Builds a three-column grid of shortcut tiles under the shared title bar and opens each tile's
 * activity when it is tapped. During onCreate, the parent class first installs the content view
 * and title bar. Then the subclass's addListItem fills the protected list, and initTableLayout
 * turns each FunctionLink into a tile. A tile's click reaches setMyClick with its index, and
 * setMyClick starts the FunctionLink's activityClass. Subclasses must add their entries inside
 * addListItem, because the grid is built only once, right after that call.
 */
package com.peltera.wqt.abstractclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.model.FunctionLink;
import com.peltera.wqt.util.BaseApp;

import java.util.LinkedList;
import java.util.List;

/**
 * 渠道展示页面:
 *      有上方固定的bar栏，bar栏上方有三个按钮--返回，设置，
 *      下方是列表(3列)，即渠道。
 * */
public abstract class AbstractBaseActivity extends AbstractHeadActivity {
    /**
     * Tiles appear in the order of this list, and a tile's position in it is the index passed to
     * setMyClick. It must be filled before initTableLayout runs.
     */
    protected List<FunctionLink> list = new LinkedList<FunctionLink>();
    protected TableLayout main_tablelayout;
    protected LinearLayout tablelayout_item;//列表条目

    @Override
    protected void setContentViewServer() {
        setContentView(R.layout.channel);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent onCreate sets the content view and title views first, so addListItem in a
        // subclass can already use textview_title and bt_left.
        super.onCreate(savedInstanceState);
        addListItem();// 向类addListItem添加列表条目
        
        initTableLayout();
    }
    
    /** 
     * 以下方法完成列表的制作<br>
     * 覆写其中的main_tablelayout占位布局，注意占位布局控件的id不能改且不能使用其他复杂控件类型<br>
     * 
     * 在tablelayout_item中，查找imageview，并设定其图片<br>
     * 在tablelayout_item中，查找textview，并设定其内容<br>
     */
    private void initTableLayout(){//这个方法完成了条目的具体内容
        // The layout must contain a TableLayout with this id, or the cast and the addView calls
        // below fail.
        main_tablelayout = (TableLayout) findViewById(R.id.main_tablelayout);
        
        TableRow tableRow=null;
        //检测list的list个数len是否小于3，是的话创建一个TableRow并将布局初始化到上边
        if(list.size()<3){
            // With 0 to 2 items, a row of three empty views is added first, above the item rows;
            // with an empty list it is the only row.
            tableRow = new TableRow(this);
            tableRow.addView(new TableRow(this));
            tableRow.addView(new TableRow(this));
            tableRow.addView(new TableRow(this));
             
            main_tablelayout.addView(tableRow);
        }
        for (int i = 0; i < list.size(); i++) {
            
            // A new row starts at every multiple of three. For example, 5 items give rows at i=0
            // and i=3, holding 3 and 2 tiles.
            if(i%3==0){
            //每3个一组，则新建一个TableRow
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
            // ico and name are resource ids, so both calls look up resources rather than take
            // literal values.
            imageviewTemp.setImageResource(list.get(i).ico);
            
            TextView tablelayoutItem_textview = (TextView) tablelayout_item.findViewById(R.id.main_tablelayout_textview);
            tablelayoutItem_textview.setText(list.get(i).name);
            
            // Each tile gets its own listener bound to its fixed index i.
            setItemOnClick(tablelayout_item,i);
        }
    }

    /**
     * i is final so the anonymous listener can keep it; a fresh Intent and Bundle are made on
     * every click.
     */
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
        // Tells the started activity which screen launched it, by simple class name, for example
        // "Businesschance_manageActivity".
        mbundle.putString("ActivityFrom", this.getClass().getSimpleName());
        intent.putExtras(mbundle);
        // Uses the application object as context to resolve the target class; the launch itself
        // goes through this activity.
        intent.setClass(BaseApp.instance, list.get(i).activityClass);
         
        startActivity(intent);
    }
    
    /**此方法主要在子类中调用，供子类向列表中添加条目，即添加渠道*/
    abstract protected void addListItem();
    
}
