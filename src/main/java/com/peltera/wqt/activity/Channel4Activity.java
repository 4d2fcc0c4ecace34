/*
 * Company channel: fills the base grid with three entries, for company contacts, notices and
 * suggestions.
 */
package com.peltera.wqt.activity;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.ChannelActivity;
import com.peltera.wqt.model.FunctionLink;

public class Channel4Activity extends ChannelActivity {

    @Override
    protected void addListItem() {
        // Three entries fill exactly one row.
        list.add(new FunctionLink(R.drawable.contacts4, R.string.company_contacts, CompanyContactsActivity.class));
        list.add(new FunctionLink(R.drawable.notice0, R.string.notice_manage, NoticeManageActivity.class));
        list.add(new FunctionLink(R.drawable.suggest, R.string.app_suggest, SuggestActivity.class));
        
    }

}
