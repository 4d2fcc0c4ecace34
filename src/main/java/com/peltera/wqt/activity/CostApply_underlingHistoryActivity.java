/*
 * Lists the expense applications the server returns for the current user's id as department
 * leader, all in one request with no paging. onCreate wires the row click handler, shows the
 * spinner and submits Runnable_getData to MyConstant.EXECUTOR_SERVICE. The runnable posts the
 * server result to handler_getData, which runs on the main thread, swaps in the new list and binds
 * a fresh adapter. Tapping a row opens CostApplyDetailsActivity for a result. A RESULT_OK return
 * with the matching request code runs the same fetch again.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.adapter.Adapter_costApplyList;
import com.peltera.wqt.model.Model_cost;
import com.peltera.wqt.serverInterface.Server_cost;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class CostApply_underlingHistoryActivity extends AbstractHeadActivity{

	private ListView listView;
	private Adapter_costApplyList adapter_costApplyList;
	private ProgressDialog mProgressDialogGet;
	/**
	 * Sent with each opened record under the key "classSimpleName", so the details screen receives
	 * this screen's class name along with the record.
	 */
	private String classSimpleName = CostApply_underlingHistoryActivity.class.getSimpleName();
	private List<Model_cost> list_costApply = new LinkedList<Model_cost>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mProgressDialogGet = new ProgressDialog(this);
		mProgressDialogGet.setMessage(getResources().getText(R.string.getDataing));
		mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogGet.setCancelable(true);
        
        headLayoutInit();
        
        // No adapter is attached here. One is set only when handler_getData receives a non-empty
        // list, so there are no rows to click before data arrives.
        listView = (ListView)findViewById(R.id.cost_apply_underlinghistory_listview);
        //下级费用申请历史列表点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent _intent;
				Bundle _bundle;
				_intent = new Intent(CostApply_underlingHistoryActivity.this,CostApplyDetailsActivity.class);
				
				_bundle = new Bundle();
				_bundle.putString("classSimpleName", classSimpleName);
				// position indexes list_costApply, the list the current adapter was built from.
				_bundle.putSerializable(Model_cost.class.getSimpleName(), list_costApply.get(position));
				_intent.putExtras(_bundle);
				// MyConstant.REQUEST_CODE0 is the code onActivityResult checks before reloading;
				// launching with any other code would skip the reload.
				startActivityForResult(_intent, MyConstant.REQUEST_CODE0);
			}
        	
        });
        
        mProgressDialogGet.show();
        //员工费用申请历史列表
        MyConstant.EXECUTOR_SERVICE.submit(new Runnable_getData());
    }
    
    private void headLayoutInit(){
		textview_title.setText(R.string.underling_apply);
		bt_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CostApplyDetailsActivity returns RESULT_OK after 通过 or 不通过: reload the list.
		if (resultCode == RESULT_OK && requestCode == MyConstant.REQUEST_CODE0) {
			mProgressDialogGet.show();
			// The reload fetches the full list again rather than patching the changed row.
			MyConstant.EXECUTOR_SERVICE.submit(new Runnable_getData());
		}
	}

	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.cost_apply_underlinghistory);
		
	}
	
	private class Runnable_getData implements Runnable{
		@Override
		public void run() {
			Message msg = handler_getData.obtainMessage();
			try {
				// Returns the whole list at once. If a JSONException is thrown, msg.obj stays null
				// and the handler shows the no-data toast.
				msg.obj = Server_cost.Expense_GetByDepartmentLeaderId(BaseApp.instance.getUserModel().UserId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			handler_getData.sendMessage(msg);
		}
	}
	
	/**
	 * Built on the main thread during field setup, so handleMessage runs on the UI thread.
	 */
	private Handler handler_getData = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The field is replaced by each reply rather than appended to, so every fetch redraws
			// the list from scratch.
			list_costApply = (List<Model_cost>) msg.obj;
			if(list_costApply != null && list_costApply.size() != 0){
				// A new adapter for each non-empty reply ties the displayed rows to the newly
				// assigned list, which the click handler also reads.
				adapter_costApplyList = new Adapter_costApplyList(CostApply_underlingHistoryActivity.this, list_costApply);
				listView.setAdapter(adapter_costApplyList);
				listView.setCacheColorHint(0);
				listView.setTextFilterEnabled(true);
				adapter_costApplyList.notifyDataSetChanged();
			}else{
				Toast.makeText(CostApply_underlingHistoryActivity.this, getResources().getText(R.string.nodata), Toast.LENGTH_LONG).show();
			}
			// Runs in both branches, so the spinner closes even when there is no data.
			mProgressDialogGet.dismiss();
		}
	};

}
