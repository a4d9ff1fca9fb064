/*
 * Inflates the syncdata layout and, ten seconds after the view is created, shows a short toast
 * through the host activity, which the cast requires to be a PremierMainActivity.
 */
package com.fenvomex.q4034;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenvomex.q4034.theme.premier.PremierMainActivity;

public class SyncDataFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.syncdata, container, false);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                PremierMainActivity activity = (PremierMainActivity) getActivity();
                // getActivity returns null after the fragment is detached, and the delayed toast
                // is then skipped.
                if (activity != null) {
                    Toast.makeText(activity.getApplicationContext(), "\ufffd\ufffd\u00bc\ufffd\u0279\ufffd", Toast.LENGTH_SHORT).show();
                }
            }
        }, 10000);

        return rootView;
    }
}
