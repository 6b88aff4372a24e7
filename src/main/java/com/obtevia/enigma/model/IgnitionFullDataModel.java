package com.obtevia.enigma.model;

import android.content.Context;

import com.obtevia.enigma.BaseApplication;

/**
 * Declared so that its callers compile; its own issue fills it in.
 */
public class IgnitionFullDataModel extends InjectionDataModel {

	public IgnitionFullDataModel(Context context, BaseApplication application) {
		super(context, application);
	}
}
