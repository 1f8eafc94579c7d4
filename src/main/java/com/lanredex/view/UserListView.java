/*
 * Shows the stored login users from Users.getUserList in a UserListAdapter and returns the chosen
 * user's name and password through UserListCallback. Deleting a user removes it from storage as
 * well as from the list. Deleting the last one reports two empty strings and closes the view.
 */
package com.lanredex.view;

import android.content.Context;
import android.widget.ListView;

import com.lanredex.EnumDT;
import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.GMAPI;
import com.lanredex.sdk.Users;

import java.util.List;
import java.util.Map;

public class UserListView extends SDKBaseView {
    private GMAPI _gmapi;
    private GMDialog _dialog;
    private UserListAdapter _adapter;
    private GMInterface.UserListCallback _cb;

    public UserListView(Context mContext, GMInterface.UserListCallback cb) {
        // Back, the close button and tapping outside the panel are all enabled.
        super(mContext, "sdk_userlistview", true, true, true);
        super.show();

        this._cb = cb;

        _dialog = new GMDialog(mContext);
        _gmapi = new GMAPI(mContext);

        InitControl();
    }

    private void InitControl() {
        final Users users = new Users(mContext);
        final List<Map<String, String>> _list = users.getUserList(EnumDT.ENUserType.UserLogin.index, 10);

        ListView listView = (ListView) _view.findViewById(Res.Id(mContext, "listviewdata"));
        _adapter = new UserListAdapter(_list, new UserListAdapter.OnClickListener() {
            @Override
            public void onDelClick(int position, Map<String, String> _user) {
                users.deleteUserLogin(_user.get("UserName"));
                // The adapter has already removed the row before this callback, so a count of 0
                // means the deleted user was the last one.
                if (_adapter.getCount() == 0) {
                    _cb.onSuccess("", "");
                    close();
                }
            }

            @Override
            public void onItemClick(int position, Map<String, String> _user) {
                // Tapping a name reports that user and closes only this view, leaving earlier
                // views in the stack.
                _cb.onSuccess(_user.get("UserName").toString(), _user.get("Password"));
                close();
            }
        });
        listView.setAdapter(_adapter);
    }
}
