/*
 * Shows an error screen whose button restarts the host activity with the same intent it was
 * launched with, without transition animations.
 */
package com.lanleno.salati.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanleno.salati.R;

public class ErrorFragment extends Fragment {
    Button btn_actu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_error, container, false);
        btn_actu=(Button)rootView.findViewById(R.id.btn_actu);

        btn_actu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getActivity().getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Zero transitions around finish suppress both the exit and the entry animation,
                // matching FLAG_ACTIVITY_NO_ANIMATION on the new start.
                getActivity().overridePendingTransition(0, 0);
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                // Started after finish, reusing the captured intent so its extras carry over to
                // the new instance.
                startActivity(intent);
            }
        });
        return rootView;
    }
}
