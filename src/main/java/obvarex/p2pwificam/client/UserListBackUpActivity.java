/*
 * Shows a camera's user accounts in three swipe lists grouped by role, and keeps them in step with
 * the camera. On create it finds the camera from an index extra, registers for SDK callbacks and
 * asks for user info. The reply, handled in onMsg, fills the admin, guest and viewer lists of
 * string maps and posts messages to mHandler, which resizes each list and shows result toasts. Row
 * taps open the edit screen with that row's data, and swipe-delete sends a removal to the camera
 * before dropping the row locally. Add, edit and delete broadcasts write their extras into shared
 * fields, send the matching request and update the lists, and set replies report success or fill
 * in a new user's id.
 */
package obvarex.p2pwificam.client;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wansview.p2pwificam.client.R;

/**
 * Gets camera messages through onMsg while registered with CallbackService, which lasts from
 * findView until onDestroy or the back key unregisters it.
 */
public class UserListBackUpActivity extends BaseActivity implements CallbackService.IMsg{

    private ImageButton user_list_back;
    private ImageButton user_list_add = null;
    public SwipeMenuListView admin_listview;
    public SwipeMenuListView guest_listview;
    public SwipeMenuListView visitor_listview = null;

    public UserListAdapter more_item_register_admin_adapter;
    public UserListAdapter more_item_register_guest_adapter;
    public UserListAdapter more_item_register_visitor_adapter = null;

    /**
     * Message codes that onMsg posts to mHandler to choose a toast. PARAMS is declared but the
     * handler has no case for it.
     */
    private final int FAILED = 0, SUCCESS = 1, PARAMS = 2;


    ///这里是从添加用户Activity传过来的参数

    public int userRole = 0;
    /**
     * Broadcast actions the receiver registered in onStart listens for. Each action picks one
     * branch of onReceive.
     */
    public static final String ADD_USER = "add_user";
    public static final String DEL_USER = "del_user";
    public static final String EDIT_USER = "edit_user";
    /**
     * Shared scratch state. The receiver writes it from intent extras and onMsg overwrites it
     * while parsing user info, so after either one runs these fields hold the last user handled.
     */
    public String userName = "";
    public String userPwd = "";
    public String olduserName = "";
    public int userPosition = 0;
    public int userUid = 0;
    public int totaluserCount;
    public int curuserRoleId;

    /**
     * Refresh codes for mHandler, one per role list. They are distinct from FAILED and SUCCESS (0
     * and 1), so the handler's switch can tell the two kinds apart.
     */
    public static final int ADMIN_PARAMS = 8, GUEST_PARAMS = 9, USER_PARAMS = 10;

    /**
     * These keys are used both as intent extra names and as the keys of each list row map. In the
     * maps, role and uid are stored as decimal strings and parsed back with Integer.parseInt when
     * a row is deleted.
     */
    public static final String USER_NAME = "user_name";
    public static final String USER_PWD = "user_pwd";
    public static final String USER_ROLE = "user_role";
    public static final String OLD_USER_NAME = "old_user_name";
    public static final String USER_POSITION = "user_position";
    public static final String USER_UID = "user_uid";

    /**
     * Index of the camera in IpcamClientActivity's static lists. Values 0 to 99 select
     * ms_arrCamObjs and values of 100 or more select ms_batteryCamObjs at index minus 100.
     */
    private int m_curIndex = -1;
    private CamObj m_curCamObj = null;
    /**
     * Device id of the current camera. onMsg compares each incoming did against it to drop
     * messages from other cameras.
     */
    private String strDID = null;

    ///用户列表
    public List<Map<String, String>> adminList = new ArrayList<>();
    /**
     * Each row is a map keyed by the USER_ constants. The adapters wrap these same list objects,
     * so list positions and adapter positions match.
     */
    public List<Map<String, String>> guestList = new ArrayList<>();
    public List<Map<String, String>> viewerList = new ArrayList<>();
    /**
     * The map built most recently for each role. A set reply with op code 1 writes the
     * camera-assigned uid into the one that matches userRole, and that map is the same object
     * added to the list.
     */
    public Map<String, String> adminMap = null;
    public Map<String, String> guestMap = null;
    public Map<String, String> viewerMap = null;

