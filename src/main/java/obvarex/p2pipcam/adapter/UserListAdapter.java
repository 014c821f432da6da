/*
 * Lists the camera's user accounts and checks names, deletes and edits against them. Each user is
 * a map with string keys such as user_name, user_uid and cur_user_uid. getView shows the names and
 * turns the current user green. The addSameUser overloads run the per-list name checks and report
 * the result with a toast: -1 for a duplicate name, 0 otherwise. The list is the caller's own, so
 * deletes and updates made here change that list directly.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import wansview.p2pwificam.client.R;

public class UserListAdapter extends BaseAdapter {
	Context ctx = null;
	List<Map<String, String>> userList = null;
	LayoutInflater layoutInflater = null;
	class ViewHolder{
		TextView showNameText; //显示用户名
		ColorStateList nameColors; //非当前用户的颜色
	}
	/**
	 * Holds the last position passed to getView, which is the last row drawn and not a selection.
	 */
	public int user_position = 0;

	/*
	 * 类初始化, 保存数据和上下文
	 */
	public UserListAdapter(Context ctx, List<Map<String, String>> userList){  
       
		this.ctx = ctx;
		this.userList = userList;
		layoutInflater = LayoutInflater.from(ctx);
	} 
	

	public int getCount() {
		return userList.size();
	}

	public Object getItem(int position) {
		return userList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		this.user_position = position;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.user_manager_list_item, null);
			holder.showNameText = (TextView) convertView.findViewById(R.id.showName);	
			// The layout's default text colours are saved once, when the row is inflated, so they
			// can be restored later.
			holder.nameColors = holder.showNameText.getTextColors();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		holder.showNameText.setText(userList.get(position).get("user_name").toString());
		// Restores the saved colours first, because a recycled row may still be green from the
		// previous user.
		holder.showNameText.setTextColor(holder.nameColors);
		convertView.setBackgroundResource(R.drawable.listitem_pressed_selector);
		
		String curUserID =userList.get(position).get("cur_user_uid");
		String UserID =userList.get(position).get("user_uid");
		System.out.println("ncurUserID="+userList.get(position).get("cur_user_uid")+",UserID="+
				userList.get(position).get("user_uid"));
		// Green is used only when both uid keys are present and equal; if either is missing the
		// default colour stays.
		if(curUserID != null && UserID != null)
		{
			// 当前登录用户以绿色显示
			if(curUserID.equals(UserID))
			{
				holder.showNameText.setTextColor(ctx.getResources().getColor(R.color.color_green));
			}
		}
		return convertView;
	}
	//del Uesr
	public int delUser(String del_name , int del_uid){
		// Removes only the first entry whose name matches and then refreshes the list; a del_uid
		// of 10001 never removes anything and returns -1.
		for(int i=0;i<userList.size();i++)
		{
			if((userList.get(i).get("user_name").equals(del_name))==true && del_uid!= 10001)
			{
				userList.remove(i);
				notifyDataSetChanged();
				return 0;
			}
		}
		
		return -1;
	}
	//同名user
	public int addSameUser(String addUserName){
		// Checks against this adapter's own list; with an empty list no toast is shown and 0 is
		// returned.
		if(userList.size()>0){
			if(!addSameUserCompareAdminList(addUserName, userList)){
				Toast.makeText(ctx, "用户名重复", Toast.LENGTH_LONG).show();
				return -1;
			}
			else
				Toast.makeText(ctx, "添加成功", Toast.LENGTH_LONG).show();
		}
		
		return 0;
	}
	
	/**
	 * Returns true when no entry has the given name, meaning the name is free, and false on the
	 * first match. An entry without user_name throws NullPointerException.
	 */
	public boolean addSameUserCompareAdminList(String addUserName ,List<Map<String, String>> adminList){
		if(adminList.size()>0){
			System.out.println("addUserName adapter="+adminList.get(0).get("user_name"));
			for(int i=0;i<adminList.size();i++)
				if(adminList.get(i).get("user_name").equals(addUserName))
					return false;
			return true;
		}
		else
			return true;
	}
	
	public boolean addSameUserCompareGuestList(String addUserName ,List<Map<String, String>> guestList){
		if(guestList.size()>0){
			for(int i=0;i<guestList.size();i++)
				if(guestList.get(i).get("user_name").equals(addUserName))
					return false;
			return true;
		}
		else
			return true;
	}
	
	public boolean addSameUserCompareVisitorList(String addUserName ,List<Map<String, String>> visitorList){
		if(visitorList.size()>0){
			for(int i=0;i<visitorList.size();i++)
				if(visitorList.get(i).get("user_name").equals(addUserName))
					return false;
			return true;
		}
		else
			return true;
	}
	/**
	 * Checks the admin list, then visitors, then guests; the first duplicate shows a toast and
	 * returns -1. The success toast shows only when at least one list is non-empty, although 0 is
	 * returned either way.
	 */
	public int addSameUser(String addUserName ,List<Map<String, String>> adminList,List<Map<String, String>> guestList,List<Map<String, String>> visitorList){
		if(adminList.size()>0){

			if(!addSameUserCompareAdminList(addUserName, adminList))
			{
				Toast.makeText(ctx, "用户名重复", Toast.LENGTH_LONG).show();
				return -1;
			}
		}
		if(visitorList.size() >0){
			if(!addSameUserCompareVisitorList(addUserName, visitorList))
			{
				Toast.makeText(ctx, "用户名重复", Toast.LENGTH_LONG).show();
				return -1;
			}
		}
		if(guestList.size() >0){
			if(!addSameUserCompareGuestList(addUserName, guestList))
			{
				Toast.makeText(ctx, "用户名重复", Toast.LENGTH_LONG).show();
				return -1;
			}
		}
		if(adminList.size()>0 || visitorList.size()>0 || guestList.size()>0)
			Toast.makeText(ctx, "添加成功", Toast.LENGTH_LONG).show();

		return 0;
	}
	//update Uesr
	public void updateUser(String oUserName, String nUserName, String nUserPwd,int UserRole){
		// Every matching entry is updated, and the role is stored as a decimal string, for example
		// 2 becomes "2". Nothing calls notifyDataSetChanged, so the caller must refresh the list.
		for(int i=0;i<userList.size();i++)
		{
			if(oUserName.equals(userList.get(i).get("user_name")))
			{
				userList.get(i).put("user_name", nUserName);
				userList.get(i).put("user_pwd", nUserPwd);
				userList.get(i).put("user_role",""+UserRole);
			}
		}
			
	}

}
