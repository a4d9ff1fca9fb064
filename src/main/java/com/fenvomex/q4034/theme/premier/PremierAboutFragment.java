/*
 * About screen of the premier theme, hosted by PremierMainActivity. It shows the app version and
 * build number, and turns each row of its layout into an action. The rows open the host's side
 * pane, launch HtmlContentActivity with a title and a raw HTML resource for the software license
 * or the data protocol, start a mail app with an address taken from string resources, or run an
 * update check through the snowdream updater. Each click handler fetches the host again at tap
 * time and does nothing if the fragment is no longer attached.
 */
package com.fenvomex.q4034.theme.premier;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.snowdream.android.app.updater.UpdateFormat;
import com.github.snowdream.android.app.updater.UpdateManager;
import com.github.snowdream.android.app.updater.UpdateOptions;
import com.github.snowdream.android.app.updater.UpdatePeriod;
import com.fenvomex.q4034.CommonAttributes;
import com.fenvomex.q4034.R;

public class PremierAboutFragment extends Fragment
{
    /**
     * Host captured in onCreateView and used by init; the click handlers call getActivity each
     * time instead of reading this field.
     */
    private PremierMainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragView = inflater.inflate(R.layout.fragment_about_premier, container, false);
        // The cast assumes the host is a PremierMainActivity; any other host throws a
        // ClassCastException here.
        mainActivity = (PremierMainActivity) getActivity();
        if (mainActivity == null)
        {
            // Without a host, no view is returned and init is skipped, so no row gets a handler.
            fragView = null;
        }
        else
        {
            init(fragView);
        }
        return fragView;
    }

    private void init(View v)
    {
        try
        {
            PackageInfo info = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String app_version = info.versionName;

            TextView tvAppVer = (TextView)v.findViewById(R.id.tvAppVer);
            // R.string.app_ver is a format string that takes two arguments in this order: the
            // version name, then CommonAttributes.BUILD_NO.
            tvAppVer.setText(String.format(mainActivity.getResources().getString(R.string.app_ver),
                    app_version, CommonAttributes.BUILD_NO));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package lookup fails, tvAppVer keeps the text the layout gives it, and the
            // rest of init still runs.
            e.printStackTrace();
        }

        LinearLayout llMenu = (LinearLayout)v.findViewById(R.id.llMenu);
        llMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Looked up at click time because the fragment may have been detached since it was
                // created, in which case getActivity returns null.
                PremierMainActivity mainActivity = (PremierMainActivity)getActivity();
                if (null != mainActivity)
                {
                    mainActivity.openPane();
                }
            }
        });

        LinearLayout llSoftLicense = (LinearLayout)v.findViewById(R.id.llSoftLicense);
        llSoftLicense.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                PremierMainActivity mainActivity = (PremierMainActivity)getActivity();
                if (null != mainActivity)
                {
                    // HtmlContentActivity.onCreate reads both extras under the same keys. If a key
                    // did not match, the title would read as null and the raw id as 0.
                    Intent intent = new Intent(mainActivity, HtmlContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title_name", getResources().getString(R.string.soft_license));
                    bundle.putInt("raw_id", R.raw.softwarelicense);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        LinearLayout llDataProtocol = (LinearLayout)v.findViewById(R.id.llDataProtocol);
        llDataProtocol.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                PremierMainActivity mainActivity = (PremierMainActivity)getActivity();
                if (null != mainActivity)
                {
                    // Same launch as the license row, but with the data protocol title and raw
                    // file.
                    Intent intent = new Intent(mainActivity, HtmlContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title_name", getResources().getString(R.string.data_protocol));
                    bundle.putInt("raw_id", R.raw.dataprotocol);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        LinearLayout llContactUs = (LinearLayout)v.findViewById(R.id.llContactUs);
        llContactUs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                PremierMainActivity mainActivity = (PremierMainActivity)getActivity();
                if (null != mainActivity)
                {
                    // ACTION_SENDTO with a mailto URI limits the chooser to mail apps.
                    // Without a mail app the tap does nothing.
                    Intent data = new Intent(Intent.ACTION_SENDTO);
                    // Subject and body are prefilled from string resources as standard mail extras
                    // alongside the mailto address.
                    data.setData(Uri.parse("mailto:" + mainActivity.getResources().getString(R.string.contact_us_email)));
                    data.putExtra(Intent.EXTRA_SUBJECT, mainActivity.getResources().getString(R.string.contact_us_default_subject));
                    data.putExtra(Intent.EXTRA_TEXT, mainActivity.getResources().getString(R.string.contact_us_default_content));
                    try {
                        startActivity(data);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        LinearLayout llCheckForUpdates = (LinearLayout)v.findViewById(R.id.llCheckForUpdates);
        llCheckForUpdates.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PremierMainActivity mainActivity = (PremierMainActivity)getActivity();
                if (null != mainActivity)
                {
                    // A new manager and new options are built on every tap. The check URL points
                    // at an XML update description stored in R.string.auto_update_xml, and the
                    // activity is passed both to the constructor and to check.
                    UpdateManager manager = new UpdateManager(mainActivity);
                    String updateUrl = getResources().getString(R.string.auto_update_xml);
                    UpdateOptions options = new UpdateOptions
                            .Builder(mainActivity)
                            .checkUrl(updateUrl)
                            .updateFormat(UpdateFormat.XML)
                            .updatePeriod(new UpdatePeriod(0))
                            .checkPackageName(true)
                            .build();

                    manager.check(mainActivity, options);
                }
            }
        });
    }
}