    /**
     * Null whenever no receiver is registered. onStart tests it to avoid registering twice, and
     * onDestroy clears it after unregistering.
     */
    public UserBroadCastReceiver userBroadCastReceiver = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getDataFromOther must run before findView, because findView uses m_curCamObj to request
        // the user list.
        super.onCreate(savedInstanceState);
        System.out.println("onCreate");
        getDataFromOther();
        // Android requires window features to be requested before setContentView, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_list);
        findView();
    }

    @Override
    protected void onStart() {
        System.out.println("onStart");
        super.onStart();
        // The null check means a stop and restart does not register a second receiver for the same
        // actions.
        if (userBroadCastReceiver == null) {
            userBroadCastReceiver = new UserBroadCastReceiver();//动态注册
            IntentFilter filter = new IntentFilter();
            filter.addAction(ADD_USER);
            filter.addAction(EDIT_USER);
            filter.addAction(DEL_USER);
            // Registering with a broadcast permission means only senders that hold
            // FmallApplication.BROADCAST_PERMISSION can deliver these actions here.
            this.registerReceiver(userBroadCastReceiver, filter, FmallApplication.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Turns the camobj_index extra into m_curCamObj and strDID. The extra defaults to 0 when
     * absent.
     */
    public void getDataFromOther() {
        m_curIndex = getIntent().getIntExtra("camobj_index", 0);
        // For example, index 3 picks ms_arrCamObjs.get(3), while index 103 fails this test and is
        // picked up below as ms_batteryCamObjs.get(3).
        if (m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
            m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
        }
        if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
            m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
        }
        // If neither list yields a camera, m_curCamObj and strDID stay null.
        if (m_curCamObj != null) {
            strDID = m_curCamObj.getDid();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onStart and also drops the CallbackService
        // registration, so no camera messages arrive after destruction.
        if (userBroadCastReceiver != null) {
            unregisterReceiver(userBroadCastReceiver);
            userBroadCastReceiver = null;
        }
        CallbackService.unregIMsg(UserListBackUpActivity.this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back unregisters from CallbackService and then reuses the back button's click handler,
        // which finishes the activity. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CallbackService.unregIMsg(UserListBackUpActivity.this);
            user_list_back.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Wires the views to the data. It binds three swipe lists to adapters over the role lists,
     * sends the user-info request, and installs the click handlers for rows, swipe-delete, back
     * and add.
     */
    public void findView() {
        admin_listview = (SwipeMenuListView) findViewById(R.id.adminlistview);
        guest_listview = (SwipeMenuListView) findViewById(R.id.guestlistview);
        visitor_listview = (SwipeMenuListView) findViewById(R.id.visitorlistview);
        // Registration comes before getUserInfo2 so that the reply can reach onMsg once it is
        // dispatched.
        CallbackService.regIMsg(UserListBackUpActivity.this);
        if (m_curCamObj != null) {
            m_curCamObj.getUserInfo2();
        }
        // Each adapter holds the list object itself. Adding or removing rows in adminList,
        // guestList or viewerList followed by notifyDataSetChanged is what updates the screen.
        more_item_register_admin_adapter = new UserListAdapter(this, adminList);
        more_item_register_guest_adapter = new UserListAdapter(this, guestList);
        more_item_register_visitor_adapter = new UserListAdapter(this, viewerList);
        admin_listview.setAdapter(more_item_register_admin_adapter);
        guest_listview.setAdapter(more_item_register_guest_adapter);
        visitor_listview.setAdapter(more_item_register_visitor_adapter);
        // A tap opens EditUserActivity with the tapped row's name, password, position and uid,
        // plus the camera index and a fixed admin role. The guest and viewer handlers below differ
        // only in the list and role they use.
        admin_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(UserListBackUpActivity.this, EditUserActivity.class);
                intent.putExtra(USER_NAME, adminList.get(i).get(USER_NAME));
                intent.putExtra(USER_PWD, adminList.get(i).get(USER_PWD));
                intent.putExtra(USER_POSITION, i);
                intent.putExtra("camobj_index", m_curIndex);
                // The uid extra is sent as a String in all three handlers. The receiver later
                // reads it with getStringExtra and parses it with Integer.parseInt.
                intent.putExtra(USER_UID, "" + adminList.get(i).get(USER_UID));
                intent.putExtra(USER_ROLE, CamObj.X_ROLE_ID_ADMIN);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        guest_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(UserListBackUpActivity.this, EditUserActivity.class);
                intent.putExtra(USER_NAME, guestList.get(i).get(USER_NAME));
                intent.putExtra(USER_PWD, guestList.get(i).get(USER_PWD));
                intent.putExtra(USER_POSITION, i);
                intent.putExtra(USER_UID, guestList.get(i).get(USER_UID));
                intent.putExtra("camobj_index", m_curIndex);
                System.out.println("guestList userID=" + guestList.get(i).get(USER_UID));
                intent.putExtra(USER_ROLE, CamObj.X_ROLE_ID_GUEST);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        visitor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(UserListBackUpActivity.this, EditUserActivity.class);
                intent.putExtra(USER_NAME, viewerList.get(i).get(USER_NAME));
                intent.putExtra(USER_PWD, viewerList.get(i).get(USER_PWD));
                intent.putExtra(USER_POSITION, i);
                intent.putExtra(USER_UID, viewerList.get(i).get(USER_UID));
                intent.putExtra("camobj_index", m_curIndex);
                intent.putExtra(USER_ROLE, CamObj.X_ROLE_ID_USER);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Builds one red delete item, 80dp wide, for each swiped row. The same creator instance is
        // shared by all three lists.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // Converted to pixels for the current screen. At a density of 2.0 this gives 160
                // pixels.
                deleteItem.setWidth(dp2px(80));
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        admin_listview.setMenuCreator(creator);
        guest_listview.setMenuCreator(creator);
        visitor_listview.setMenuCreator(creator);
        // listener item click event
        admin_listview
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu,
                                                int index) {
                        // The swiped row's position goes straight to deladminUser, which contacts
                        // the camera and removes the row.
                        deladminUser(position);
                    }
                });
        guest_listview
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu,
                                                int index) {
                        delguestUser(position);
                    }
                });
        visitor_listview
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu,
                                                int index) {
                        delviewerUser(position);

                    }
                });
        user_list_back = (ImageButton) this.findViewById(R.id.user_list_back);
        user_list_add = (ImageButton) this.findViewById(R.id.user_list_add);
        user_list_back.setBackgroundColor(Color.TRANSPARENT);
        user_list_add.setBackgroundColor(Color.TRANSPARENT);
        // Finishing is the only action here. onKeyDown also routes the hardware back key through
        // this handler.
        user_list_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserListBackUpActivity.this.finish();
            }
        });
        user_list_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AddUserActivity without passing any extras.
                Intent intent = new Intent(UserListBackUpActivity.this, AddUserActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Appends map to list only if the total user count is below 8 and all three adapter checks
     * pass against the name in str. Otherwise nothing changes.
     */
    public void isAddUser(String str, List<Map<String, String>> list, Map<String, String> map, UserListAdapter adapter) {
        // For example, with 3 admins, 3 guests and 2 viewers the total is 8, so the method returns
        // and the new row is not shown.
        if(adminList.size()+guestList.size()+viewerList.size()>=8){
            return;
        }
        // Each list is checked through the adapter that was passed in. The row is added only when
        // all three checks return true.
        if (adapter.addSameUserCompareAdminList(str, adminList) && adapter.addSameUserCompareGuestList(str, guestList)
                && adapter.addSameUserCompareVisitorList(str, viewerList)) {
            list.add(map);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts density-independent pixels to pixels using the current display metrics. The cast
     * drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Asks for confirmation before removing an admin row. The left (cancel) button only dismisses,
     * and the right (ok) button deletes the row and then dismisses.
     */
    public void showDelAdminSureDialog(final int position) {
        NewOrderDialog.show(this, getResources().getString(R.string.delete),
                getResources().getString(R.string.del_alert), getResources().getString(R.string.str_cancel), getResources().getString(R.string.str_ok), new OnDialogBtnClickListener() {
                    @Override
                    public void onLeftClick() {
                        NewOrderDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        deladminUser(position);
                        NewOrderDialog.dismiss();
                    }
                });
    }

    /**
     * Same confirmation flow as the admin dialog, but it calls delguestUser.
     */
    public void showDelGuestSureDialog(final int position) {
        NewOrderDialog.show(this, getResources().getString(R.string.delete),
                getResources().getString(R.string.del_alert), getResources().getString(R.string.str_cancel), getResources().getString(R.string.str_ok), new OnDialogBtnClickListener() {
                    @Override
                    public void onLeftClick() {
                        NewOrderDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        delguestUser(position);
                        NewOrderDialog.dismiss();
                    }
                });
    }

    /**
     * Same confirmation flow as the admin dialog, but it calls delviewerUser.
     */
    public void showDelVisitorSureDialog(final int position) {
        NewOrderDialog.show(this, getResources().getString(R.string.delete),
                getResources().getString(R.string.del_alert), getResources().getString(R.string.str_cancel), getResources().getString(R.string.str_ok), new OnDialogBtnClickListener() {
                    @Override
                    public void onLeftClick() {
                        NewOrderDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        delviewerUser(position);
                        NewOrderDialog.dismiss();
                    }
                });
    }

    /**
     * Sends the row's name, password, role and uid to the camera with second argument 2, the value
     * every removal path here uses. It then removes the row through the adapter.
     */
    public void deladminUser(int position) {
        m_curCamObj.setUserInfo2(1, 2, adminList.get(position).get(USER_NAME),
                adminList.get(position).get(USER_PWD), Integer.parseInt(adminList.get(position).get(USER_ROLE)),
                Integer.parseInt(adminList.get(position).get(USER_UID)));
        // A result of -1 from delUser ends the method before the list is resized and refreshed.
        if(more_item_register_admin_adapter.delUser(adminList.get(position).get(USER_NAME), Integer.parseInt(adminList.get(position).get(USER_UID))) == -1){
            return;
        }
        // The list height is recomputed from the remaining rows before notifying the adapter. This
        // keeps the view sized to the shorter list.
        setListViewHeightBasedOnChildren(more_item_register_admin_adapter, admin_listview);
        more_item_register_admin_adapter.notifyDataSetChanged();
    }

    /**
     * Guest version of deladminUser, working on guestList and its adapter and view.
     */
    public void delguestUser(int position) {
        m_curCamObj.setUserInfo2(1, 2, guestList.get(position).get(USER_NAME),
                guestList.get(position).get(USER_PWD), Integer.parseInt(guestList.get(position).get(USER_ROLE)),
                Integer.parseInt(guestList.get(position).get(USER_UID)));
        if(more_item_register_guest_adapter.delUser(guestList.get(position).get(USER_NAME), Integer.parseInt(guestList.get(position).get(USER_UID))) == -1){
            return;
        }
        setListViewHeightBasedOnChildren(more_item_register_guest_adapter, guest_listview);
        more_item_register_guest_adapter.notifyDataSetChanged();
    }

    /**
     * Viewer version of deladminUser, working on viewerList and its adapter and view.
     */
    public void delviewerUser(int position) {
        m_curCamObj.setUserInfo2(1, 2, viewerList.get(position).get(USER_NAME),
                viewerList.get(position).get(USER_PWD), Integer.parseInt(viewerList.get(position).get(USER_ROLE)),
                Integer.parseInt(viewerList.get(position).get(USER_UID)));
        if(more_item_register_visitor_adapter.delUser(viewerList.get(position).get(USER_NAME), Integer.parseInt(viewerList.get(position).get(USER_UID))) == -1){
            return;
        }
        setListViewHeightBasedOnChildren(more_item_register_visitor_adapter, visitor_listview);
        more_item_register_visitor_adapter.notifyDataSetChanged();
    }


    @Override
    public void onMsg(String did, int msgId, byte[] buf, int len, int extra) {
        // Drops messages with no did or from other cameras. The comparison is made on strDID, the
        // id set by getDataFromOther.
        if (did == null || !strDID.equals(did)) {
            return;
        }
        // Message 325 carries the user list. It is parsed by MSG_GET_USER_INFO2_RESP, and the loop
        // runs once for each of the reported nUserNum entries.
        if (msgId == 325) {
            System.out.println("UserList SEP2P_MSG_GET_USER_INFO2_RESP");
            MSG_GET_USER_INFO2_RESP msgRespUserinfo = new MSG_GET_USER_INFO2_RESP(buf);
            totaluserCount = msgRespUserinfo.getnUserNum();
            curuserRoleId =  msgRespUserinfo.getnCurRoleID();
            USER_INFO[] arrUserinfo =msgRespUserinfo.getArrUserInfo();
            // Each user's fields are copied into the shared userName, userPwd, userRole and
            // userUid fields. After the loop those fields hold the last user's values.
            for (int i = 0; i < totaluserCount; ++i) {
                userName = arrUserinfo[i].getUserName();
                userPwd = arrUserinfo[i].getUserPwd();
                userRole = arrUserinfo[i].getnUserRoleID();
                userUid = arrUserinfo[i].getnUserID();
                // Builds a row map with the role and uid stored as strings and appends it to the
                // list for its role. Users whose role matches none of the three constants are
                // skipped.
                if(userRole == CamObj.X_ROLE_ID_ADMIN){
                    adminMap = new HashMap<>();
                    adminMap.put(USER_NAME,userName);
                    adminMap.put(USER_PWD,userPwd);
                    adminMap.put(USER_ROLE,""+CamObj.X_ROLE_ID_ADMIN);
                    adminMap.put(USER_UID,""+userUid);
                    adminList.add(adminMap);
                    // One refresh message is posted per user added. mHandler then resizes and
                    // refreshes the admin list for each one.
                    mHandler.sendEmptyMessage(ADMIN_PARAMS);
                    System.out.println("adminList="+adminList.size());
                }
                if(userRole == CamObj.X_ROLE_ID_GUEST){
                    guestMap = new HashMap<>();
                    guestMap.put(USER_NAME,userName);
                    guestMap.put(USER_PWD,userPwd);
                    guestMap.put(USER_UID,""+userUid);
                    guestMap.put(USER_ROLE,""+CamObj.X_ROLE_ID_GUEST);
                    guestList.add(guestMap);
                    mHandler.sendEmptyMessage(GUEST_PARAMS);
                }
                if(userRole == CamObj.X_ROLE_ID_USER){
                    viewerMap = new HashMap<>();
                    viewerMap.put(USER_NAME,userName);
                    viewerMap.put(USER_PWD,userPwd);
                    viewerMap.put(USER_UID,""+userUid);
                    viewerMap.put(USER_ROLE,""+CamObj.X_ROLE_ID_USER);
                    viewerList.add(viewerMap);
                    mHandler.sendEmptyMessage(USER_PARAMS);
                }
                System.out.println("totalUserNum="+totaluserCount+",userName="+userName+"-userPwd="+userPwd+"-userRoleId="+userRole+"-userId="+userUid);
            }
        }
        // Message 327 is the set reply. One byte each is read at offsets 0, 1 and 2 as result,
        // user count and op code, and four bytes at offset 16 as the user id, all decoded with
        // Convert.byteArrayToInt_Little.
        if (msgId == 327) {
            byte[] nResult = new byte[1];
            byte[] nopUserNum = new byte[1];
            byte[] nopCode = new byte[1];
            byte[] nUserID = new byte[4];
            System.arraycopy(buf,0,nResult,0,nResult.length);
            System.arraycopy(buf,1,nopUserNum,0,nopUserNum.length);
            System.arraycopy(buf,2,nopCode,0,nopCode.length);
            System.arraycopy(buf,16,nUserID,0,nUserID.length);
            int return_result = Convert.byteArrayToInt_Little(nResult);
            int opCode_userNum = Convert.byteArrayToInt_Little(nopUserNum);
            int opCode = Convert.byteArrayToInt_Little(nopCode);
            userUid = Convert.byteArrayToInt_Little(nUserID);
            System.out.println("SEP2P_MSG_SET_USER_INFO2_RESP return_result=" + return_result + ",nopUserNum=" + opCode_userNum + ",nopCode=" + opCode + ",nUserID[0]=" + userUid);

            if (buf != null) {
                // A result of 0 counts as success and anything else as failure. The ternary below
                // sends any role other than admin or guest to viewerMap.
                if (return_result == 0) {
                    if (opCode == 1) // the added user's id, given by the camera
                        (userRole == CamObj.X_ROLE_ID_ADMIN ? adminMap : userRole == CamObj.X_ROLE_ID_GUEST ? guestMap : viewerMap).put(USER_UID, "" + userUid);
                    mHandler.sendEmptyMessage(SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(FAILED);
                }
                System.out.println("return_result=" + return_result);
            }
        }
        // For message 323, only the first byte is read. Zero posts SUCCESS and any other value
        // posts FAILED.
        if (msgId == 323) {
            if(buf != null){
                if (buf[0] == 0) {
                    mHandler.sendEmptyMessage(SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(FAILED);
                }
            }
        }

    }

    /**
     * Created on the thread that builds the activity, so toasts, list resizing and adapter
     * refreshes posted from onMsg run on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FAILED:
                    showToast(R.string.user_set_failed);
                    break;
                case SUCCESS:
                    showToast(R.string.m_user_setting_success);
                    break;
                case ADMIN_PARAMS:
                    setListViewHeightBasedOnChildren(more_item_register_admin_adapter, admin_listview);
                    more_item_register_admin_adapter.notifyDataSetChanged();
                    break;
                case GUEST_PARAMS:
                    setListViewHeightBasedOnChildren(more_item_register_guest_adapter, guest_listview);
                    more_item_register_guest_adapter.notifyDataSetChanged();
                    break;
                case USER_PARAMS:
                    setListViewHeightBasedOnChildren(more_item_register_visitor_adapter, visitor_listview);
                    more_item_register_visitor_adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Sets a list's height to the sum of all its rows' measured heights plus the dividers between
     * them. For example, 3 rows of 60 pixels with a 2-pixel divider give 180 + 2 × 2 = 184.
     */
    public void setListViewHeightBasedOnChildren(UserListAdapter listAdapter, SwipeMenuListView listView) {
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);

            // Measuring with 0 for both specs means unspecified, so each row reports its natural
            // size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // The cast requires the list's layout params to be margin-capable. Otherwise a
        // ClassCastException is thrown.
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;

        // Margins are given in pixels, not dp, and are applied to the same params object that is
        // set below.
        mp.setMargins(10, 10, 10, 10);
        listView.setLayoutParams(params);
    }

    /**
     * 广播接收者，负责添加用户，删除用户，编辑用户等界面交换
     */

    class UserBroadCastReceiver extends BroadcastReceiver {
        /**
         * Copies the broadcast's extras into the shared fields, re-selects the camera, and then
         * acts on the action and role. Each step sends a request to m_curCamObj and updates the
         * matching adapter.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            userRole = intent.getIntExtra(USER_ROLE, 0);
            userName = intent.getStringExtra(USER_NAME);
            userPwd = intent.getStringExtra(USER_PWD);
            olduserName = intent.getStringExtra(OLD_USER_NAME);
            userPosition = intent.getIntExtra(USER_POSITION, 0);
            // When no uid extra is sent, userUid keeps whatever value it already had, such as the
            // last user parsed in onMsg.
            if(intent.getStringExtra(USER_UID) != null){
                userUid = Integer.parseInt(intent.getStringExtra(USER_UID));
            }
            // Without the extra, the current index is kept. Only indexes 0 to 99 reselect the
            // camera here, so a battery camera chosen in getDataFromOther is left unchanged.
            m_curIndex = intent.getIntExtra("camobj_index", m_curIndex);
            if (m_curIndex >= 0 && m_curIndex < 100) {
                m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
            }

            // For an add, the row map is built, the request is sent with second argument 1 and uid
            // 0, and isAddUser then decides whether the row appears.
            if (strAction.equals(ADD_USER)) {
                if(userRole == CamObj.X_ROLE_ID_ADMIN){
                    adminMap = new HashMap<>();
                    adminMap.put(USER_NAME, userName);
                    adminMap.put(USER_PWD, userPwd);
                    adminMap.put(USER_ROLE, "" + userRole);
                    m_curCamObj.setUserInfo2(1, 1, userName, userPwd, userRole, 0);
                    // The uid stored here is the current userUid field. A later set reply with op
                    // code 1 overwrites it through adminMap, guestMap or viewerMap.
                    adminMap.put(USER_UID, "" + userUid);
                    // isAddUser may skip the row, either because of the 8-user cap or a failed
                    // name check. The resize that follows still runs either way.
                    isAddUser(adminMap.get(USER_NAME), adminList, adminMap, more_item_register_admin_adapter);
                    setListViewHeightBasedOnChildren(more_item_register_admin_adapter, admin_listview);
                }
                if(userRole == CamObj.X_ROLE_ID_GUEST){
                    guestMap = new HashMap<>();
                    guestMap.put(USER_NAME, userName);
                    guestMap.put(USER_PWD, userPwd);
                    guestMap.put(USER_ROLE, "" + userRole);
                    m_curCamObj.setUserInfo2(1, 1, userName, userPwd, userRole, 0);
                    guestMap.put(USER_UID, "" + userUid);
                    isAddUser(guestMap.get(USER_NAME), guestList, guestMap, more_item_register_guest_adapter);
                    setListViewHeightBasedOnChildren(more_item_register_guest_adapter, guest_listview);
                }
                if(userRole == CamObj.X_ROLE_ID_USER){
                    viewerMap = new HashMap<>();
                    viewerMap.put(USER_NAME, userName);
                    viewerMap.put(USER_PWD, userPwd);
                    viewerMap.put(USER_ROLE, "" + userRole);
                    m_curCamObj.setUserInfo2(1, 1, userName, userPwd, userRole, 0);
                    viewerMap.put(USER_UID, "" + userUid);
                    isAddUser(viewerMap.get(USER_NAME), viewerList, viewerMap, more_item_register_visitor_adapter);
                    setListViewHeightBasedOnChildren(more_item_register_visitor_adapter, visitor_listview);
                }
            }
            // For an edit, the camera is sent the new name, password, role and uid with second
            // argument 3. The adapter then finds the row by its old name.
            if (strAction.equals(EDIT_USER)) {
                if(userRole == CamObj.X_ROLE_ID_ADMIN) {
                    System.out.println("userUid="+userUid+"=userRole="+userRole+"userName="+userName);
                    m_curCamObj.setUserInfo2(1, 3, userName, userPwd, userRole, userUid);
                    more_item_register_admin_adapter.updateUser(olduserName, userName, userPwd, userRole);
                    more_item_register_admin_adapter.notifyDataSetChanged();
                }
                if(userRole == CamObj.X_ROLE_ID_GUEST){
                    m_curCamObj.setUserInfo2(1, 3, userName, userPwd, userRole, userUid);
                    more_item_register_guest_adapter.updateUser(olduserName, userName, userPwd, userRole);
                    more_item_register_guest_adapter.notifyDataSetChanged();
                }
                if(userRole == CamObj.X_ROLE_ID_USER){
                    m_curCamObj.setUserInfo2(1, 3, userName, userPwd, userRole, userUid);
                    more_item_register_visitor_adapter.updateUser(olduserName, userName, userPwd, userRole);
                    more_item_register_visitor_adapter.notifyDataSetChanged();
                }
            }
            // For a delete, the request goes to the camera first, and then the adapter removes the
            // row by name and uid.
            if (strAction.equals(DEL_USER)) {
                if(userRole == CamObj.X_ROLE_ID_ADMIN){
                    m_curCamObj.setUserInfo2(1, 2, userName, userPwd, userRole, userUid);
                    // A -1 from delUser returns from onReceive entirely, so no later role branch
                    // runs for this broadcast.
                    if(more_item_register_admin_adapter.delUser(userName, userUid) == -1){
                        return;
                    }
                    setListViewHeightBasedOnChildren(more_item_register_admin_adapter, admin_listview);
                    more_item_register_admin_adapter.notifyDataSetChanged();
                }
                if(userRole == CamObj.X_ROLE_ID_USER){
                    m_curCamObj.setUserInfo2(1, 2, userName, userPwd, userRole, userUid);
                    if(more_item_register_visitor_adapter.delUser(userName, userUid) == -1){
                        return;
                    }
                    setListViewHeightBasedOnChildren(more_item_register_visitor_adapter, visitor_listview);
                    more_item_register_visitor_adapter.notifyDataSetChanged();
                }
                if(userRole == CamObj.X_ROLE_ID_GUEST){
                    m_curCamObj.setUserInfo2(1, 2, userName, userPwd, userRole, userUid);
                    if(more_item_register_guest_adapter.delUser(userName, userUid) == -1){
                        return;
                    }
                    setListViewHeightBasedOnChildren(more_item_register_guest_adapter, guest_listview);
                    more_item_register_guest_adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
