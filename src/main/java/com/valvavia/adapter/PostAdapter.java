package com.valvavia.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.valvavia.model.Post;
import com.valvavia.utils.ResourceIDFinder;

import java.util.List;

/**
 * Shows each title in a textview_item row. The list is kept as given, so the screen refills it
 * in place and calls notifyDataSetChanged.
 */
public class PostAdapter extends ArrayAdapter<Post> {

	public PostAdapter(List<Post> list, Context context) {
		super(context, ResourceIDFinder.getResLayoutID("textview_item"), list);
	}
}
