/*
 * Settings channel with two tiles: settings opens its activity through the base class, while exit
 * shows an exit dialog instead of starting an activity.
 */
package com.peltera.wqt.activity;

import android.content.Intent;
import android.os.Bundle;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.ChannelActivity;
import com.peltera.wqt.model.FunctionLink;
import com.peltera.wqt.util.Util_dialog;

public class Channel5Activity extends ChannelActivity{
    @Override
    protected void addListItem() {
        list.add(new FunctionLink(R.drawable.set2, R.string.app_setting, SettingActivity.class));
        // Has no target class; setMyClick below handles index 1 before the base class would use
        // activityClass.
        list.add(new FunctionLink(R.drawable.logout, R.string.app_exit, null));
        
    }
    
    @Override
    protected void setMyClick(Intent intent,Bundle bundle,int i){
        // Index 1 is the exit tile added second above; every other index starts its activity
        // through the base class.
        if(i == 1){
            Util_dialog.getExitDialog(this).show();
        }else{
            super.setMyClick(intent, bundle, i);
        }
    }
}
