/*
 * Shows a grid of local pictures or recordings and lets the user select, delete and share them.
 * Each item is a map built by addBitmap holding a thumbnail, a file path, a selection status and a
 * type; getView reads these maps to draw each cell. DelPics and SharePics act on every item whose
 * status is 1. DelPics deletes files and removes items by index from both this adapter's list and
 * ShowLocalPicGridActivity.arrayList, so the two lists must hold the same items in the same order.
 */
package obvarex.p2pipcam.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import obvarex.p2pipcam.db.DataBaseHelper;
import obvarex.p2pwificam.client.ShowLocalPicGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import wansview.p2pwificam.client.R;

public class ShowLocPicGridViewAdapter extends BaseAdapter
{
	// 定义Context
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Reassigned on every getView call, so it only refers to the current row while that call runs.
	 */
	private ViewHolder holder = null;
	public static String share_path = "";
	/**
	 * 1 hides the play overlay on every cell and 2 shows it; setMode changes it, and cells only
	 * redraw after the grid refreshes.
	 */
	private int mode = 1;
	/**
	 * Public and also returned by getArrayPics, so callers read and change this same list; the
	 * index of an entry is its grid position.
	 */
	public ArrayList<Map<String, Object>> arrayList = null;
	private ArrayList<String> delArray = null;
	private ArrayList<String> shareArray = null;
	private ArrayList<Uri> shareUriArray = null;
	Intent shareIntent;
	private class ViewHolder 
	{
		ImageView img;
		ImageView img_delHook;
		ImageView playvideo;
		TextView baFlag;
		TextView textView_timeshow;
	}
	
	public String strDid = null;

	public ShowLocPicGridViewAdapter(Context c, String str_did)
	{
		context = c;
		arrayList = new ArrayList<Map<String, Object>>();
		inflater = LayoutInflater.from(c);
		strDid = str_did;

	}

