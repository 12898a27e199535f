package wang.lvbu.mobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import wang.lvbu.mobile.activity.BaseActivity;

/**
 * Parent of the main screen's tabs. onCreateView builds a tab in three steps the tab fills in:
 * getRootView inflates the layout, builderView finds and wires its views, initFragmentData
 * loads the data. fa is the hosting BaseActivity, set when the fragment is attached.
 */
public abstract class BaseFragment extends Fragment {

    protected BaseActivity fa;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fa = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getRootView(inflater, container, savedInstanceState);
        builderView(rootView);
        initFragmentData();
        return rootView;
    }

    public abstract View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void builderView(View rootView);

    public abstract void initFragmentData();
}
