/*
 * Licenses tab. It labels three project title views with underlined project URLs that open those
 * projects. It also makes the layout's tagged children open their license text. Every link goes
 * through openUrl, which starts an ACTION_VIEW intent so a browser or store app can handle the
 * URL.
 */
package com.zalbera.button.application.legal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellowlemon.oof.R;

public final class LicensesFragment extends Fragment implements View.OnClickListener {
    /**
     * Taken from onCreateView so that onViewCreated can find the project title views.
     */
    private ViewGroup container;

    private void openAsyncJobLink(View view) {
        openUrl("https://github.com/Arasthel/AsyncJobLibrary");
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void openGsonLink(View view) {
        openUrl("https://github.com/google/gson");
    }

    private void openExoPlayerLink(View view) {
        openUrl("https://github.com/google/ExoPlayer");
    }

    // Tagged license views open the text of their license
    @Override
    public final void onClick(View view) {
        // Only children with a non-null tag are registered as this listener, so getTag() is not
        // null here. "apache" and "mit" open their license pages, and any other tag does nothing.
        switch (view.getTag().toString()) {
            case "apache":
                openUrl("https://www.apache.org/licenses/LICENSE-2.0");
                break;
            case "mit":
                openUrl("https://opensource.org/licenses/MIT");
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        return inflater.inflate(R.layout.licenses, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        TextView project_1 = this.container.findViewById(R.id.lic_1_projectTitle);
        // The text is wrapped in u tags so the link shows as underlined text.
        project_1.setText(Html.fromHtml("<u>https://github.com/google/ExoPlayer</u>"));
        project_1.setOnClickListener(this::openExoPlayerLink);

        TextView project_2 = this.container.findViewById(R.id.lic_2_projectTitle);
        project_2.setText(Html.fromHtml("<u>https://github.com/google/gson</u>"));
        project_2.setOnClickListener(this::openGsonLink);

        TextView project_3 = this.container.findViewById(R.id.lic_3_projectTitle);
        project_3.setText(Html.fromHtml("<u>https://github.com/Arasthel/AsyncJobLibrary</u>"));
        project_3.setOnClickListener(this::openAsyncJobLink);

        LinearLayout layout = view.findViewById(R.id.layout);
        // The loop starts at index 1, so the layout's first child never becomes clickable, even if
        // it has a tag.
        for (int i = 1; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);

            // Untagged children, such as the project titles that already have their own listeners,
            // are left as they are.
            if (child.getTag() != null) {
                child.setOnClickListener(this);
            }
        }
    }
}
