/*
 * Shows a user's SkillsModel entries as rows of the serviceitem_show layout, each with a name and
 * a description. getView inflates a row and keeps its two text views in a tagged ViewHolder only
 * when no recycled view is given. It then fills them from the model at that position.
 */
package cn.lanvenix.qianxun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.SkillsModel;

import java.util.ArrayList;

public class UserSpace_ServiceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SkillsModel> skillsModels;
	public UserSpace_ServiceAdapter(Context context,
			ArrayList<SkillsModel> skillsModels) {
		super();
		
		this.context = context;
		this.skillsModels = skillsModels;
		// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
		if(skillsModels==null){
			this.skillsModels=new ArrayList<SkillsModel>();
		}else if(skillsModels.size()<0){
			this.skillsModels=new ArrayList<SkillsModel>();
		}
	}

	@Override
	public int getCount() {
		return skillsModels.size();
	}

	@Override
	public Object getItem(int position) {
		return skillsModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// Only a new row is inflated and looked up. A recycled row returns its ViewHolder from the
		// tag.
		if(convertView==null){
			viewHolder=new ViewHolder();
			// An inflater is fetched from the context for each new row.
			convertView=LayoutInflater.from(context).inflate(R.layout.serviceitem_show, null);
			viewHolder.service_name=(TextView) convertView.findViewById(R.id.service_name);
			viewHolder.service_description=(TextView) convertView.findViewById(R.id.service_description);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so a recycled row never keeps the previous skill's
		// name or description.
		viewHolder.service_name.setText(skillsModels.get(position).getName());
		viewHolder.service_description.setText(skillsModels.get(position).getDescription());
		
		return convertView;
	}
	 static class ViewHolder{
		 TextView service_name;
		 TextView service_description;
		 
	 }
}
