package com.cn95598.enterprise.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.base.BaseFragment;

public class IndexAppFragment extends BaseFragment {
    RelativeLayout rly_body_elctric_anls;
    RelativeLayout rly_body_energy_anls;
    RelativeLayout rly_body_gas_anls;
    RelativeLayout rly_body_water_anls;
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.index_item_app,null);
        rly_body_energy_anls = (RelativeLayout)view.findViewById(R.id.rly_body_energy_anls);
        rly_body_energy_anls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), EnergyAnlsActivity.class));
            }
        });
        rly_body_elctric_anls = (RelativeLayout)view.findViewById(R.id.rly_body_elctric_anls);
        rly_body_elctric_anls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ElectrAnlsActivity.class));
            }
        });
        rly_body_water_anls = (RelativeLayout)view.findViewById(R.id.rly_body_water_anls);
        rly_body_water_anls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), WaterAnlsActivity.class));
            }
        });
        rly_body_gas_anls = (RelativeLayout)view.findViewById(R.id.rly_body_gas_anls);
        rly_body_gas_anls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), GasAnlsActivity.class));
            }
        });
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState){}
}
