/*
 * Shows a list of debug options taken from the debug_options string array and acts on the one
 * tapped. afterViewsInjection fills a NameAdapter and registers this dialog as its click listener.
 * For position 0, onItemClick zips the logs and starts a send intent with the archive attached.
 * Every tap dismisses the dialog.
 */
package com.solritra.view.dialog;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.util.Logger;
import com.solritra.util.Utils;
import com.solritra.view.adapter.NameAdapter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DebugDialog
    extends BaseDialog
    implements NameAdapter.OnItemClickListener
{

    TextView title;

    TextView paceLabel;

    RecyclerView list;

    Logger logger;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void afterViewsInjection() {
        Utils.setFont(title, "Georgia.ttf");
        Utils.setFont(paceLabel, "MaisonNeue-Bold.otf");

        this.list.setLayoutManager(new LinearLayoutManager(getActivity()));

        // This local list shadows the RecyclerView field of the same name, which is why the view
        // is reached through this.list.
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.debug_options));

        adapter = new NameAdapter(getActivity(), list);
        this.list.setAdapter(adapter);

        adapter.setItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The first option mails the zipped logs to support
        if (position == 0) {
            File rootDir = logger.getLogs();
            // zipFile archives the folder returned by getLogs, and the resulting file is what gets
            // attached.
            File file = logger.zipFile(rootDir);

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // A content URI from the app's FileProvider, readable by the mail app it is granted to.
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(getActivity(), "com.solritra.fileprovider", file));
            // Grants read permission on the content URI to whichever app handles the intent.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            String deviceName = logger.getDeviceName();
            String androidVersion = logger.getAndroidVersion();
            String appVersion = logger.getAppVersion();
            // The mailto URI carries the recipient and a body of device name, Android version and
            // app version. MailTo parses it below to fill EXTRA_EMAIL and EXTRA_TEXT.
            Uri data = Uri.parse("mailto:help@audiobooks.example?subject=&body=" + deviceName + " (" + androidVersion + ")" + "\n" + "solriTra " + appVersion);
            emailIntent.setType("plain/text");

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { MailTo.parse(data.toString()).getTo() });
            emailIntent.putExtra(Intent.EXTRA_TEXT, MailTo.parse(data.toString()).getBody());
            // The ACTION_SENDTO selector with mailto data limits the handlers to mail apps, while
            // the ACTION_SEND intent still carries the attachment.
            emailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, data));
            startActivity(emailIntent);
        }
        // Any position other than 0 only closes the dialog.
        dismiss();
    }

    NameAdapter adapter;


}
