/*
 * Shows the user accounts stored on one camera in three swipe-to-delete lists split by role, and
 * sends add, edit and delete requests for those accounts to the camera. The camera is taken from
 * the static arrays in IpcamClientActivity using the "camobj_index" extra. On creation the
 * activity registers for camera callbacks, starts a ten-second countdown dialog and asks the
 * camera for its user list. Replies arrive in onMsg, which either rebuilds the three lists or
 * reads the result of a change, then posts a message to mHandler; the handler closes the dialog
 * and either redraws the lists or shows a toast. Broadcasts with the ADD_USER, EDIT_USER or
 * DEL_USER action are turned into requests by UserBroadCastReceiver, and onStart fetches the list
 * again on return from the edit or add pages.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_USER_INFO2_RESP;
import com.p2p.USER_INFO;
import com.utility.Convert;

import obvarex.p2pipcam.adapter.UserListAdapter;
import obvarex.p2pipcam.db.DataBaseHelper;
import obvarex.p2pipcam.utils.ShowToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wansview.p2pwificam.client.R;

/**
 * Implementing CallbackService.IMsg lets camera messages reach onMsg while the activity is
 * registered. Registration happens in findView and is removed on the back key and in onDestroy.
 */
public class UserListActivity extends BaseActivity implements CallbackService.IMsg {

    /**
     * FAILED and SUCCESS are the message codes mHandler receives for the reply to a set-user
     * request. They must stay distinct from PARAMS (7), which triggers a redraw.
     */
    private final int FAILED = 0;
    private final int SUCCESS = 1;
    /**
     * nAddDel is compared with these values in findView: 1 shows the add button and 0 hides it.
     * Any other value leaves the button as the layout sets it.
     */
    public static final int AddDelEnabled = 1;
    public static final int AddDelDisEnabled = 0;
    /**
     * Stays -1 until getDataFromOther reads the extra. Values 0 to 99 index ms_arrCamObjs; values
     * from 100 up index ms_batteryCamObjs after subtracting 100.
     */
    private int m_curIndex = -1;
    /**
     * Stays null when the index matches neither array; onStart and findView check for this before
     * requesting the list.
     */
    private CamObj m_curCamObj = null;
    private String strDID = null;
    public int nAddDel = 0;

    public SwipeMenuListView admin_listview;

    /**
     * Each entry maps USER_NAME, USER_PWD, USER_ROLE and "user_uid" to strings. The adapters are
     * built over these same list objects, so clearing and refilling them in onMsg and then calling
     * notifyDataSetChanged is what updates the screen.
     */
    public List<Map<String, String>> adminList = new ArrayList<Map<String, String>>();
    public List<Map<String, String>> guestList = new ArrayList<Map<String, String>>();
    public List<Map<String, String>> viewerList = new ArrayList<Map<String, String>>();

    /**
     * Scratch maps that are rebuilt for every user read; only the lists keep the entries.
     */
    public Map<String, String> adminMap = null;
    public Map<String, String> guestMap = null;
    public Map<String, String> viewerMap = null;

    public UserListAdapter more_item_register_admin_adapter;
    public UserListAdapter more_item_register_guest_adapter;

    public UserBroadCastReceiver userBroadCastReceiver = null;

    public static final String CUR_USER_UID = "cur_user_uid";
    public static final String ADD_USER = "add_user";
    public static final String EDIT_USER = "edit_user";
    public static final String DEL_USER = "del_user";
    public static final String USER_ADD_DEL = "user_add_del";
    public int deviceType = 0;

    public static final String USER_NAME = "user_name";
    public static final String USER_PWD = "user_pwd";
    public static final String OLD_USER_NAME = "old_user_name";
    public static final String USER_POSITION = "user_position";
    public static final String USER_UID = "user_uid";
    public static final String USER_ROLE = "user_role";
    /**
     * userRole through userUid hold the last user read, either from a broadcast or from the loop
     * in onMsg. The SUCCESS branch of mHandler reads userName and userPwd from here when it
     * reports a current-user edit.
     */
    public int userRole = 0;
    public String userName = "";
    public String userPwd = "";
    public String olduserName = "";
    public int userPosition = 0;
    public int userUid = 0;
    public int totaluserCount = 0;
    public int curuserRoleId = 0;
    /**
     * Static, so it is shared by every instance. It is set to true before the edit or add page
     * opens, so the next onStart fetches the list again, and it is reset in onDestroy.
     */
    public static boolean isTurnOtherPage = false;
    public ProgressDialog user_progressDialog = null;

