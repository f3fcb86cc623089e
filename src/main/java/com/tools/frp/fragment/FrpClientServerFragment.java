/*
 * Builds one page of the main pager for a single frp type. It reads the type from its arguments,
 * then hands that type and the stored core version to a FrpClientServerViewModel that also
 * observes the fragment's lifecycle. User input flows into the view model as a version choice or a
 * start/stop request. The view model's config text and state LiveData flow back into the text view
 * and the start button label. The edit, log and about buttons open other activities.
 */
package com.tools.frp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.tools.frp.R;
import com.tools.frp.activities.AboutActivity;
import com.tools.frp.activities.FrpEditConfigActivity;
import com.tools.frp.activities.LogActivity;
import com.tools.frp.annotation.FrpType;
import com.tools.frp.viewmodel.FrpClientServerViewModel;

import databinding.FrpSettingsLayoutBinding;
import storage.FrpFileStorage;

/**
 * One tab: the config, core version and start/stop control of frpc (type 0) or frps (type 1).
 */
public class FrpClientServerFragment extends Fragment {
    /**
     * Set in onCreate from the arguments; it also selects the config the edit screen opens.
     */
    @FrpType
    private int type;

    private FrpClientServerViewModel viewModel;

    private FrpSettingsLayoutBinding binding;

    /**
     * The type goes into the arguments bundle rather than a field, so it survives when the system
     * recreates the fragment.
     */
    public static FrpClientServerFragment newInstance(@FrpType int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        FrpClientServerFragment fragment = new FrpClientServerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws if the fragment was made without newInstance.
        type = requireArguments().getInt("type");
        viewModel = new ViewModelProvider(this).get(FrpClientServerViewModel.class);
        // Type and version are pushed before the view model is added as an observer, so its
        // lifecycle callbacks already see both.
        viewModel.setType(type);
        viewModel.setVersion(FrpFileStorage.getInstance().getVersion(type));
        getLifecycle().addObserver(viewModel);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FrpSettingsLayoutBinding.inflate(inflater, container, false);

        // The cast relies on the spinner's adapter coming from the layout's entries, which yields
        // an ArrayAdapter of CharSequence.
        @SuppressWarnings("unchecked")
        ArrayAdapter<CharSequence> versions = (ArrayAdapter<CharSequence>) binding.versionSpinner.getAdapter();
        // The spinner starts on the stored version; its listener is attached afterwards and writes
        // later picks into the view model.
        binding.versionSpinner.setSelection(versions.getPosition(FrpFileStorage.getInstance().getVersion(type)));
        binding.versionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                viewModel.setVersion(parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // One button both starts and stops; the view model decides which from its own state.
        binding.startButton.setOnClickListener(v -> viewModel.startOrStopServer());
        binding.editButton.setOnClickListener(v -> startActivity(FrpEditConfigActivity.createIntent(requireContext(), type)));
        binding.logButton.setOnClickListener(v -> LogActivity.start(this));
        binding.aboutButton.setOnClickListener(v -> startActivity(new Intent(requireContext(), AboutActivity.class)));

        // Both observers use the view lifecycle owner, so they are dropped with the view while the
        // view model lives on.
        viewModel.getConfigContent().observe(getViewLifecycleOwner(), binding.configText::setText);
        viewModel.getWhatFrp().observe(getViewLifecycleOwner(), this::showState);

        return binding.getRoot();
    }

    /**
     * 1 creating, 2 running, 3 stopped.
     */
    private void showState(Integer what) {
        // Unboxing fails on a null state; any value other than 1, 2 or 3 leaves the label as it
        // was.
        if (what == 1) {
            binding.startButton.setText(R.string.creating_service);
        } else if (what == 2) {
            binding.startButton.setText(R.string.stop);
        } else if (what == 3) {
            binding.startButton.setText(R.string.start);
        }
    }
}
