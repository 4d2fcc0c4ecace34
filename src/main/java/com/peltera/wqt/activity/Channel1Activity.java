/*
 * Attendance channel: gives the base grid four entries, for check-in, trip check-in, trip
 * application and application history.
 */
package com.peltera.wqt.activity;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.ChannelActivity;
import com.peltera.wqt.model.FunctionLink;

/**
 * 任务-渠道展示页面:
 *      有上方固定的bar栏，bar栏上方有三个按钮--返回，设置，
 *      下方是列表(3列)，即渠道。
 * */
public class Channel1Activity extends ChannelActivity {

    @Override
    protected void addListItem() {
        // Four entries give a full first row and a second row with one tile; the order here sets
        // each tile's click index.
        list.add(new FunctionLink(R.drawable.time1, R.string.signin_checkingIn, Signin_workActivity.class));
        list.add(new FunctionLink(R.drawable.time2, R.string.signin_evection, EvectionSigninActivity.class));
        list.add(new FunctionLink(R.drawable.evectionmanage, R.string.evection_apply, EvectionApplyActivity.class));
        list.add(new FunctionLink(R.drawable.search2, R.string.apply_history, EvectionApplyHistoryActivity.class));
    }
    
}