    public DataBaseHelper helper = null;
    /**
     * isEdit and isCurUser are set by an EDIT_USER broadcast and read in the SUCCESS branch, which
     * clears both after handling a current-user edit.
     */
    public boolean isEdit = false;
    public boolean isCurUser = false;
    /**
     * Id of the logged-in user. It comes from the list reply or the CUR_USER_UID extra, and admin
     * rows with this id cannot be deleted from the swipe menu.
     */
    public int nCurUserID = 0;
    /**
     * Admin rows whose "user_uid" equals this value cannot be deleted from the swipe menu.
     */
    public static final int ADMIN__UID = 10001;

    // 列出worker用户的帐号
    public LinearLayout operatorline;
    // 列出普通用户的帐号
    public LinearLayout viewerline;

    private ImageButton user_list_back;
    private ImageButton user_list_add = null;
    public SwipeMenuListView guest_listview;
    public SwipeMenuListView visitor_listview = null;
    public UserListAdapter more_item_register_visitor_adapter = null;
    /**
     * Redraw code. It is sent after each local change and once per user while onMsg rebuilds the
     * lists.
     */
    public static final int PARAMS = 7;

    /**
     * getDataFromOther must run before findView, because findView reads deviceType and nAddDel and
     * uses m_curCamObj to request the list.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromOther();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_list);
        findView();
    }

    protected void onStart() {
        super.onStart();
        // The null check keeps a repeated onStart from registering a second receiver. Senders must
        // hold FmallApplication.BROADCAST_PERMISSION.
        if (null == userBroadCastReceiver) {
            userBroadCastReceiver = new UserBroadCastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ADD_USER);
            intentFilter.addAction(EDIT_USER);
            intentFilter.addAction(DEL_USER);
            registerReceiver(userBroadCastReceiver, intentFilter, FmallApplication.BROADCAST_PERMISSION, null);
        }
        // On return from the edit or add page, restart the countdown and fetch the list again so
        // the rows match the camera.
        if (isTurnOtherPage && m_curCamObj != null) {
            mHandler.post(runnable);
            m_curCamObj.getUserInfo2();
        }
    }

    /**
     * A missing extra gives index 0. For example, index 102 selects ms_batteryCamObjs.get(2) when
     * that list has more than two entries; a negative index matches neither branch and leaves
     * m_curCamObj null.
     */
    public void getDataFromOther() {
        m_curIndex = getIntent().getIntExtra("camobj_index", 0);
        if (m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size() > m_curIndex)
            m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);

