/*
 * Lists question-and-answer pairs read directly from the owning ProblemsActivity's problemDatas
 * and answerDatas, which are matched by index. The count comes from problemDatas alone, so
 * answerDatas must hold at least as many entries. The lists are read on every call, so changes in
 * the activity appear after the list view refreshes.
 */
package com.brararen.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brararen.activity.ProblemsActivity;
import com.brararen.activity.R;

/**
 * Description：  常见问题适配器
 */
public class ProblemAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ProblemsActivity context;
	
	class ViewHolder{
		private TextView problemView;
		private TextView answerView;
	}
	
	public ProblemAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		// Only a ProblemsActivity can be passed; any other context fails this cast with
		// ClassCastException.
		this.context = (ProblemsActivity) context;
	}
	
	@Override
	public int getCount() {
		return context.problemDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return context.problemDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		
		if (convertView == null) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.problem_cell, null);
			holder.problemView = (TextView) view.findViewById(R.id.problem);
			holder.answerView = (TextView) view.findViewById(R.id.answer);
			// Link detection and the movement method are set once per inflated row. Every reused
			// row therefore keeps clickable links in the answer text without setting them up
			// again.
			holder.answerView.setAutoLinkMask(Linkify.ALL);
			holder.answerView.setMovementMethod(LinkMovementMethod.getInstance());
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		String problem = context.problemDatas.get(position);
		String answer = context.answerDatas.get(position);
		holder.problemView.setText(problem);
		holder.answerView.setText(answer);
		return view;
	}

}
