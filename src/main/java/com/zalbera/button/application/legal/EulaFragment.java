/*
 * EULA tab of Legal_Activity. It inflates the eula layout and then fills in the agreement text and
 * a contact line. Both use string resources read through the host activity that onAttach captured.
 */
package com.zalbera.button.application.legal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellowlemon.oof.R;

public final class EulaFragment extends Fragment {
    /**
     * Set only when the host is a Legal_Activity. onViewCreated dereferences it without a check.
     */
    private Legal_Activity activity;
    private ViewGroup container;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Legal_Activity) {
            activity = (Legal_Activity) context;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that onViewCreated can find views through the container. These lookups only
        // succeed once the inflated view sits inside it.
        this.container = container;
        return inflater.inflate(R.layout.eula, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        TextView textView = this.container.findViewById(R.id.eula);
        // The app label is inserted into a fixed text, so the agreement names whichever app this
        // build labels itself as.
        textView.setText("End-User License Agreement ('Agreement'). Last updated: 11.01.2018. Please read this End-User License Agreement ('Agreement') carefully before downloading or using " + activity.getString(R.string.app_label) + " ('Application'). By using the Application, you are agreeing to be bound by the terms and conditions of this Agreement. If you do not agree to the terms of this Agreement, do not download or use the Application.");

        TextView emailView = container.findViewById(R.id.eula_email);
        emailView.setText("If you have any questions about this Agreement, please contact us at " + activity.getString(R.string.company_email));
    }
}
