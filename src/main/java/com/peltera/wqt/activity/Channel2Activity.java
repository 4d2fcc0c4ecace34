/*
 * Customer channel: fills the base grid with four entries, for the customer list, nearby
 * customers, adding a customer and customer contacts.
 */
package com.peltera.wqt.activity;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.ChannelActivity;
import com.peltera.wqt.model.FunctionLink;

public class Channel2Activity extends ChannelActivity{
    @Override
    protected void addListItem() {
        //customer
        list.add(new FunctionLink(R.drawable.customerlist, R.string.customer_list, CustomerListActivity.class));
        // Second entry, so it sits in the first row's middle column and its click index is 1.
        list.add(new FunctionLink(R.drawable.customernearby, R.string.vicinity_customer, Map_nearbyCustomertActivity.class));
        list.add(new FunctionLink(R.drawable.customer, R.string.add_customer, CustomerAddActivity.class));
        list.add(new FunctionLink(R.drawable.contacts2, R.string.customer_contacts, CustomerContactstActivity.class));
    }
}
