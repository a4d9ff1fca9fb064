package com.fenvomex.q4034.theme.premier;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvomex.q4034.R;

/**
 * The health page: so far only its title bar, whose menu button opens the slide menu.
 */
public class PremierHealthFragment extends Fragment {

	/**
	 * The shared title view shows the health title here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.fragment_health_premier, container, false);
		((TextView) fragView.findViewById(R.id.tvConnectState)).setText(R.string.premier_health_title);
		LinearLayout llMenu = (LinearLayout) fragView.findViewById(R.id.llMenu);
		llMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity() is null once the fragment is detached, so a late tap does nothing.
				PremierMainActivity mainActivity = (PremierMainActivity) getActivity();
				if (mainActivity != null) {
					mainActivity.openPane();
				}
			}
		});
		return fragView;
	}
}
