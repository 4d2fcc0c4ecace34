/*
 * Business-opportunity screen: fills the shared tile grid with three entries, for report, price
 * report and search, and sets its title and back button. It also does the title-bar setup inside
 * addListItem, which is only possible because the parent has already built the title views.
 */
package com.peltera.wqt.activity;

import android.view.View;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractBaseActivity;
import com.peltera.wqt.model.FunctionLink;

/**
 * 商机管理页面：
 *      有上方固定的bar栏，bar栏上方有三个按钮--返回，title，
 *      下方是列表(3列)。
 * */
public class Businesschance_manageActivity extends AbstractBaseActivity {
    
    @Override
    protected void addListItem() {
        // Exactly three entries, so they fill one row and no placeholder row is added.
        list.add(new FunctionLink(R.drawable.data_report, R.string.businesschance_report, Businesschance_reportActivity.class));
        list.add(new FunctionLink(R.drawable.money, R.string.price_report, Price_reportActivity.class));
        list.add(new FunctionLink(R.drawable.search, R.string.businesschance_search,Businesschance_searchActivity.class));
        
        textview_title.setText(R.string.businesschance_Manage);
        bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes only this screen and returns to whatever screen launched it.
                finish();
            }
        });
    }
    
}
