/*
 * Screen for filling in a business-opportunity report under the shared title bar. After the parent
 * sets the layout and title views, headLayoutInit sets the title, back button and submit button,
 * and mainViewInit puts the current user's name into the writer field. The user name is taken from
 * the user model held by the app object.
 */
package com.peltera.wqt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.util.BaseApp;

public class Businesschance_reportActivity extends AbstractHeadActivity {
    private TextView tv_writePerson;
    private TextView tv_writeTime;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent sets the content view and the title views before returning, so the lookups
        // below find their views.
        super.onCreate(savedInstanceState);
        
        headLayoutInit();
        
        mainViewInit();
    }
    
    /**
     * 主布局初始化：
     * 1.填写人自动填入
     * */
    private void mainViewInit(){
        tv_writePerson =(TextView) findViewById(R.id.businesschance_report_tv_writePerson);
        tv_writeTime = (TextView) findViewById(R.id.businesschance_report_tv_writeDate);
        
        // Reads UserName from the user model held by BaseApp.instance; this needs that model to be
        // set before the screen opens.
        tv_writePerson.setText(BaseApp.instance.getUserModel().UserName);
        
    }
    
    private void headLayoutInit(){
        textview_title.setText(R.string.businesschance_report);
        
        // Repeats the back-button text and visibility that AbstractHeadActivity already sets, then
        // adds the finish action.
        bt_left.setText(R.string.app_back);
        bt_left.setVisibility(View.VISIBLE);
        bt_left.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) {
                Businesschance_reportActivity.this.finish(); 
            }
        });
        
        // Turns the right title button into a visible submit button; it starts out in the layout's
        // default state.
        bt_right.setText(R.string.submit);
        bt_right.setVisibility(View.VISIBLE);
        
    }

    @Override
    protected void setContentViewServer() {
        setContentView(R.layout.businesschance_report);
        
    }
}
