/*
 * Lists a broadcaster's leaderboard from the Serializable "broadcaster" extra, one row per entry
 * showing its rank number and portrait. A missing broadcaster or a null leaderboard gives an empty
 * list.
 */
package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.CommonViewHolder;
import com.weltatra.yizhiliao.adapter.SimpleListAdapter;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.LeaderboardArr;
import com.weltatra.yizhiliao.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A broadcaster's leaderboard (the "broadcaster" extra): the givers' portraits in rank order.
 */
public class RankActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		// Yields null when the extra is absent; the cast fails if the extra holds another
		// Serializable type.
		Broadcaster broadcaster = (Broadcaster) getIntent().getSerializableExtra("broadcaster");
		List<LeaderboardArr> ranks = broadcaster == null || broadcaster.getLeaderboardArrs() == null
				? new ArrayList<LeaderboardArr>() : broadcaster.getLeaderboardArrs();
		((ListView) findViewById(R.id.rank_list)).setAdapter(new SimpleListAdapter<LeaderboardArr>(this, ranks, R.layout.item_rank) {
			@Override
			public void bindView(CommonViewHolder holder, LeaderboardArr rank, int position) {
				View row = holder.getItemView();
				((TextView) row.findViewById(R.id.rank_no)).setText(String.valueOf(position + 1));
				ImageLoader.load(context, rank.getPortrait(), (ImageView) row.findViewById(R.id.rank_portrait));
			}
		});
	}
}
