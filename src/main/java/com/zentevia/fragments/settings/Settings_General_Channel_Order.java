/*
 * Shows a two-option choice of channel ordering, by index or by LCN, and hands the decisions to a
 * ChannelOrderSettingsPresenter built in onCreate with the user settings. The presenter reaches
 * this fragment through setPresenter, so it is set before onViewCreated binds the rows and calls
 * presenter.start(). Row clicks only forward to the presenter, and the fragment never touches the
 * setting itself. setOrderByIndex, setOrderByLcn and closeChannelOrderSettings are the view side
 * of the contract, called from outside this class.
 */
package com.zentevia.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.settings.general.channel_order.ChannelOrderSettingsContract;
import com.zentevia.fragments.settings.general.channel_order.ChannelOrderSettingsPresenter;
import com.quanoto.R;

public class Settings_General_Channel_Order extends BaseFragment implements ChannelOrderSettingsContract.View {

    public static final String TAG = Settings_General_Channel_Order.class.getSimpleName();

    private ChannelOrderSettingsContract.Presenter presenter;

    private LinearLayout checkIndex;
    private LinearLayout checkLcn;
    private ImageView indexImg;
    private ImageView lcnImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter registers itself through setPresenter
        new ChannelOrderSettingsPresenter(this, VBoxApp.getSettingsManager().getUserSettings());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_general_channel_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // start() comes after initViews because the contract methods below use the row and image
        // fields assigned there.
        presenter.start();
    }


    private void initViews(View view) {
        checkIndex = view.findViewById(R.id.general_channel_index);
        checkLcn = view.findViewById(R.id.general_channel_lcn);
        indexImg = view.findViewById(R.id.general_channel_index_img);
        lcnImg = view.findViewById(R.id.general_channel_lcn_img);

        checkIndex.setOnClickListener(v -> presenter.userChoseOrderByIndex());

        checkLcn.setOnClickListener(v -> presenter.userChoseOrderByLcn());
    }

    @Override
    public void setPresenter(ChannelOrderSettingsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Focuses the index row and lights only its image. setOrderByLcn mirrors this, so exactly one
     * of the two images is activated after either call.
     */
    @Override
    public void setOrderByIndex() {
        checkIndex.requestFocus();
        lcnImg.setActivated(false);
        indexImg.setActivated(true);
    }


    @Override
    public void setOrderByLcn() {
        checkLcn.requestFocus();
        indexImg.setActivated(false);
        lcnImg.setActivated(true);
    }


    @Override
    public void closeChannelOrderSettings() {
        // The inclusive pop removes the entry named "settings_detail" as well as everything above
        // it.
        getFragmentManager().popBackStack("settings_detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }

}