        if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > m_curIndex - 100)
            m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);

        if (m_curCamObj != null) {
            strDID = m_curCamObj.getDid();
            nAddDel = m_curCamObj.getnDelAdd();
            deviceType = m_curCamObj.getM_nDeviceType();
        }
    }

    /**
     * Unregister first so no reply reaches a finishing page, then trigger the back button's click
     * handler, which calls finish. Returning true consumes the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CallbackService.unregIMsg(UserListActivity.this);
            user_list_back.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void onDestroy() {
        // Resetting the static flag keeps a later instance from fetching in onStart before
        // anything has opened an edit page. Removing the runnable stops the countdown from
        // touching the dialog after destroy.
        isTurnOtherPage = false;
        if (null != userBroadCastReceiver) {
            unregisterReceiver(userBroadCastReceiver);
            userBroadCastReceiver = null;
        }
        CallbackService.unregIMsg(UserListActivity.this);
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Turns add, edit and delete broadcasts into setUserInfo2 requests to the current camera. The
     * second argument is 1 for add, 3 for edit and 2 for delete.
     */
    class UserBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Extras are read on every broadcast; a missing string extra yields null. The two ids
            // arrive as strings and are parsed, so a non-numeric value throws
            // NumberFormatException.
            userRole = intent.getIntExtra(USER_ROLE, 0);
            userName = intent.getStringExtra(USER_NAME);
            userPwd = intent.getStringExtra(USER_PWD);
            olduserName = intent.getStringExtra(OLD_USER_NAME);
            userPosition = intent.getIntExtra(USER_POSITION, 0);

            if (intent.getStringExtra(USER_UID) != null) {
                userUid = Integer.parseInt(intent.getStringExtra(USER_UID));
                System.out.println("userUid UserListActivity=" + userUid);
            }
            if (intent.getStringExtra(CUR_USER_UID) != null) {
                nCurUserID = Integer.parseInt(intent.getStringExtra(CUR_USER_UID));
                System.out.println("userUid UserListActivity=" + nCurUserID);
            }

            // Whatever the role, the add request sends user id 0. A role matching none of the
            // three constants sends nothing but still triggers the redraw.
            if (action.equals(ADD_USER)) {
                if (userRole == CamObj.X_ROLE_ID_ADMIN) {
                    adminMap = new HashMap<String, String>();
                    adminMap.put(USER_NAME, userName);
                    adminMap.put(USER_PWD, userPwd);
                    adminMap.put(USER_ROLE, "" + userRole);
                    m_curCamObj.setUserInfo2(1, 1, userName, userPwd, userRole, 0);
                    adminMap.put("user_uid", "" + userUid);
                }
                if (userRole == CamObj.X_ROLE_ID_GUEST) {
                    guestMap = new HashMap<String, String>();
                    guestMap.put(USER_NAME, userName);
                    guestMap.put(USER_PWD, userPwd);
                    guestMap.put(USER_ROLE, "" + userRole);
                    m_curCamObj.setUserInfo2(1, 1, userName, userPwd, userRole, 0);
                    guestMap.put("user_uid", "" + userUid);
                }
                if (userRole == CamObj.X_ROLE_ID_USER) {
                    viewerMap = new HashMap<String, String>();
                    viewerMap.put(USER_NAME, userName);
                    viewerMap.put(USER_PWD, userPwd);
                    viewerMap.put(USER_ROLE, "" + userRole);
                    m_curCamObj.setUserInfo2(1, 1, userName, userPwd, userRole, 0);
                    viewerMap.put("user_uid", "" + userUid);
                }
                mHandler.sendEmptyMessage(PARAMS);
            }
            // When the edited account is the logged-in one, the local database and the CamObj
            // credentials are updated before the request is sent. isCurUser then makes the SUCCESS
            // branch broadcast the new credentials and close the page.
            if (action.equals(EDIT_USER)) {
                isEdit = true;
                if (nCurUserID == userUid) {
                    isCurUser = true;
                    helper.updateCameraUser(m_curCamObj.getDid(), userName, userPwd);
                    m_curCamObj.setUser(userName);
                    m_curCamObj.setPwd(userPwd);
                    System.out.println("UserListActivity edituser userid:" + userUid + "-userName:" + userName);
                }
                if (userRole == CamObj.X_ROLE_ID_ADMIN) {
                    m_curCamObj.setUserInfo2(1, 3, userName, userPwd, userRole, userUid);
                }
                if (userRole == CamObj.X_ROLE_ID_GUEST) {
                    m_curCamObj.setUserInfo2(1, 3, userName, userPwd, userRole, userUid);
                }
                if (userRole == CamObj.X_ROLE_ID_USER) {
                    m_curCamObj.setUserInfo2(1, 3, userName, userPwd, userRole, userUid);
                }
                mHandler.sendEmptyMessage(PARAMS);
            }
            // The row is removed from its adapter at once, without waiting for the camera's reply.
            if (action.equals(DEL_USER)) {
                if (userRole == CamObj.X_ROLE_ID_ADMIN) {
                    m_curCamObj.setUserInfo2(1, 2, userName, userPwd, userRole, userUid);
                    more_item_register_admin_adapter.delUser(userName, userUid);
                }
                if (userRole == CamObj.X_ROLE_ID_USER) {
                    m_curCamObj.setUserInfo2(1, 2, userName, userPwd, userRole, userUid);
                    more_item_register_visitor_adapter.delUser(userName, userUid);
                }
                if (userRole == CamObj.X_ROLE_ID_GUEST) {
                    m_curCamObj.setUserInfo2(1, 2, userName, userPwd, userRole, userUid);
                    more_item_register_guest_adapter.delUser(userName, userUid);
                }
                mHandler.sendEmptyMessage(PARAMS);
            }
        }

    }

    /**
     * Seconds left on the countdown dialog. cancelDialog resets it to 10, and the runnable resets
     * it when the countdown reaches zero.
     */
    int count = 10;

    /**
     * Called for every reply handled by mHandler. It closes the dialog, cancels the pending
     * countdown tick and resets the counter for the next request.
     */
    public void cancelDialog(){
        if (user_progressDialog
                .isShowing() && user_progressDialog != null && !UserListActivity.this.isFinishing()) {
            user_progressDialog.dismiss();
        }
        mHandler.removeCallbacks(runnable);
        count = 10;
    }

    /**
     * Wires up the views, registers for callbacks, starts the countdown, requests the list and
     * sets the visibility rules that depend on deviceType and nAddDel.
     */
    public void findView() {
        helper = DataBaseHelper.getInstance(this);
        admin_listview = (SwipeMenuListView) findViewById(R.id.adminlistview);
        guest_listview = (SwipeMenuListView) findViewById(R.id.guestlistview);
        visitor_listview = (SwipeMenuListView) findViewById(R.id.visitorlistview);
        LinearLayout administratorline = (LinearLayout) findViewById(R.id.administratorline);

        // Registration comes before the request so the list reply cannot arrive unheard.
        CallbackService.regIMsg(UserListActivity.this);
        user_progressDialog = new ProgressDialog(this);
        // The first tick runs at once and shows the dialog with the full count.
        mHandler.post(runnable);// 开启计时
        if (m_curCamObj != null)
            m_curCamObj.getUserInfo2();
        // Each adapter wraps one shared list, so later changes to the list appear after
        // notifyDataSetChanged.
        more_item_register_admin_adapter = new UserListAdapter(UserListActivity.this, adminList);
        more_item_register_guest_adapter = new UserListAdapter(UserListActivity.this, guestList);
        more_item_register_visitor_adapter = new UserListAdapter(UserListActivity.this, viewerList);
        admin_listview.setAdapter(more_item_register_admin_adapter);
        guest_listview.setAdapter(more_item_register_guest_adapter);
        visitor_listview.setAdapter(more_item_register_visitor_adapter);
        more_item_register_admin_adapter.notifyDataSetChanged();

        // Passes the clicked row's values to EditUserActivity. Only the admin list also passes
        // CUR_USER_UID and device_type.
        admin_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent localIntent = new Intent(UserListActivity.this, EditUserActivity.class);
                isTurnOtherPage = true;
                localIntent.putExtra(USER_NAME, adminList.get(position).get(USER_NAME));
                localIntent.putExtra(USER_PWD, adminList.get(position).get(USER_PWD));
                localIntent.putExtra(USER_POSITION, position);
                localIntent.putExtra(USER_UID, "" + adminList.get(position).get("user_uid"));
                localIntent.putExtra(USER_ROLE, CamObj.X_ROLE_ID_ADMIN);
                localIntent.putExtra(CUR_USER_UID, "" + nCurUserID);
                localIntent.putExtra(USER_ADD_DEL, nAddDel);
                localIntent.putExtra("device_type", deviceType);
                startActivity(localIntent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        guest_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent localIntent = new Intent(UserListActivity.this, EditUserActivity.class);
                isTurnOtherPage = true;
                localIntent.putExtra(USER_NAME, guestList.get(position).get(USER_NAME));
                localIntent.putExtra(USER_PWD, guestList.get(position).get(USER_PWD));
                localIntent.putExtra(USER_POSITION, position);
                localIntent.putExtra(USER_UID, guestList.get(position).get("user_uid"));
                localIntent.putExtra(USER_ROLE, CamObj.X_ROLE_ID_GUEST);
                localIntent.putExtra(USER_ADD_DEL, nAddDel);
                startActivity(localIntent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            }
        });
        visitor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent localIntent = new Intent(UserListActivity.this, EditUserActivity.class);
                isTurnOtherPage = true;
                localIntent.putExtra(USER_NAME, viewerList.get(position).get(USER_NAME));
                localIntent.putExtra(USER_PWD, viewerList.get(position).get(USER_PWD));
                localIntent.putExtra(USER_POSITION, position);
                localIntent.putExtra(USER_UID, viewerList.get(position).get("user_uid"));
                localIntent.putExtra(USER_ROLE, CamObj.X_ROLE_ID_USER);
                localIntent.putExtra(USER_ADD_DEL, nAddDel);
                startActivity(localIntent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // One creator is shared by all three lists. Each row gets a single delete item, 80 dp
        // wide.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(80));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        admin_listview.setMenuCreator(creator);
        guest_listview.setMenuCreator(creator);
        visitor_listview.setMenuCreator(creator);

        // listener item click event
        admin_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                // Deletion is refused for the admin id 10001 and for the logged-in user; any other
                // admin row is deleted.
                if (Integer.parseInt(adminList.get(position).get("user_uid")) == ADMIN__UID
                        || Integer.parseInt(adminList.get(position).get("user_uid")) == nCurUserID) {
                    showToast(R.string.this_user_no_delete);
                } else {
                    deladminUser(position);
                }


            }
        });

        // Guest and visitor rows are deleted without the id check used for admins.
        guest_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                delguestUser(position);
            }
        });

        visitor_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                delviewerUser(position);
            }
        });

        user_list_back = (ImageButton) findViewById(R.id.user_list_back);
        user_list_add = (ImageButton) findViewById(R.id.user_list_add);
        user_list_back.setBackgroundColor(Color.TRANSPARENT);
        user_list_add.setBackgroundColor(Color.TRANSPARENT);
        user_list_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                finish();
            }
        });
        user_list_add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent localIntent = new Intent(UserListActivity.this, AddUserActivity.class);
                isTurnOtherPage = true;
                startActivity(localIntent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // 用于控制与添加删除无关的帐号显示
        operatorline = (LinearLayout) findViewById(R.id.operatorline);
        viewerline = (LinearLayout) findViewById(R.id.viewerline);

        // Device type 3 hides the add button and all three role sections. Otherwise the admin
        // section is shown, and the other two sections keep their layout visibility.
        if (deviceType == 3) {
            user_list_add.setVisibility(View.GONE);
            operatorline.setVisibility(View.GONE);
            viewerline.setVisibility(View.GONE);
            administratorline.setVisibility(View.GONE);
        } else {
            administratorline.setVisibility(View.VISIBLE);

            if (nAddDel == AddDelDisEnabled)
                user_list_add.setVisibility(View.GONE);
            else if (nAddDel == AddDelEnabled)
                user_list_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales by the screen density. For example, 80 dp at density 2.0 becomes 160 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                                               TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * position indexes adminList. The row's stored role and id go into a delete request (second
     * argument 2), then the row is removed through the adapter by name and id, and PARAMS redraws
     * the list.
     */
    public void deladminUser(int position) {
        m_curCamObj.setUserInfo2(1, 2, adminList.get(position).get(USER_NAME),
                adminList.get(position).get(USER_PWD), Integer.parseInt(adminList.get(position).get(USER_ROLE)),
                Integer.parseInt(adminList.get(position).get("user_uid")));
        more_item_register_admin_adapter.delUser(adminList.get(position).get(USER_NAME), Integer.parseInt(adminList.get(position).get("user_uid")));
        mHandler.sendEmptyMessage(PARAMS);
    }

    /**
     * Same steps as deladminUser, applied to guestList and its adapter.
     */
    public void delguestUser(int position) {
        m_curCamObj.setUserInfo2(1, 2, guestList.get(position).get(USER_NAME),
                guestList.get(position).get(USER_PWD), Integer.parseInt(guestList.get(position).get(USER_ROLE)), Integer.parseInt(guestList.get(position).get("user_uid")));
        more_item_register_guest_adapter.delUser(guestList.get(position).get(USER_NAME), Integer.parseInt(guestList.get(position).get("user_uid")));

        mHandler.sendEmptyMessage(PARAMS);
    }

    /**
     * Same steps as deladminUser, applied to viewerList and its adapter.
     */
    public void delviewerUser(int position) {
        m_curCamObj.setUserInfo2(1, 2, viewerList.get(position).get(USER_NAME),
                viewerList.get(position).get(USER_PWD),
                Integer.parseInt(viewerList.get(position).get(USER_ROLE)), Integer.parseInt(viewerList.get(position).get("user_uid")));
        more_item_register_visitor_adapter.delUser(viewerList.get(position).get(USER_NAME), Integer.parseInt(viewerList.get(position).get("user_uid")));

        mHandler.sendEmptyMessage(PARAMS);
    }

    /**
     * Replies for other cameras are ignored. Results are handed to mHandler, so dialogs and toasts
     * are handled there rather than in this callback.
     */
    @Override
    public void onMsg(String did, int msgId, byte[] param, int len, int extra) {

        if (did == null || !strDID.equals(did))
            return;
        // user list response
        if (msgId == 325) {
            // The reply gives the user count, the current role and the current user id, followed
            // by one entry per user. The loop reads totaluserCount entries from that array.
            MSG_GET_USER_INFO2_RESP user_info = new MSG_GET_USER_INFO2_RESP(param);
            totaluserCount = user_info.getnUserNum();
            curuserRoleId = user_info.getnCurRoleID();
            nCurUserID = user_info.getnCurUserID();
            System.out.println("curuserRoleId=" + curuserRoleId + ",totaluserCount=" + totaluserCount + ",pDid=" + did);
            USER_INFO[] userinfos = user_info.getArrUserInfo();
            // Clearing first means each reply replaces the lists rather than adding to them.
            if (null != adminList) {
                adminList.clear();
            }
            if (null != viewerList) {
                viewerList.clear();
            }
            if (null != guestList) {
                guestList.clear();
            }
            for (int i = 0; i < totaluserCount; i++) {
                userName = userinfos[i].getUserName();
                userPwd = userinfos[i].getUserPwd();
                userRole = userinfos[i].getnUserRoleID();
                userUid = userinfos[i].getnUserID();
                // Each user goes into the list for its role; a role matching none of the three
                // constants is not shown.
                if (userRole == CamObj.X_ROLE_ID_ADMIN) {
                    adminMap = new HashMap<String, String>();
                    adminMap.put(USER_NAME, userName);
                    adminMap.put(USER_PWD, userPwd);
                    adminMap.put(USER_ROLE, "" + CamObj.X_ROLE_ID_ADMIN);
                    adminMap.put(USER_ROLE, "" + userRole);
                    adminMap.put("user_uid", "" + userUid);
                    adminMap.put("cur_user_uid", "" + nCurUserID);
                    adminList.add(adminMap);
                }
                if (userRole == CamObj.X_ROLE_ID_GUEST) {
                    guestMap = new HashMap<String, String>();
                    guestMap.put(USER_NAME, userName);
                    guestMap.put(USER_PWD, userPwd);
                    guestMap.put("user_uid", "" + userUid);
                    guestMap.put(USER_ROLE, "" + CamObj.X_ROLE_ID_GUEST);
                    guestMap.put(USER_ROLE, "" + userRole);

                    guestList.add(guestMap);
                }
                if (userRole == CamObj.X_ROLE_ID_USER) {
                    viewerMap = new HashMap<String, String>();
                    viewerMap.put(USER_NAME, userName);
                    viewerMap.put(USER_PWD, userPwd);
                    viewerMap.put("user_uid", "" + userUid);
                    viewerMap.put(USER_ROLE, "" + userRole);
                    viewerMap.put(USER_ROLE, "" + CamObj.X_ROLE_ID_USER);
                    viewerList.add(viewerMap);
                }
                // PARAMS is sent once per user, so the lists are redrawn as they fill. A reply
                // with zero users sends none, and the countdown keeps running until it times out.
                mHandler.sendEmptyMessage(PARAMS);
                System.out.println("totalUserNum=" + totaluserCount + ",userName=" + userName + "-userRoleId=" + userRole + "-userId=" + userUid);
            }
        }
        // set user response
        if (msgId == 327) {
            // Reply layout: byte 0 is the result, byte 1 the user count, byte 2 the code, and four
            // little-endian bytes from offset 16 the user id. For example, bytes 05 00 00 00 at
            // offset 16 give userUid 5.
            byte[] return_result = new byte[1];
            byte[] nopUserNum = new byte[1];
            byte[] nopCode = new byte[1];
            byte[] nUserID = new byte[4];
            System.arraycopy(param, 0, return_result, 0, return_result.length);
            System.arraycopy(param, 1, nopUserNum, 0, nopUserNum.length);
            System.arraycopy(param, 2, nopCode, 0, nopCode.length);
            System.arraycopy(param, 4 + 12, nUserID, 0, nUserID.length);

            int result = Integer.valueOf(Convert
                    .byteArrayToInt_Little(return_result));
            int numActions = Integer
                    .valueOf(Convert.byteArrayToInt_Little(nopUserNum));
            int code = Integer.valueOf(Convert.byteArrayToInt_Little(nopCode));
            userUid = Integer
                    .valueOf(Convert.byteArrayToInt_Little(nUserID));

            System.out.println("SEP2P_MSG_SET_USER_INFO2_RESP return_result=" + result + ",nopUserNum=" + numActions + ",nopCode=" + code + ",nUserID[0]=" + userUid);
            // A result of 0 reports success; any other value reports failure.
            if (null != param) {
                if (result == 0) {
                    mHandler.sendEmptyMessage(SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(FAILED);
                }
            }
        }
    }

    /**
     * Each tick sets the message to the seconds left, shows the dialog, schedules itself one
     * second later and decrements count. Starting at 10, the tenth tick shows "(1...)" and brings
     * count to 0, which dismisses the dialog, stops the ticks, resets count to 10 and shows the
     * failure toast. A reply that arrives earlier calls cancelDialog, which removes the pending
     * tick.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            user_progressDialog.setMessage(getResources().getString(
                    R.string.user_getparams)
                    + "(" + count + getResources().getString(R.string.str_second) + ")");
            user_progressDialog.show();
            mHandler.postDelayed(runnable, 1000);
            count--;
            if (count <= 0) {
                if (user_progressDialog
                        .isShowing() && user_progressDialog != null && !UserListActivity.this.isFinishing()) {
                    user_progressDialog.dismiss();
                    mHandler.removeCallbacks(runnable);
                    count = 10;
                }
                ShowToastUtil.showToast(UserListActivity.this,
                        getResources().getString(R.string.user_getparams_failed));
            }

        }
    };

    /**
     * Created on the thread that builds the activity, so dialogs, toasts and list redraws run
     * there even when onMsg posts from elsewhere.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FAILED:
                    cancelDialog();
                    showToast(R.string.user_set_failed);
                    break;

                case SUCCESS:
                    cancelDialog();
                    // After the logged-in user's own account is edited, the new credentials are
                    // broadcast with option 3 and the camera index, posted one millisecond later.
                    // A "myback" broadcast is also sent and the page closes, since its saved login
                    // no longer matches.
                    if (isEdit) {
                        if (isCurUser) {
                            System.out.println("UserListActivity edit curuser");
                            final Intent sameintent = new Intent("object.ipcam.client.camerainforeceiver");
                            sameintent.setPackage(getPackageName());
                            sameintent.putExtra("cameraid", m_curCamObj.getDid());
                            sameintent.putExtra("camera_user", userName);
                            sameintent.putExtra("camera_pwd", userPwd);
                            sameintent.putExtra("camera_old_id", m_curCamObj.getDid());
                            sameintent.putExtra("camera_option", 3);
                            sameintent.putExtra("camobj_index", m_curIndex);
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    sendBroadcast(sameintent);
                                }
                            }, 1);
                            Intent broadCast = new Intent("myback");
                            sendBroadcast(broadCast);
                            finish();
                            isEdit = false;
                            isCurUser = false;
                        }
                    }
                    // The success text depends on whether the camera's product series string is
                    // "L".
                    if (m_curCamObj.getProductSeriesStr().equals("L"))
                        showToast(R.string.user_set_success);
                    else {
                        System.out.println("UserListActivity size=" + (adminList.size() + viewerList.size() + guestList.size()));
                        showToast(R.string.m_user_setting_success);
                    }
                    break;
                // Each list is resized to its full content height and then notified, so the three
                // lists together show every row.
                case PARAMS:
                    cancelDialog();
                    UserListActivity.this.setListViewHeightBasedOnChildren(more_item_register_admin_adapter, admin_listview);
                    more_item_register_admin_adapter.notifyDataSetChanged();
                    UserListActivity.this.setListViewHeightBasedOnChildren(more_item_register_guest_adapter, guest_listview);
                    more_item_register_guest_adapter.notifyDataSetChanged();
                    UserListActivity.this.setListViewHeightBasedOnChildren(more_item_register_visitor_adapter, visitor_listview);
                    more_item_register_visitor_adapter.notifyDataSetChanged();

                    System.out.println("userListActivity nCurUserID=" + nCurUserID + "-userUid" + userUid);

                    break;
            }
        }
    };

    /**
     * Measures every row with an unspecified size and adds the row heights plus one divider
     * between each pair of rows. For example, three 120 px rows with a 2 px divider give 360 + 2 ×
     * 2 = 364 px. The margins are set to 10 px, and the cast requires the list's layout params to
     * be MarginLayoutParams.
     */
    public void setListViewHeightBasedOnChildren(UserListAdapter listAdapter, SwipeMenuListView listView) {
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        ViewGroup.MarginLayoutParams ml = (ViewGroup.MarginLayoutParams) params;
        ml.setMargins(10, 10, 10, 10); // value means Pixels
        listView.setLayoutParams(params);
    }

}
