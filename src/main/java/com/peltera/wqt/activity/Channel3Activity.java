/*
 * Task channel: fills the base grid with five entries for tasks, visits, writing a report, report
 * history and route search.
 */
package com.peltera.wqt.activity;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.ChannelActivity;
import com.peltera.wqt.model.FunctionLink;

public class Channel3Activity extends ChannelActivity{
    @Override
    protected void addListItem() {
        // Five entries give a first row of three and a second row of two.
        list.add(new FunctionLink(R.drawable.task_me, R.string.task_list, Task_listActivity.class));
        list.add(new FunctionLink(R.drawable.person1, R.string.customer_visit, CustomerVisitActivity.class));
        list.add(new FunctionLink(R.drawable.notes6, R.string.temp_report, Report_writeActivity.class));
        list.add(new FunctionLink(R.drawable.notes1, R.string.my_report, Report_myHistoryActivity.class));
        list.add(new FunctionLink(R.drawable.map2, R.string.map_navigation, Map_searchRouteActivity.class));
        
    }
}
