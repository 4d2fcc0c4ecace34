/*
 * Business-opportunity search screen: shows the shared title bar over the channel layout, with a
 * back button that closes it. It also shows a no-data message each time it is created.
 */
package com.peltera.wqt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;

public class Businesschance_searchActivity extends AbstractHeadActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        headLayoutInit();
    }
    
    private void headLayoutInit(){
        textview_title.setText(R.string.businesschance_search);
        
        bt_left.setText(R.string.app_back);
        bt_left.setVisibility(View.VISIBLE);
        bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Businesschance_searchActivity.this.finish();
            }
        });
        
        // Shown on every onCreate, including re-creation, using the string resource nodata.
        Toast.makeText(this, getResources().getText(R.string.nodata), Toast.LENGTH_LONG).show();
        
    }

    @Override
    protected void setContentViewServer() {
        // Reuses the channel layout; this class adds no tiles to it.
        setContentView(R.layout.channel);
        
    }
}
