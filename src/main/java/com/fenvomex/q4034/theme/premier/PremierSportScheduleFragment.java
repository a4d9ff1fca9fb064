/*
 * Shows a daily step-goal screen. It starts at 2000 steps and shows the calories and distance for
 * that goal, both computed by PremierMainActivity's static helpers. Moving the seekbar turns its
 * progress into a step goal using tiered rates and refreshes all three text views. The back icon
 * reopens the slide pane. The code here only displays the goal.
 */
package com.fenvomex.q4034.theme.premier;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvomex.q4034.R;
import com.fenvomex.q4034.widget.SportScheduleSeekbar;

import java.text.DecimalFormat;

public class PremierSportScheduleFragment extends Fragment {
	private SportScheduleSeekbar sportScheduleView;
	private TextView tvSchedulePurpose;
	private TextView tvSchedulePurposeCalories;
	private TextView tvSchedulePurposeDistance;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.fragment_sport_schedule_premier, container, false);
		
		final PremierMainActivity mainActivity = (PremierMainActivity)getActivity();
		if (null == mainActivity) {
			// Without the host activity the fragment returns no view, because the back handler
			// needs that activity.
			fragView = null;
			return fragView;
		}
		
		ImageView ivBack = (ImageView)fragView.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.openPane();
			}
		});
		
		tvSchedulePurpose = (TextView)fragView.findViewById(R.id.tvSchedulePurpose);
		tvSchedulePurposeCalories = (TextView)fragView.findViewById(R.id.tvSchedulePurposeCalories);
		tvSchedulePurposeDistance = (TextView)fragView.findViewById(R.id.tvSchedulePurposeDistance);
		sportScheduleView = (SportScheduleSeekbar)fragView.findViewById(R.id.sport_schedule_seekbar);
		
		int curGoal = 2000;
		tvSchedulePurpose.setText(String.valueOf(curGoal));
		DecimalFormat df = new DecimalFormat("0.00");
		tvSchedulePurposeCalories.setText(String.valueOf(PremierMainActivity.calcCalorie(curGoal)));
		// The distance is divided by 1000 and shown with two decimals; for example, 1234.5 is
		// shown as 1.23.
		tvSchedulePurposeDistance.setText(df.format(PremierMainActivity.calcDistance(curGoal)/1000.0));
		
		sportScheduleView.setOnProgressChangedListener(new SportScheduleSeekbar.IProgressChanged() {
			
			@Override
			public void onProgressChanged(int progress) {
				// Steps per seekbar unit grow with each quarter of the range:
				// 0-25: 100, 25-50: 200, 50-75: 300, above 75: 500
				int schedulePurpose = 2000;
				// Tiers are consumed from the top down. For progress 80: 5 × 500 + 25 × 300 + 25 ×
				// 200 + 25 × 100 added to 2000 gives 19500. For progress 30: 5 × 200 + 25 × 100
				// added to 2000 gives 5500.
				int left = progress;
				int level = 0;
				if (left > 75) {
					level = 500;
					schedulePurpose += (left - 75)*level;
					left = 75;
				}
				if (left > 50) {
					level = 300;
					schedulePurpose += (left - 50)*level;
					left = 50;
				}
				if (left > 25) {
					level = 200;
					schedulePurpose += (left - 25)*level;
					left = 25;
				}
				if (left > 0) {
					level = 100;
					schedulePurpose += (left - 0)*level;
					left = 25;
				}
				
				// The values are recomputed from scratch on every change, so no state from earlier
				// moves carries over.
				tvSchedulePurpose.setText(String.valueOf(schedulePurpose));
				
				DecimalFormat df = new DecimalFormat("0.00");
				tvSchedulePurposeCalories.setText(String.valueOf(PremierMainActivity.calcCalorie(schedulePurpose)));
				tvSchedulePurposeDistance.setText(df.format(PremierMainActivity.calcDistance(schedulePurpose)/1000.0));
			}
		});
		
		return fragView;
	}
}
