/*
 * Swaps in the car grid layout, inflated without a parent, and otherwise keeps every
 * GridContentFragment behaviour unchanged.
 */
package com.welravio.app.shitai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welravio.app.shitai.R;

public class CarGridContentFragment extends GridContentFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_fragment_car_grid, null);
		return view;
	}
}
