/*
 * Shows the company's contact list. onCreate sets up the header and a progress dialog, then
 * dataInit fetches the account's contacts on a background thread, sorts them and posts them to
 * handler_getContacts on the main thread. That handler fills the ListView, and only then installs
 * a scroll listener that shows, in an overlay, the first character of the pinyin string for the
 * middle visible row. list_userModel is shared by the worker, the handler and the scroll listener.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.adapter.Adapter_companyContacts;
import com.peltera.wqt.adapter.OnScrollListener_charHint;
import com.peltera.wqt.model.Model_user;
import com.peltera.wqt.serverInterface.Server_user;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyComparator;
import com.peltera.wqt.util.Util_pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompanyContactsActivity extends AbstractHeadActivity {
	
	private Adapter_companyContacts contactsList_adapter;
	
	/**
	 * The scroll listener reads this list by position, so it must hold the same items, in the same
	 * order, as the adapter shows.
	 */
	private List<Model_user> list_userModel = new ArrayList<Model_user>();
	private ListView listView;
	
	private ProgressDialog mProgressDialogGet = null;
	private TextView tv_charHintOverLay;
	//--滚动显示字母提示---> > > > > > > > > > > > > > > > > > > > > > > > > > > > > > > >
	private Handler handler_charHint = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// A message with what 1 hides the overlay, and other codes are ignored. This handler
			// is handed to OnScrollListener_charHint below.
			if(msg.what == 1){
				tv_charHintOverLay.setVisibility(View.GONE);
			}
		};
	};
	private void setOnScrollListener_charHint(){
		tv_charHintOverLay = OnScrollListener_charHint.getcharTextOverLay(this);
		listView.setOnScrollListener(new OnScrollListener_charHint(handler_charHint,this) {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Picks the row in the middle of the visible window. For example, first 10 with 7
				// visible gives 10 + 3 = 13.
				int currentItemIndex = firstVisibleItem + ((visibleItemCount)/2 ) ;
				String ch = Util_pinyin.getPingYin(list_userModel.get(currentItemIndex).UserName);
				
				// Only the first character of the converted name is shown, so the overlay works as
				// an index letter.
				tv_charHintOverLay.setText( ch.substring(0,1) );
				
			}
		});
	}
	//--滚动显示字母提示----< < < < < < < < < < < < < < < < < < < < < < < < < < < < < < <
	//数据获取
	private Handler handler_getContacts = new Handler(){
		public void handleMessage(android.os.Message msg) {
			list_userModel = (List<Model_user>) msg.obj;
			// A null or empty list ends in the no-data toast and leaves the list view without an
			// adapter.
			if(list_userModel == null || list_userModel.size() == 0){
				Toast.makeText(CompanyContactsActivity.this, getResources().getText(R.string.nodata), Toast.LENGTH_LONG).show();
			}else{
				contactsList_adapter = new Adapter_companyContacts(CompanyContactsActivity.this, list_userModel);
				listView.setAdapter(contactsList_adapter);
				// A zero cache colour hint lets the list background show through while scrolling.
				listView.setCacheColorHint(0);
				listView.setTextFilterEnabled(true);
				
				// The listener is installed only once there are rows, because onScroll looks up
				// list_userModel by position.
				setOnScrollListener_charHint();
			}
			// The dialog is dismissed on both branches, so the spinner goes away whatever the load
			// returned.
			mProgressDialogGet.dismiss();
		};
	};


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog must exist before dataInit, which shows it. The list view must be found
		// before the handler can receive data.
		mProgressDialogGet = new ProgressDialog(this);
		mProgressDialogGet.setMessage(getResources().getText(
				R.string.getDataing));
		mProgressDialogGet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogGet.setCancelable(true);
		
		headLayoutInit();
		listView = (ListView) findViewById(R.id.company_contacts_lv);
		dataInit();
		
	}
	
	private void dataInit() {
		mProgressDialogGet.show();
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler_getContacts.obtainMessage();
				try{
					// Contacts are fetched for the logged-in user's account. An exception is only
					// printed and leaves list_userModel as it was.
					list_userModel = Server_user.getCompanyContacts(BaseApp.instance.getUserModel().AccountID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The list is sorted on the worker, so the adapter gets it in
				// comparator_companyContact order, the same order the scroll hint reads.
				Collections.sort(list_userModel, MyComparator.comparator_companyContact);
				msg.obj = list_userModel;
				// Posting through the handler moves the result to the thread that created the
				// handler, where views may be touched.
				handler_getContacts.sendMessage(msg);
			}
		}).start();
	}
	private void headLayoutInit() {
		 textview_title.setText(R.string.company_contacts);
		 bt_left.setText(R.string.app_back);
		 bt_left.setVisibility(View.VISIBLE);
		 bt_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.company_contacts);
	}
}
