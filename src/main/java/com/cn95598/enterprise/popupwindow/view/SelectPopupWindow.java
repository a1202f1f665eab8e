/*
 * Drives a two-level picker made of two ListViews already present in the given activity. The left
 * list shows parentBeans. Clicking a left row loads the matching inner list of childBeans into the
 * right adapter and marks that row selected. Clicking a right row reports the left adapter's
 * position and the right row's position to the SelectCategory callback. The constructor can
 * preselect rows by simulating clicks, so defaults travel through the same listeners as user taps.
 */
package com.cn95598.enterprise.popupwindow.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.popupwindow.adapter.ChildrenCategoryAdapter;
import com.cn95598.enterprise.popupwindow.adapter.ParentCategoryAdapter;
import com.cn95598.enterprise.popupwindow.bean.ChildBean;
import com.cn95598.enterprise.popupwindow.bean.ParentBean;

import java.util.ArrayList;

/**
 * 选择框 利用listview完成二级联动
 */
public class SelectPopupWindow {

	/** 左侧listView*/
	private ListView lvParentCategory = null;

	/** 右侧listView */
	private ListView lvChildrenCategory = null;

	/** 回调函数*/
	private SelectCategory selectCategory;
	/** 左侧listView适配器*/
	private ParentCategoryAdapter parentCategoryAdapter = null;
	/** 右侧listView适配器*/
	private ChildrenCategoryAdapter childrenCategoryAdapter = null;
	/** 数据源*/
	private ArrayList<ParentBean> parentBeans;
	/** 数据源*/
	private ArrayList<ArrayList<ChildBean>> childBeans;
	
	/**
	 * 构造器
	 * @param parentBeans 这是左侧数据源
	 * @param childBeans  这是右侧数据源
	 *
	 * @param activity 包含两个listView的Activity
	 * @param selectCategory 这是回调函数
	 * @param parentDefault 左侧默认选中的编号,从1开始
	 * @param childDefault 右侧默认选中的编号,从1开始
	 */
	public SelectPopupWindow(ArrayList<ParentBean> parentBeans, ArrayList<ArrayList<ChildBean>> childBeans, Activity activity, final SelectCategory selectCategory, int parentDefault, int childDefault) {
		// Assigned first because a valid childDefault fires the child listener, and so this
		// callback, before the constructor returns.
		this.selectCategory=selectCategory;
		this.parentBeans=parentBeans;
		this.childBeans=childBeans;
		lvParentCategory = (ListView) activity.findViewById(R.id.lv_parent_category);
		parentCategoryAdapter = new ParentCategoryAdapter(
				activity, parentBeans);
		lvParentCategory.setAdapter(parentCategoryAdapter);

		/** 右侧listView*/
		lvChildrenCategory = (ListView) activity.findViewById(R.id.lv_children_category);
		// Created without data; rows reach it only through setDatas in the left click listener.
		childrenCategoryAdapter = new ChildrenCategoryAdapter(
				activity);

		lvChildrenCategory.setAdapter(childrenCategoryAdapter);

		// The listeners must be set before the performItemClick calls below, which invoke them
		// synchronously.
		lvParentCategory.setOnItemClickListener(parentItemClickListener);
		lvChildrenCategory.setOnItemClickListener(childrenItemClickListener);

		int parentCount = parentCategoryAdapter.getCount();
		// Defaults are 1-based, and 0 or less means none; a non-positive parentDefault also skips
		// the child default. Values that are too large clamp to the last row, e.g. parentDefault 5
		// with 3 rows selects position 2.
		if(parentDefault>0&&parentCount>0){
			if(parentDefault>parentCount){
				parentDefault=parentCount;//防止默认选择的编号大于数据源的个数
			}
			lvParentCategory.performItemClick(
					lvParentCategory, //点击其中的控件位置,注意是相对于listview的位置
					parentDefault-1, //第几个位置，
					lvParentCategory.getItemIdAtPosition(parentDefault-1));//获取控件所在的ID
			
			// Read only after the simulated left click, which has just loaded that parent's
			// children into the right adapter.
			int childCount=childrenCategoryAdapter.getCount();
			if(childDefault>0&&childCount>0){
				if(childDefault>childCount){
					childDefault=childCount;//防止默认选择的编号大于数据源的个数
				}
				lvChildrenCategory.performItemClick(
						lvChildrenCategory, //点击其中的控件位置,注意是相对于listview的位置
						childDefault-1, //第几个位置，
						lvChildrenCategory.getItemIdAtPosition(childDefault-1));//获取控件所在的ID
			}
		}
	}

	

	/**
	 * 左侧适配器的ITEM点击事件监听器
	 */
	private AdapterView.OnItemClickListener parentItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// childBeans must hold an entry for every left position, in the same order, or get
			// throws IndexOutOfBoundsException.
			childrenCategoryAdapter.setDatas(childBeans.get(position));
			childrenCategoryAdapter.notifyDataSetChanged();//通知更新ListView
			
			//左侧也要修改
			parentCategoryAdapter.setSelectedPosition(position);//父适配器设置被选择的position
			parentCategoryAdapter.notifyDataSetChanged();
			
		}
	};
	
	/**
	 * 右侧适配器的ITEM点击事件监听器
	 */
	private AdapterView.OnItemClickListener childrenItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The child position reported here is 0-based, unlike the 1-based defaults given to
			// the constructor.
			if (selectCategory != null) {
				//回调函数对结果操作
				selectCategory.selectCategory(parentCategoryAdapter.getPos(), position);
				 
			}
		}
	};
	
	/**
	 * 自定义回调函数
	 *传入左侧的选项和右侧的选项
	 *这样便于把数据传出去处理
	 */
	public interface SelectCategory {

		void selectCategory(int parentPosition, int childrenPosition);
	}



	/**
	 * 通知右侧listView数据已更改
	 */
	public void setChildNotifyDataSetChanged(){
		// Lets callers redraw a list after changing the data behind its adapter.
		childrenCategoryAdapter.notifyDataSetChanged();
	}
	
	public void setParentNotifyDataSetChanged(){
		parentCategoryAdapter.notifyDataSetChanged();
	}

}
