package model;

import androidx.fragment.app.f_2;

public final class FragmentHolder {
	/**
	 * Set once in the constructor and never reassigned.
	 */
	public final f_2 fragment;
	public FragmentHolder(f_2 fragment){
		this.fragment = fragment;
	}
}
