/*
 * Shows Comment records as rows of see_words_item: the comment text as the title, the reply
 * beneath it, and the writer's real name or a masked account name. Rows are recycled with a Holder
 * in the view tag. The list passed in is read directly, not copied.
 */
package com.bradano.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.entity.Comment;
import com.bradano.shunde.R;

import java.util.ArrayList;
import java.util.List;

public class WrodsAdapter extends BaseAdapter {

	List<Comment> mList = new ArrayList<Comment>();
	Context context;
	SharedPreferences preferences;
	
	public WrodsAdapter(Context context, List<Comment> mList) {
		this.context = context;
		this.mList = mList;
		// Opens the private "user" preferences file once for each adapter.
		preferences = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.see_words_item, null);
			holder = new Holder();
			holder.comment_title = (TextView)convertView.findViewById(R.id.comment_title);
			holder.comment_content = (TextView)convertView.findViewById(R.id.comment_content);
			holder.word_name = (TextView)convertView.findViewById(R.id.word_name);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// The comment content fills the title view and the reply fills the body view.
		holder.comment_title.setText(mList.get(position).getContent());
		holder.comment_content.setText(mList.get(position).getReply());
		// getRealname() must not be null, since equals is called on it, and an empty name leads to
		// the masked form. For example, account abcdefghij becomes abcdefg****. substring needs an
		// account name of at least 7 characters.
		if (!mList.get(position).getRealname().equals("")) {
			holder.word_name.setText(mList.get(position).getRealname());
		}else{
			// no real name: show the first 7 characters of the account name, rest masked
			holder.word_name.setText(mList.get(position).getName().substring(0, 7) + "****");
		}
		return convertView;
	}
	/**
	 * Caches the three text views of a row so that they are looked up only once per inflated row.
	 */
	class Holder {
		TextView comment_title;
		TextView comment_content;
		TextView word_name;
	}
}
