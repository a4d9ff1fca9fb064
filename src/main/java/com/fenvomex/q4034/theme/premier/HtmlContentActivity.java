/*
 * Shows a bundled HTML document in a WebView under a title chosen by the caller, with a back row
 * that closes the screen. onCreate reads the title string and the raw resource id from the
 * launching intent's extras and inflates the layout. init then wires the views and hands the text
 * returned by readRawFile to the WebView.
 */
package com.fenvomex.q4034.theme.premier;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvomex.q4034.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class HtmlContentActivity extends Activity
{
    private String TAG = "User manual activity";

    private String title_name;
    private int raw_id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The "title_name" and "raw_id" keys must match the ones the launcher puts in the extras;
        // PremierAboutFragment sends both.
        Bundle bundle = getIntent().getExtras();
        title_name = bundle.getString("title_name");
        raw_id = bundle.getInt("raw_id");

        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.activity_html_content);

        init();
    }

    private void init()
    {
        LinearLayout llBack = (LinearLayout)findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                HtmlContentActivity.this.finish();
            }
        });

        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(title_name);

        WebView wvContent = (WebView)findViewById(R.id.wvContent);
        wvContent.getSettings().setDefaultTextEncodingName("UTF-8");

        // The page is loaded from a string rather than a URL, so its content comes only from
        // readRawFile.
        wvContent.loadDataWithBaseURL(null, readRawFile(raw_id), "text/html", "UTF-8", null);
    }

    /**
     * Reads the raw resource into one buffer sized by available() and decodes it as UTF-8. On an
     * IOException it logs and returns the empty string, so the page shows blank. The stream is
     * closed in finally whether or not the read succeeded.
     */
    String readRawFile(int resources_id)
    {
        String readStr = "";

        Resources mResources = getResources();
        InputStream is = null;
        try
        {
            is = mResources.openRawResource(resources_id);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            readStr = EncodingUtils.getString(buffer, "UTF-8");

            Log.i(TAG, "read:" + readStr);
        }
        catch (IOException e)
        {
            Log.e(TAG,"write file", e);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, "close file", e);
                }
            }
        }

        return readStr;
    }
}