	// 获取图片的个数  
	@Override
	public int getCount() 
	{
		return arrayList.size();
	}

	
	@Override
	public Object getItem(int position) 
	{
		return arrayList.get(position);
	}

	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// On an empty list the incoming convertView is returned unchanged, which may be null.
		if (arrayList.size() > 0) {
			String path = arrayList.get(position).get("path").toString();
			// 如果缓存convertView为空，则需要创建View
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.showlocalpicgrid_griditem, null);
				holder = new ViewHolder();
				// 获取控件对象
				holder.img = (ImageView)convertView.findViewById(R.id.imageView1);
				holder.playvideo = (ImageView)convertView.findViewById(R.id.playvideo);
				holder.img_delHook = (ImageView) convertView.findViewById(R.id.del_hook);
				holder.baFlag = (TextView) convertView.findViewById(R.id.tvbadfileflag);
				holder.textView_timeshow = (TextView)convertView.findViewById(R.id.locVidTimeShow);
				convertView.setTag(holder);
			}
			else 
			{
				// A recycled cell already carries its holder as its tag, so the child views are
				// not looked up again.
				holder = (ViewHolder) convertView.getTag();
			}

			// 获取各个参数的值

			Map<String, Object> param  = arrayList.get(position);
			// 获取图片对象
			Bitmap bmp = (Bitmap)param.get("bmp");
			// 获取图片当前的状态
			int status = (Integer)param.get("status");
			int type = (Integer)param.get("type");
			// Type 1 shows the baFlag label and any other type hides it, so a recycled cell never
			// keeps the previous item's label.
			if(type == 1)
			{
				holder.baFlag.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.baFlag.setVisibility(View.GONE);
			}
			// 根据图片的状态添加/取消标志
			switch(status)
			{
			// Status 0 is unselected and 1 is selected; any other value leaves the hook and
			// background a recycled cell last had.
			case 0:
				holder.img_delHook.setVisibility(View.GONE);
				holder.img.setPadding(2, 2, 2, 2);
				// 透明的红色（alpha 为 0）
				holder.img.setBackgroundColor(0x00ff0000);
				break;
			case 1:
				holder.img_delHook.setVisibility(View.VISIBLE);
				holder.img.setPadding(2, 2, 2, 2);
				holder.img.setBackgroundColor(Color.RED);
				break;
			}

			// 根据界面状态添加显示标志
			switch(mode)
			{
			// Only modes 1 and 2 are handled; other values leave the overlay as the recycled cell
			// last had it.
			case 1:
				holder.playvideo.setVisibility(View.GONE);
				break;
			case 2:
				holder.playvideo.setVisibility(View.VISIBLE);
				break;
			}
		
			holder.img.setImageBitmap(bmp);
			
			holder.textView_timeshow.setText(getContent(path));

		}
		return convertView;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public ArrayList<Map<String, Object>> getArrayPics()
	{
		return this.arrayList;
	}

	public void clearAll()
	{
		this.arrayList.clear();
	}
	
	/**
	 * Keeps the text after the later of the last '/' or '!', then takes characters 11 to 15 and
	 * turns '_' into ':'; for "abcdefghij_12_34.jpg" that gives "12_34", shown as "12:34". A name
	 * shorter than 16 characters throws StringIndexOutOfBoundsException.
	 */
	private String getContent(String path)
	{
		
		String tag = path.substring(Math.max(path.lastIndexOf("/"), path.lastIndexOf("!")) + 1); // a recording: <DID>!<time>.mp4
		String shortTag = tag.substring(0, 10);
		String shortTime = tag.substring(11, 16);
		shortTime = shortTime.replace("_", ":");
		
		return shortTime;
	}

	/**
	 * Works in two passes: first it collects the paths of all selected items, then for each path
	 * it finds the first entry with that path, deletes its file, empties its map and removes it.
	 * It returns this same list, and the grid shows the change only once the caller refreshes it.
	 */
	public ArrayList<Map<String, Object>> DelPics()
	{
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);

		delArray = new ArrayList<String>();
		
		for(int i=0;i<arrayList.size();i++)
		{
			Map<String, Object> param = arrayList.get(i);
			String str_path = (String)param.get("path");
			int status = (Integer)param.get("status");
			if(status == 1)
			{
				delArray.add(str_path);
			}
		}
		
		int delNum = delArray.size();
		
		Log.d("tag", "delArray.size():"+delNum);
		boolean isStop = true;
		String path = "";
		for(int i=0;i<delNum;i++)
		{
			path = delArray.get(i);
			
			Map<String, Object> param = null;
			String path2 = "";
			isStop = true;
			Log.d("tag", "");
			// isStop ends the scan at the first match, so each collected path removes one entry.
			for(int j=0;j<arrayList.size()&&isStop;j++)
			{
				param = arrayList.get(j);
				path2 = (String) param.get("path");
				System.out.println("yanyan path="+path+",path2="+path2+",j="+j+",equals="+path.equals(path2));
				if(path.equals(path2))
				{
					switch(mode)
					{
					case 1:
					default:
						
					
						// 删除本地存储的照片
						File file = new File(path2);
						if(file != null && file.exists()) {
							file.delete();
						}
						param.clear();
						arrayList.remove(j);
						// Removed by the same index j, which relies on the activity's list
						// matching this one entry for entry.
						ShowLocalPicGridActivity.arrayList.remove(j);
						isStop = false;

						break;
					}
				}
			}
		}
		
		delArray.clear();
		delArray = null;
		return arrayList;
	}
	
	/**
	 * Makes a file Uri for every item but keeps only the selected ones, then sends them all
	 * through one multi-item share chooser.
	 */
	public ArrayList<Map<String, Object>> SharePics()
	{
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);

		shareArray = new ArrayList<String>();
		shareUriArray = new ArrayList<Uri>();
		
		for(int i=0;i<arrayList.size();i++)
		{
			Map<String, Object> param = arrayList.get(i);
			String str_path = (String)param.get("path");
			int status = (Integer)param.get("status");
			Uri uri;

			File f = new File(str_path);

			uri = Uri.fromFile(f);

			
			if(status == 1)
			{
				shareArray.add(str_path);
				shareUriArray.add(uri);
			}
		}

		// The chooser opens even when nothing is selected, with an empty stream list; the item
		// list is returned unchanged.
		Intent share_intent = new Intent();
		share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);//设置分享行为
		share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUriArray);
		share_intent.setType("image/*");//设置分享内容的类型
		context.startActivity(Intent.createChooser(share_intent, "分享到"));
		return arrayList;
	}

	/**
	 * Shares a single file as image/jpeg; the activity only supplies the chooser title, and the
	 * chooser is started from the adapter's context.
	 */
	public void SharePhoto(String path,Activity tAct) {
		
		Uri uri;

		Intent intent = new Intent(Intent.ACTION_SEND);
		
		File f = new File(path);
		
		
		
		uri = Uri.fromFile(f); 
		intent.putExtra(Intent.EXTRA_STREAM, uri);  
		intent.setType("image/jpeg");
		context.startActivity(Intent.createChooser(intent, tAct.getTitle()));
		
	
	}
	
	// 添加一张图片和一些标志到GridView
	public void addBitmap(Bitmap bitmap, String path, int type)
	{
		// New items start unselected (status 0), and the order they are added in is their grid
		// order and the index DelPics uses.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("bmp", bitmap);
		param.put("path", path);
		param.put("status", 0);
		param.put("type", type);
		arrayList.add(param);

	}
	
}
