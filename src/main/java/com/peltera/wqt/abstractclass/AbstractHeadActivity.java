/*
 * Base activity that puts a custom title bar above a subclass-chosen content layout and exposes
 * the title text and the left and right buttons to subclasses. onCreate calls
 * requestWindowFeature, then the subclass's setContentViewServer, then setFeatureInt, in that
 * order. The left button is set up as a visible back button.
 */
package com.peltera.wqt.abstractclass;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.peltera.wqt.R;

/**
 * 每个app可以有不同功能的Activity，但左上半部分，标题等是不变
 * 变化的只是其下边部分，所以，放置一个顶部Activity
 * 
 */
public abstract class AbstractHeadActivity extends Activity{
    protected TextView textview_title;
    protected Button bt_left;
    protected Button bt_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before any content view is set, which is why setContentViewServer is called
        // only after it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        setContentViewServer();
        
        // Installs the title layout only after the content view exists; the title views are looked
        // up after this.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.main_title);
        
        titleInit();
    }
    
    /**子页面调用，setContentView*/
    abstract protected void setContentViewServer();
    
    private void titleInit(){
        
        textview_title = (TextView) findViewById(R.id.main_title_textview_center);
        textview_title.setVisibility(View.VISIBLE);
        
        bt_left = (Button) findViewById(R.id.main_title_button_left);
        bt_left.setText(R.string.app_back);
        bt_left.setVisibility(View.VISIBLE);
        
        // Its text and visibility stay as the title layout defines them until a subclass sets
        // them.
        bt_right = (Button) findViewById(R.id.main_title_button_right);
    }

}
