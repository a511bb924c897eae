/*
 * Builds a page with a navigation bar and a content container, which subclasses fill after calling
 * super.onCreateView. The back button pops the fragment back stack and closes the activity when
 * nothing is left to pop. pushFragmentToStack replaces this page inside its parent container, so
 * the back button returns to it.
 */
package com.bratarel.loginlib.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratarel.loginlib.R;

/**
 * 带导航栏的页面; 子类把内容放入 containerView
 */
public class BaseUiFragment extends Fragment {
    /**
     * Both fields are set in onCreateView, so they are null before the view exists.
     */
    protected NavigationBar navigationBar;
    protected ViewGroup containerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.llloginsdk_fragment_base, container, false);
        containerView = (ViewGroup) v.findViewById(R.id.containerView);
        navigationBar = new NavigationBar((TextView) v.findViewById(R.id.navigationTitle));
        v.findViewById(R.id.navigationBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 返回上一页, 没有时关闭页面
                if (!getFragmentManager().popBackStackImmediate()) {
                    // Reached when popBackStackImmediate returns false, meaning the back stack is
                    // empty and this is the first page.
                    getActivity().finish();
                }
            }
        });
        return v;
    }

    /**
     * 以 fragment 替换本页, 并加入返回栈
     */
    public void pushFragmentToStack(Fragment fragment, String tag, String backStackName) {
        // The container id comes from this fragment's parent view, so the new fragment goes into
        // the same container. The view must already be attached, that is, after onCreateView.
        getFragmentManager().beginTransaction().replace(((View) getView().getParent()).getId(), fragment, tag)
                .addToBackStack(backStackName).commit();
    }

    public static class NavigationBar {
        private final TextView title;

        NavigationBar(TextView title) {
            this.title = title;
        }

        public void setTitleText(int resId) {
            title.setText(resId);
        }
    }
}
