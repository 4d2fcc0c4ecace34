/*
 * Changes the user's password. Saving checks that all three fields are filled and that the new
 * password matches its confirmation. Password_Edit then runs on MyConstant.EXECUTOR_SERVICE, and
 * its integer result goes through handler_edit. Code 1 opens SettingActivity and closes this
 * screen, 10 means the user does not exist, 20 means a wrong old password, and any other code
 * shows a general failure.
 */
package com.peltera.wqt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.serverInterface.Server_settings;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;

public class PasswordEditActivity extends AbstractHeadActivity {

    private EditText editTextPwdOld;
    private EditText editTextPwdNew;
    private EditText editTextPwdConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textview_title.setText(R.string.password_edit);
        bt_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        // The inherited right title button serves as the save button.
        bt_right.setText(R.string.password_save);
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setOnClickListener(new View.OnClickListener()
        {
            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                // 1.判断所填信息是否完整
                // 2.判断两次密码是否一致
                // 3.更新数据后返回设置页面
                String oldPwd = editTextPwdOld.getText().toString().trim();
                // All three fields are trimmed, so spaces-only input counts as empty, and
                // surrounding spaces are removed from the passwords that get sent.
                String newPwd = editTextPwdNew.getText().toString().trim();
                String newPwd_confirm = editTextPwdConfirm.getText().toString().trim();
                if (oldPwd.equals("") || newPwd.equals("") || newPwd_confirm.equals(""))
                {
                    Toast.makeText(PasswordEditActivity.this,
                            R.string.password_InfoMust, 3000).show();
                }
                else
                {
                    // The comparison uses the trimmed values, so "abc " and "abc" match.
                    if (!newPwd.equals(newPwd_confirm))
                    {
                        Toast.makeText(PasswordEditActivity.this,
                                R.string.password_Inconsistent, 3000).show();
                    }
                    else
                    {
                        // 修改密码, on the executor; handler_edit shows the result
                        MyConstant.EXECUTOR_SERVICE.execute(new Runnable()
                        {
                            @Override
                            public void run() {
                                Message msg = handler_edit.obtainMessage();
                                // The server's result code travels in arg1 to the main thread.
                                msg.arg1 = Server_settings.Password_Edit(
                                        BaseApp.instance.getUserModel().UserId, oldPwd, newPwd);
                                handler_edit.sendMessage(msg);
                            }
                        });
                    }
                }
            }
        });

        // Looking the fields up after setting the listeners is fine, because a click can only
        // happen after onCreate has finished.
        this.editTextPwdOld = (EditText) findViewById(R.id.password_old_edittext);
        this.editTextPwdNew = (EditText) findViewById(R.id.password_new_edittext);
        this.editTextPwdConfirm = (EditText) findViewById(R.id.password_confirm_edittext);
    }

    private Handler handler_edit = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            int intResult = msg.arg1;
            // Codes are checked in the order 10, 20, 1; anything else falls to the failure toast.
            if (intResult == 10)
            {
                Toast.makeText(PasswordEditActivity.this,
                        R.string.password_UserNotExists, 3000).show();
            }
            else if (intResult == 20)
            {
                Toast.makeText(PasswordEditActivity.this, R.string.password_OldPwdErr,
                        3000).show();
            }
            else if (intResult == 1)
            {
                Toast.makeText(PasswordEditActivity.this, R.string.password_Edit_Success,
                        3000).show();
                // Opens a new SettingActivity instead of returning a result to the caller.
                Intent _intent = new Intent(PasswordEditActivity.this,
                        SettingActivity.class);
                startActivity(_intent);
                finish();
            }
            else
            {
                Toast.makeText(PasswordEditActivity.this, R.string.password_Edit_Fall,
                        3000).show();
            }
        }
    };

    @Override
    protected void setContentViewServer() {
        setContentView(R.layout.passwordedit);
    }

}
